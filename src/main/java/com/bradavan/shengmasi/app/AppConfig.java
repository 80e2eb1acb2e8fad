/*
 * Holds the app's shared constants: the mutable current uid, product and device identifiers,
 * Intent extra keys and their values, and the bit flags for a repeating schedule.
 */
package com.bradavan.shengmasi.app;

/**
 * 常量配置
 */
public class AppConfig {
    /**
     * 当前登录用户的uid, kept in step with App.getCurrentUser()
     */
    public static String UID;

    //产品信息
    public static final String PRODUCT_ID = "1001";
    public static final String SIGN_EXTRA = "shengmasi";
    /**
     * NewsActivity sends this as the string "1" when it asks for messages.
     */
    public static final int DEVICE_TYPE = 1;
    public static final String DEVICE_NAME = "空气净化器";

    //测试开关,发布版本关闭
    public static final boolean isForTestPerson = false;

    //Intent参数
    public static final String DEVICE_ID = "device_id";
    public static final String ID = "id";
    public static final String DEVICE_NAME_FLAG = "device_name";
    public static final String POSITION_TYPE = "position_type";
    public static final String News = "news";
    public static final int POSITION_INIT = 1;
    public static final int POSITION_EDIT = 2;
    public static final int FORGET_PASSWORD = 1;

    //定时重复:周一到周日,重复
    public static final int bit1 = 0x01;
    public static final int bit2 = 0x02;
    public static final int bit3 = 0x04;
    public static final int bit4 = 0x08;
    public static final int bit5 = 0x10;
    public static final int bit6 = 0x20;
    public static final int bit7 = 0x40;
    public static final int bit8 = 0x80;
}
