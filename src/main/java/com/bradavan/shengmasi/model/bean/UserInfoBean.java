/*
 * Holds an error code, message and profile data; data starts null, unlike UserBean, and all
 * profile fields, even age, height and weight, are strings.
 */
package com.bradavan.shengmasi.model.bean;

public class UserInfoBean {

    public int errcode;
    public String errmsg;
    public DataBean data;

    public static class DataBean {

        public String uid;
        public String image;
        public String nickname;
        public String sex;
        public String birth;
        public String age;
        public String height;
        public String weight;
    }
}
