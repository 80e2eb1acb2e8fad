/*
 * Holds a bound-user list result: error code and message, domain, an admin uid and one record per
 * user.
 */
package com.bradavan.shengmasi.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询绑定设备的用户列表
 */
public class BinderUserBean {

    public String errmsg;
    public String domain;
    public int errcode;
    public String admin_uid;
    /**
     * Starts as an empty list, so callers can iterate it before any data is assigned.
     */
    public List<DataBean> data =  new ArrayList<>();

    public static class DataBean {

        public String username;
        public String uid;
        public String nickname;
        public String ctime;
        public String image;

    }
}
