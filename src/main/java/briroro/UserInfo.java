package briroro;

/**
 * The user targeting sent with each bid request as "mnet_user".
 */
public final class UserInfo {
    @z(a = "id")
    public String id;
    @z(a = "gender")
    public String gender;
    @z(a = "yob")
    public int birthYear;
    @z(a = "age")
    public int age;
    @z(a = "data")
    public String data;
    @z(a = "keywords")
    public String keywords;

    public static final class UserInfoBuilder {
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
        return "UserInfo{id=" + id + ", gender=" + gender + ", yob=" + birthYear + ", age=" + age + "}";
    }
}
