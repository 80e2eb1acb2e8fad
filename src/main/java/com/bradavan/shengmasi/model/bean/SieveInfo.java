/*
 * Singleton that decodes a "1884" reply into four sieve fields and posts itself on the default
 * EventBus. The fields are a one-byte flag, a one-byte count and two two-byte values, read in that
 * order from the first 12 characters of comm.
 */
package com.bradavan.shengmasi.model.bean;

import com.bradavan.shengmasi.utils.Tools;

import org.greenrobot.eventbus.EventBus;

/**
 * 分子筛信息
 */
public class SieveInfo {

    private String successFlag = "00";// 成功标志
    private String sieveNumber = "00";// 当天分子筛使用总时长 时
    private String sieveTotalTime = "0000";// 累计分子筛使用总时长 分钟
    private String successUserTime = "0000";// 分子筛使用成功次数

    private SieveInfo() {
    }

    private static class SingleInstance {
        static SieveInfo instance = new SieveInfo();
    }

    public static SieveInfo getInstance() {
        return SieveInfo.SingleInstance.instance;
    }


    public void parseCommand(String func, String comm) {
        if ("1884".equals(func)) {
            parseDeviceData(comm);
            EventBus.getDefault().post(SingleInstance.instance);
        }
    }

    /**
     * A comm shorter than 12 characters throws partway through, after the earlier fields have
     * already been updated.
     */
    private void parseDeviceData(String comm) {
        successFlag = Tools.hexbyteToInt(comm.substring(0, 2));
        sieveNumber = Tools.hexbyteToInt(comm.substring(2, 4));
        sieveTotalTime = Tools.hexbyteToInt(comm.substring(4, 8));
        successUserTime = Tools.hexbyteToInt(comm.substring(8, 12));
    }


}
