/*
 * Reads user targeting from the mopub_keywords entry of a MoPub extras map, a comma-separated list
 * of key:value pairs. parseTargeting turns the pairs into a UserInfo with a one-letter gender and
 * a birth year. extractContentUrl finds a content URL either as its own map entry or inside the
 * keywords.
 */
package briroro;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public final class TargetingKeywordParser {
    public static UserInfo parseTargeting(Map<String, Object> map) {
        if (map == null) {
            return null;
        }

        Object keywords = map.get("mopub_keywords");
        if (keywords == null) {
            return null;
        }

        try {
            // Example: "m_gender:male,m_age:30" yields gender M and the year 30 years before now.
            // Keys match by substring ignoring case, and a later match overwrites an earlier one.
            String[] params = ((String) keywords).split(",");
            String gender = null;
            int age = -1;

            for (String param : params) {
                String[] paramPair = param.split(":");

                if (paramPair[0].toLowerCase().contains("age")) {
                    age = Integer.valueOf(paramPair[1]);
                }

                if (paramPair[0].toLowerCase().contains("gender")) {
                    gender = paramPair[1];
                }
            }

            // U when no gender key was seen. A value starting with m or M gives M, and every other
            // value, including "unknown", gives F.
            String userGender = "U";
            if (gender != null) {
                if (gender.toLowerCase().startsWith("m")) {
                    userGender = "M";
                } else {
                    userGender = "F";
                }
            }

            // Holds a birth year, not an age: with current year Y and age 30, userAge is Y minus
            // 30. It stays 0 when no age was given.
            int userAge = 0;
            if (age != -1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.YEAR, -age);
                userAge = calendar.get(Calendar.YEAR);
            }

            return new UserInfo.UserInfoBuilder().setGender(userGender).setAge(userAge).userInfo;
        } catch (Exception e) {
            return null;
        }
    }

    public static String extractContentUrl(Map<String, Object> map) {
        if (map == null) {
            return null;
        }

        // A direct content_url entry takes precedence over the keywords, even when its value is
        // null.
        if (map.containsKey("content_url")) {
            return (String) map.get("content_url");
        }

        Object keywords = map.get("mopub_keywords");
        if (keywords == null) {
            return null;
        }

        String[] params = ((String) keywords).split(",");
        for (String param : params) {
            if (param.contains("content_url")) {
                int index = param.indexOf(":");
                return param.substring(index + 1, param.length());
            }
        }

        return null;
    }
}
