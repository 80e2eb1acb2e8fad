/*
 * Registration result holding an error code, a message and a data record of time, token and uid.
 */
package com.bradavan.shengmasi.model.bean;

public class RegisterBean {

    public DataBean data;
    public int errcode;
    public String errmsg;

    public static class DataBean {
        public int time;
        public String token;
        public String uid;
    }
}
