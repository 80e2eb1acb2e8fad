/*
 * Holds an error code and message plus uid, token and time; data starts non-null, so its fields
 * can be read without a null check on data.
 */
package com.bradavan.shengmasi.model.bean;

public class UserBean {

    public int errcode;
    public String errmsg;
    public DataBean data = new DataBean();

    public static class DataBean {

        public String uid;
        public String token;
        public long time;
    }
}
