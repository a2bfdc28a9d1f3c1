/*
 * Shape of every account reply: code and msg, plus the user's profile under data.
 * HomeActivity.setUserinfo stores the whole bean through SpUtils, and RetrofitHelper reads
 * data.token back from that store to build each request's header. So the stored bean's token
 * decides which user the requests act as.
 */
package com.norvotor.service.entity;

/**
 * Reply of the account calls. platform is only set by the app (third-party logins); data may be null on failures.
 */
public class UserBean {

    private int code;
    private String msg;
    private String platform;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * gender "1" male, "2" female, "0" secret; age "0" unknown; an empty mobile means no phone is bound.
     */
    public static class DataBean {

        /**
         * A null or empty token leaves requests without the "token" header at all.
         */
        private String token;
        private String username;
        private String mobile;
        private String nickname;
        /**
         * Age and gender arrive as text, for example age "25", so callers compare strings, not
         * ints.
         */
        private String age;
        private String star_sign;
        private String gender;
        private String user_level;
        /**
         * The only boolean in the profile; Gson leaves it false when the reply omits it.
         */
        private boolean is_new;
        private String head_img;
        private String region;
        private String slogan;
        private String occupation;
        private String birthday;

        public String getToken() {
            return token;
        }

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAge() {
            return age;
        }

        public String getStar_sign() {
            return star_sign;
        }

        public String getGender() {
            return gender;
        }

        public String getUser_level() {
            return user_level;
        }

        public boolean isIs_new() {
            return is_new;
        }

        public String getHead_img() {
            return head_img;
        }

        public String getRegion() {
            return region;
        }

        public String getSlogan() {
            return slogan;
        }

        public String getOccupation() {
            return occupation;
        }

        public String getBirthday() {
            return birthday;
        }
    }
}
