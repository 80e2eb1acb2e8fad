/*
 * Editable timer setting: start and end times, stall, enabled state and a repeat flag for each
 * weekday. It can be seeded from a Device row or copied from the TimerInfo singleton.
 * getRepeatDays packs the flags into one string: the repeat marker first, then Sunday down to
 * Monday. Most getters replace empty values with the same fallbacks DeviceBean uses.
 */
package com.bradavan.shengmasi.model.bean;

import android.text.TextUtils;

import com.bradavan.shengmasi.model.db.Device;

public class TimerBean {

    private String id = "0";
    private String timerState = "00";// 定时状态
    private String isRepeat = "0";// 是否重复
    private String isOne = "0";// 周一是否重复
    private String isTwo = "0";// 周二是否重复
    private String isThree = "0";// 周三是否重复
    private String isFour = "0";// 周四是否重复
    private String isFive = "0";// 周五是否重复
    private String isSix = "0";// 周六是否重复
    private String isSeven = "0";// 周日是否重复
    /**
     * The "01" default differs from the "-1" that getStall returns for an empty value.
     */
    private String stall = "01";// 风速挡位
    private String startHour = "08";// 开始小时
    private String startMin = "00";// 开始分钟
    private String endHour = "22";// 结束小时
    private String endMin = "00";// 结束分钟

    public TimerBean() {
    }

    /**
     * Copies the timer fields from device without defaulting, so empty or null values rely on the
     * getters. id and isRepeat keep their defaults, and device must be non-null.
     */
    public TimerBean(Device device) {
        startHour = device.startH;
        startMin = device.startM;
        endHour = device.endH;
        endMin = device.endM;
        timerState = device.state;
        stall = device.stall;
        isOne = device.isOne;
        isTwo = device.isTwo;
        isThree = device.isThree;
        isFour = device.isFour;
        isFive = device.isFive;
        isSix = device.isSix;
        isSeven = device.isSeven;
    }

    public String getStartHour() {
        return isEmpty(startHour) ? "08" : startHour;
    }

    public String getStartMin() {
        return isEmpty(startMin) ? "00" : startMin;
    }

    public String getEndHour() {
        return isEmpty(endHour) ? "22" : endHour;
    }

    public String getEndMin() {
        return isEmpty(endMin) ? "00" : endMin;
    }

    /**
     * An unset stall reads as "-1".
     */
    public String getStall() {
        return isEmpty(stall) ? "-1" : stall;
    }

    public void setIsRepeat(String isRepeat) {
        this.isRepeat = isRepeat;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public void setStartMin(String startMin) {
        this.startMin = startMin;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public void setEndMin(String endMin) {
        this.endMin = endMin;
    }

    public String getIsOne() {
        return isEmpty(isOne) ? "0" : isOne;
    }

    public String getIsTwo() {
        return isEmpty(isTwo) ? "0" : isTwo;
    }

    public String getIsThree() {
        return isEmpty(isThree) ? "0" : isThree;
    }

    public String getIsFour() {
        return isEmpty(isFour) ? "0" : isFour;
    }

    public String getIsFive() {
        return isEmpty(isFive) ? "0" : isFive;
    }

    public String getIsSix() {
        return isEmpty(isSix) ? "0" : isSix;
    }

    public String getIsSeven() {
        return isEmpty(isSeven) ? "0" : isSeven;
    }

    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public String getTimerState() {
        return isEmpty(timerState) ? "00" : timerState;
    }

    public void setTimerState(String timerState) {
        this.timerState = timerState;
    }

    /**
     * Unlike the other getters, this returns the raw field with no fallback, and it reads "1"
     * after any call to getRepeatDays.
     */
    public String getIsRepeat() {
        return isRepeat;
    }

    public void setIsOne(String isOne) {
        this.isOne = isOne;
    }

    public void setIsTwo(String isTwo) {
        this.isTwo = isTwo;
    }

    public void setIsThree(String isThree) {
        this.isThree = isThree;
    }

    public void setIsFour(String isFour) {
        this.isFour = isFour;
    }

    public void setIsFive(String isFive) {
        this.isFive = isFive;
    }

    public void setIsSix(String isSix) {
        this.isSix = isSix;
    }

    public void setIsSeven(String isSeven) {
        this.isSeven = isSeven;
    }

    public void setStall(String stall) {
        this.stall = stall;
    }

    /**
     * Sets isRepeat to "1" as a side effect and joins the raw fields, not the defaulted getters,
     * so a null day adds "null" to the string. Example: with Monday and Wednesday set, it returns
     * "1"+"0"+"0"+"0"+"0"+"1"+"0"+"1" = "10000101". Two-character values such as TimerInfo's "00"
     * defaults make the string longer.
     */
    public String getRepeatDays() {
        isRepeat = "1";// 是重复 需要取设置的7 ~ 1
        return isRepeat + isSeven + isSix + isFive + isFour + isThree + isTwo + isOne;
    }

    /**
     * Only the exact string "1" counts as repeating; "01", "00" and null do not.
     */
    public boolean verifyIsRepeat(String day) {
        return "1".equals(day);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 复制定时信息
     *
     * @param timerInfo
     */
    public void copyTimerInfo(TimerInfo timerInfo) {
        // Takes TimerInfo's raw values, which keep their two-character "00" day defaults until a
        // repeat byte has been parsed. isRepeat and id are not copied.
        stall = timerInfo.getStall();
        isOne = timerInfo.getIsOne();
        isTwo = timerInfo.getIsTwo();
        isThree = timerInfo.getIsThree();
        isFour = timerInfo.getIsFour();
        isFive = timerInfo.getIsFive();
        isSix = timerInfo.getIsSix();
        isSeven = timerInfo.getIsSeven();
        timerState = timerInfo.getTimerState();
        startHour = timerInfo.getStartHour();
        startMin = timerInfo.getStartMin();
        endHour = timerInfo.getEndHour();
        endMin = timerInfo.getEndMin();
    }
}
