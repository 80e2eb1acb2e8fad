/*
 * Holds an error code and message; CheckUpdateBean extends it to add its own data.
 */
package com.bradavan.shengmasi.model.bean;

public class BaseBean {
    public String errmsg;
    public int errcode;
}
