/*
 * Serializable news-list result: error code, message and records of id, title, content and time,
 * starting as an empty list.
 */
package com.bradavan.shengmasi.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsBean implements Serializable{

    public int errcode;
    public String errmsg;
    public List<DataBean> data = new ArrayList<>();

    public static class DataBean implements Serializable{
        public String id;
        public String content;
        public String title;
        public String ctime;
    }
}
