/*
 * Holds the user targeting fields, which Gson writes under the short JSON names given by each
 * SerializedName. A builder fills gender, birth year and age, and its setters chain.
 */
package briroro;

import com.google.gson.annotations.SerializedName;

/**
 * The user targeting sent with each bid request as "mnet_user".
 */
public final class UserInfo {
    @SerializedName("id")
    public String id;
    @SerializedName("gender")
    public String gender;
    /**
     * Written as "yob"; like age, an int left unset is written as 0 rather than left out.
     */
    @SerializedName("yob")
    public int birthYear;
    @SerializedName("age")
    public int age;
    @SerializedName("data")
    public String data;
    @SerializedName("keywords")
    public String keywords;

    public static final class UserInfoBuilder {
        /**
         * Every setter writes into this one instance and returns the builder so calls chain; id,
         * data and keywords are never set through it.
         */
        public UserInfo userInfo = new UserInfo();

        public UserInfoBuilder setGender(String gender) {
            userInfo.gender = gender;
            return this;
        }

        public UserInfoBuilder setBirthYear(int birthYear) {
            userInfo.birthYear = birthYear;
            return this;
        }

        public UserInfoBuilder setAge(int age) {
            userInfo.age = age;
            return this;
        }
    }

    @Override
    public String toString() {
        // Leaves data and keywords out of the text.
        return "UserInfo{id=" + id + ", gender=" + gender + ", yob=" + birthYear + ", age=" + age + "}";
    }
}
