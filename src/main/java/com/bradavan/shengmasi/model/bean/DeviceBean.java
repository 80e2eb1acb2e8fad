/*
 * View object for one device that either copies a Device row field by field or, when built empty,
 * is filled with sensor values by DeviceInfo.parseDeviceSync and posted on EventBus. Fields keep
 * raw strings. Most getters replace a null or empty value with a fixed fallback, so readers always
 * get text: start 08:00, end 22:00, stall "-1", total sieve time "1000" and "0" for most of the
 * others.
 */
package com.bradavan.shengmasi.model.bean;

import android.text.TextUtils;

import com.bradavan.shengmasi.model.db.Device;

/**
 * 设备列表
 */
public class DeviceBean {

    public String type;
    public String moduleIp;
    public String mac;
    public String dataId;
    public String deviceId;
    public String uid;
    public String startH;
    public String startM;
    public String endH;
    public String endM;
    public String state;
    public String stall;
    public String isOne;
    public String isTwo;
    public String isThree;
    public String isFour;
    public String isFive;
    public String isSix;
    public String isSeven;
    /**
     * The "00" default only survives the no-argument constructor, because the Device constructor
     * overwrites it. getDevicePattern maps an empty value to "0", not "00".
     */
    public String devicePattern = "00";
    public String windSpeedGrars;
    public String pm25Density;
    public String formaldehydeConcentration;
    public String indoorTemperature;
    public String indoorHumidity;
    public String sieveUsed;
    public String sieveSumTime;
    public String airQuality;
    public String outPm25;

    /**
     * Assigns every field from device as is, so empty strings stay empty and only the getters
     * supply defaults. device must be non-null, or the first read throws NullPointerException.
     */
    public DeviceBean(Device device) {
        this.type = device.type;
        this.moduleIp = device.moduleIp;
        this.mac = device.mac;
        this.dataId = device.dataId;
        this.deviceId = device.deviceId;
        this.uid = device.uid;
        this.startH = device.startH;
        this.startM = device.startM;
        this.endH = device.endH;
        this.endM = device.endM;
        this.state = device.state;
        this.stall = device.stall;
        this.isOne = device.isOne;
        this.isTwo = device.isTwo;
        this.isThree = device.isThree;
        this.isFour = device.isFour;
        this.isFive = device.isFive;
        this.isSix = device.isSix;
        this.isSeven = device.isSeven;
        this.devicePattern = device.devicePattern;
        this.windSpeedGrars = device.windSpeedGrars;
        this.pm25Density = device.pm25Density;
        this.formaldehydeConcentration = device.formaldehydeConcentration;
        this.indoorTemperature = device.indoorTemperature;
        this.indoorHumidity = device.indoorHumidity;
        this.sieveUsed = device.sieveUsed;
        this.sieveSumTime = device.sieveSumTime;
        this.airQuality = device.airQuality;
        this.outPm25 = device.outPm25;
    }

    /**
     * Leaves every field null except devicePattern, so each getter returns its fallback until a
     * field is set. DeviceInfo uses this form and fills only the sensor fields.
     */
    public DeviceBean() {
    }

    public String getType() {
        return type;
    }

    public String getModuleIp() {
        return moduleIp;
    }

    public String getMac() {
        return mac;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUid() {
        return uid;
    }

    /**
     * An empty or null start hour falls back to "08", the same default TimerBean uses. For
     * example, startH = "" returns "08".
     */
    public String getStartH() {
        return isEmpty(startH) ? "08" : startH;
    }

    public String getStartM() {
        return isEmpty(startM) ? "00" : startM;
    }

    public String getEndH() {
        return isEmpty(endH) ? "22" : endH;
    }

    public String getEndM() {
        return isEmpty(endM) ? "00" : endM;
    }

    public String getState() {
        return isEmpty(state) ? "00" : state;
    }

    /**
     * Falls back to "-1" rather than "0", so callers can tell an unset stall from a stall of "0".
     */
    public String getStall() {
        return isEmpty(stall) ? "-1" : stall;
    }

    /**
     * Each day flag falls back to "0" when unset; isTwo through isSeven follow the same pattern.
     */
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

    /**
     * Returns "0" for an empty pattern, unlike the field's own "00" default, so the two forms
     * differ in length.
     */
    public String getDevicePattern() {
        return isEmpty(devicePattern) ? "0" : devicePattern;
    }

    public String getWindSpeedGrars() {
        return isEmpty(windSpeedGrars) ? "0" : windSpeedGrars;
    }

    public String getPm25Density() {
        return isEmpty(pm25Density) ? "0" : pm25Density;
    }

    public String getFormaldehydeConcentration() {
        return isEmpty(formaldehydeConcentration) ? "0" : formaldehydeConcentration;
    }

    public String getIndoorTemperature() {
        return isEmpty(indoorTemperature) ? "0" : indoorTemperature;
    }

    public String getIndoorHumidity() {
        return isEmpty(indoorHumidity) ? "0" : indoorHumidity;
    }

    public String getSieveUsed() {
        return isEmpty(sieveUsed) ? "0" : sieveUsed;
    }

    /**
     * An unset total sieve time becomes "1000" while an unset used time becomes "0", so an unset
     * total never reads as "0".
     */
    public String getSieveSumTime() {
        return isEmpty(sieveSumTime) ? "1000" : sieveSumTime;
    }

    public String getAirQuality() {
        return isEmpty(airQuality) ? "0" : airQuality;
    }

    public String getOutPm25() {
        return isEmpty(outPm25) ? "0" : outPm25;
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty, but a whitespace-only string counts as
     * set and passes through.
     */
    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
