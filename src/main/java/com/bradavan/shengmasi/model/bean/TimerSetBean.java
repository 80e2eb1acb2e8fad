/*
 * Plain holder for an error code, an error message and an id.
 */
package com.bradavan.shengmasi.model.bean;

public class TimerSetBean {
    public int errcode;
    public String id;
    public String errmsg;
}
