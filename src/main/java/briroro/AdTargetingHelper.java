/*
 * Pulls ad targeting data out of an ad request object through reflection: a content URL from
 * custom-event extras or request keywords, and gender plus birth year packed into a UserInfo. A
 * reflection or cast failure yields null instead of an exception.
 */
package briroro;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public final class AdTargetingHelper {

  public static String getContentUrl(Object networkAdRequest, Bundle customEventExtras) {

    try {
      // Extras win over keywords; a present key mapped to null still returns null here.
      if (customEventExtras != null && customEventExtras.containsKey("content_url")) {
        return customEventExtras.getString("content_url");
      }
      if (networkAdRequest != null) {
        Object keywords = ReflectionHelper.invokeMethod(networkAdRequest, "getKeywords", null);
        if (keywords != null) {
          for (String keyword : (Set<String>) keywords) {
            if (keyword.contains("content_url")) {
              return keyword.substring(keyword.indexOf(":")+1, keyword.length());
            }
          }
        }
      }
    } catch (Exception e) {
      return null;
    }
    return null;
  }

  @Nullable
  public static UserInfo getUserInfo(Object networkAdRequest) {
    if (networkAdRequest == null) {
      return null;
    }
    try {
      // A null result fails on unboxing and lands in the catch, so the method returns null.
      int gender = (int) ReflectionHelper.invokeMethod(networkAdRequest, "getGender", null);
      // gender codes of the ad request: 1 = male, 2 = female
      String strGender = "U";
      if (gender == 2) {
        strGender = "F";
      } else if (gender == 1) {
        strGender = "M";
      }

      Date dateBirthday =
          (Date) ReflectionHelper.invokeMethod(networkAdRequest, "getBirthday", null);
      int year = 0;
      if (dateBirthday != null) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateBirthday);
        year = calendar.get(Calendar.YEAR);
      }

      return new UserInfo.UserInfoBuilder().setGender(strGender).setBirthYear(year).userInfo;
    } catch (Exception e) {
      return null;
    }
  }
}
