/*
 * Process-wide singleton that decodes hex device replies by function code and posts the results on
 * the default EventBus. parseCommand sends a "1801" sync reply shorter than 29 characters to
 * parseDeviceSync and then posts the singleton itself. A "1880" mode reply or a "1881" stall reply
 * updates devicePattern or windSpeedGrars and posts a ModeSwitchEvent. Sync data goes into a new
 * DeviceBean, not into this object, so within this class only devicePattern, windSpeedGrars and
 * outPm25 are ever written.
 */
package com.bradavan.shengmasi.model.bean;

import com.bradavan.shengmasi.model.event.ModeSwitchEvent;
import com.bradavan.shengmasi.utils.Tools;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备信息实现类
 */
public class DeviceInfo {

    /**
     * 设备模式
     * 01：自动
     * 02：睡眠
     * 03：手动
     * 04：定时
     * 05：睡眠定时
     */
    private String devicePattern = "00";
    private String windSpeedGrars;// 风速挡
    private String pm25Density;// pm2.5浓度
    private String formaldehydeConcentration;//甲醛浓度
    private String indoorTemperature;//室内温度
    private String indoorHumidity;//室内湿度
    private String sieveUsed;//分子筛已用时
    private String sieveSumTime;//分子筛总时间
    private String airQuality;//空气质量
    private String outPm25;//室外pm25


    private DeviceInfo() {
    }

    /**
     * Holder idiom: the JVM creates the single instance when getInstance first touches this nested
     * class.
     */
    private static class SingleInstance {
        static DeviceInfo instance = new DeviceInfo();
    }

    public static DeviceInfo getInstance() {
        return SingleInstance.instance;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public String getOutPm25() {
        return outPm25;
    }

    public void setOutPm25(String outPm25) {
        this.outPm25 = outPm25;
    }

    /**
     * comm is read two characters per byte by substring, so a payload shorter than the fields
     * being read throws StringIndexOutOfBoundsException. The 1801 branch posts the singleton even
     * when parseDeviceSync skips the payload. Unmatched codes do nothing.
     */
    public void parseCommand(String func, String comm) {
        if ("1801".equals(func) && comm.length() < 29) {
            parseDeviceSync(comm);
            EventBus.getDefault().post(SingleInstance.instance);
        } else if ("1880".equals(func)) {
            parseModeSwitchResult(comm);
        } else if ("1881".equals(func)) {
            parseStallResult(comm);
        }
    }

    /**
     * 风速调节返回
     *
     * @param comm
     */
    private void parseStallResult(String comm) {
        // Byte 0 is the result and byte 1 is the stall. The stall is stored as decoded text and
        // also parsed to an int for the event, which gets a fixed 3 as its middle argument.
        int result = Integer.parseInt(Tools.hexbyteToInt(comm.substring(0, 2)));// 操作结果:硬件操作完成后的回复结果
        String stall = Tools.hexbyteToInt(comm.substring(2, 4));// 风速挡位： 3：普通 8：强力
        windSpeedGrars = stall;
        EventBus.getDefault().post(new ModeSwitchEvent(result, 3, Integer.parseInt(stall)));
    }

    /**
     * 模式切换返回
     *
     * @param comm
     */
    private void parseModeSwitchResult(String comm) {
        // Byte 0 is the result and byte 1 is the new pattern. devicePattern is updated whatever
        // the result is, and both values go into the two-argument ModeSwitchEvent.
        int result = Integer.parseInt(Tools.hexbyteToInt(comm.substring(0, 2)));// 操作结果:硬件操作完成后的回复结果
        String dPattern = Tools.hexbyteToInt(comm.substring(2, 4));// 设备状态:根据所发送的命令返回相应状态
        devicePattern = dPattern;
        EventBus.getDefault().post(new ModeSwitchEvent(result, Integer.parseInt(dPattern)));
    }

    /**
     * 同步设备
     *
     * @param syncInfo
     */
    private void parseDeviceSync(String syncInfo) {
        // A new bean is built for each sync, so subscribers receive a separate snapshot each time.
        DeviceBean deviceBean = new DeviceBean();
        // Needs 28 characters (14 bytes). Together with parseCommand's length < 29 check, only
        // payloads of exactly 28 characters are decoded and posted.
        if (syncInfo.length() >= 28) {
            String dPattern = Tools.hexbyteToInt(syncInfo.substring(0, 2));// 设备状态:根据所发送的命令返回相应状态
            String wSpeed = Tools.hexbyteToInt(syncInfo.substring(2, 4));// 风速档位：0关机,  3普通风,  8强力风
            // pm2.5, formaldehyde, both sieve times and air quality are two-byte fields of four
            // characters each, while temperature and humidity are single bytes. For example,
            // characters 4 to 8 hold bytes 2 and 3.
            String pm25 = Tools.hexbyteToInt(syncInfo.substring(4, 8));//pm2.5的浓度
            String formal = Tools.hexbyteToInt(syncInfo.substring(8, 12));// 甲醛浓度
            String indoorT = Tools.hexbyteToInt(syncInfo.substring(12, 14));//室内温度
            String indoorH = Tools.hexbyteToInt(syncInfo.substring(14, 16));//室内湿度
            String sieveU = Tools.hexbyteToInt(syncInfo.substring(16, 20));//分子筛已用时间
            String sieveS = Tools.hexbyteToInt(syncInfo.substring(20, 24));//分子筛总时间
            String airQ = Tools.hexbyteToInt(syncInfo.substring(24, 28));//空气质量 0：优 1：良 2：中 3：差  4：很差

            deviceBean.devicePattern = dPattern;
            deviceBean.pm25Density = pm25;
            deviceBean.windSpeedGrars = wSpeed;
            deviceBean.formaldehydeConcentration = formal;
            deviceBean.indoorTemperature = indoorT;
            deviceBean.indoorHumidity = indoorH;
            deviceBean.sieveUsed = sieveU;
            deviceBean.sieveSumTime = sieveS;
            deviceBean.airQuality = airQ;
            // outPm25 is never set on this bean, so its getter returns "0".
            EventBus.getDefault().post(deviceBean);
        }
    }

    public String getDevicePattern() {
        return devicePattern;
    }

    public String getWindSpeedGrars() {
        return windSpeedGrars;
    }

    public String getPm25Density() {
        return pm25Density;
    }

    public String getFormaldehydeConcentration() {
        return formaldehydeConcentration;
    }

    public String getIndoorTemperature() {
        return indoorTemperature;
    }

    public String getIndoorHumidity() {
        return indoorHumidity;
    }

    public String getSieveUsed() {
        return sieveUsed;
    }

    public String getSieveSumTime() {
        return sieveSumTime;
    }
}
