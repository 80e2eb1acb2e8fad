/*
 * Holds a device's delivery address result. Its data starts as an empty record, so it is non-null
 * before any assignment.
 */
package com.bradavan.shengmasi.model.bean;

/**
 * 查询设备的收货地址
 */
public class DeviceAddressBean {
    public int errcode;
    public String errmsg;
    public DataBean data = new DataBean();

    public static class DataBean {

        public String province;
        public String city;
        public String district;
        public String address;
        public String contact_number;

    }
}
