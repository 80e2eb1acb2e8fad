/*
 * Holds an error code and message plus the city's air values as strings; data starts non-null.
 */
package com.bradavan.shengmasi.model.bean;

public class WeatherBean {

    public int errcode;
    public String errmsg;
    public DataBean data = new DataBean();

    public static class DataBean {

        public String city;
        public String aqi;
        /**
         * pm2.5指数
         */
        public String pm2_5;
    }
}
