/*
 * Public address fields that default to a fixed province, city and district, with an empty detail
 * address and a null phone.
 */
package com.bradavan.shengmasi.model.bean;

public class AddressBean {
    public String province = "广东省";
    public String city = "深圳市";
    public String district = "宝安区";
    public String detailAddress = "";
    public String phone;
}
