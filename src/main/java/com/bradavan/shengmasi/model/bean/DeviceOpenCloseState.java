/*
 * Singleton that decodes a "1883" reply into an operation result (byte 0) and an on/off state
 * (byte 1), then posts itself on the default EventBus. Any other function code is ignored and
 * leaves the previous values.
 */
package com.bradavan.shengmasi.model.bean;

import com.bradavan.shengmasi.utils.Tools;

import org.greenrobot.eventbus.EventBus;

/**
 * APP同设备蓝牙断开连接时设备回复什么状态
 */
public class DeviceOpenCloseState {

    private String oparateFlag = "00";//操作结果
    //设备状态:00：关 ; 01：开
    private String state = "00";

    private DeviceOpenCloseState() {
    }

    private static class SingleInstance {
        static DeviceOpenCloseState instance = new DeviceOpenCloseState();
    }

    public static DeviceOpenCloseState getInstance() {
        return SingleInstance.instance;
    }

    public void parseCommand(String func, String comm) {
        if ("1883".equals(func)) {
            parseDeviceData(comm);
            EventBus.getDefault().post(SingleInstance.instance);
        }
    }

    /**
     * If comm has only two or three characters, oparateFlag is already updated when the state
     * substring throws.
     */
    private void parseDeviceData(String comm) {
        oparateFlag = Tools.hexbyteToInt(comm.substring(0, 2));
        state = Tools.hexbyteToInt(comm.substring(2, 4));
    }

    public String getOparateFlag() {
        return oparateFlag;
    }

    public void setOparateFlag(String oparateFlag) {
        this.oparateFlag = oparateFlag;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
