/*
 * ActiveAndroid table of devices, each row holding a device's state and settings as strings, keyed
 * by mac and by owner uid. The static helpers run Select queries either by mac or by
 * AppConfig.UID. They return rows directly or wrap them in DeviceBean or TimerBean. Lookups by mac
 * take the first matching row in query order when several rows share one mac. The bean lookups
 * never return null, while getDeviceByMac does.
 */
package com.bradavan.shengmasi.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.model.bean.DeviceBean;
import com.bradavan.shengmasi.model.bean.TimerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备数据库对象
 */
@Table(name = "Device")
public class Device extends Model {

    /**
     * devicePattern is the only field with a default, "00"; every other field starts null on a new
     * instance.
     */
    @Column(name = "devicePattern")
    public String devicePattern = "00";
    @Column(name = "moduleIp")
    public String moduleIp;
    @Column(name = "windSpeedGrars")
    public String windSpeedGrars;
    @Column(name = "dataId")
    public String dataId;
    @Column(name = "indoorHumidity")
    public String indoorHumidity;
    @Column(name = "airQuality")
    public String airQuality;
    @Column(name = "outPm25")
    public String outPm25;
    @Column(name = "isOne")
    public String isOne;
    @Column(name = "isTwo")
    public String isTwo;
    @Column(name = "isThree")
    public String isThree;
    @Column(name = "isFour")
    public String isFour;
    @Column(name = "isFive")
    public String isFive;
    @Column(name = "isSix")
    public String isSix;
    @Column(name = "isSeven")
    public String isSeven;
    @Column(name = "startH")
    public String startH;
    @Column(name = "startM")
    public String startM;
    @Column(name = "endH")
    public String endH;
    @Column(name = "endM")
    public String endM;
    @Column(name = "sieveSumTime")
    public String sieveSumTime;
    @Column(name = "sieveUsed")
    public String sieveUsed;
    @Column(name = "deviceId")
    public String deviceId;
    @Column(name = "indoorTemperature")
    public String indoorTemperature;
    @Column(name = "state")
    public String state;
    @Column(name = "type")
    public String type;
    @Column(name = "uid")
    public String uid;
    @Column(name = "mac")
    public String mac;
    @Column(name = "stall")
    public String stall;
    @Column(name = "formaldehydeConcentration")
    public String formaldehydeConcentration;
    @Column(name = "pm25Density")
    public String pm25Density;

    /**
     * ActiveAndroid creates rows through this no-argument constructor when it loads query results.
     */
    public Device() {
    }


    /**
     * Returns the first row whose mac matches, or null when none does, so callers must check for
     * null before reading fields.
     */
    public static Device getDeviceByMac(String mac) {
        List<Device> list = new Select().from(Device.class).where("mac=?", mac).execute();
        Device tmp = null;
        if (list != null && !list.isEmpty()) {
            tmp = list.get(0);
        }
        return tmp;
    }

    /**
     * Filters on AppConfig.UID as it is at call time, so it returns only the rows stored with that
     * uid.
     */
    public static List<Device> getAllDevice() {
        return new Select().from(Device.class).where("uid=?", AppConfig.UID).execute();
    }

    /**
     * Same query as getAllDevice, with each row passed to DeviceBean's Device constructor and kept
     * in query order.
     */
    public static List<DeviceBean> getAllDeviceBean() {
        List<Device> list = new Select().from(Device.class).where("uid=?", AppConfig.UID).execute();
        List<DeviceBean> tmpList = new ArrayList<>();
        for (Device tmp : list) {
            tmpList.add(new DeviceBean(tmp));
        }
        return tmpList;
    }

    /**
     * Unlike getDeviceByMac it never returns null: with no matching row it returns a DeviceBean
     * from the no-argument constructor, so a missing device cannot be detected by a null check.
     */
    public static DeviceBean getDeviceBeanByMac(String mac) {
        List<Device> list = new Select().from(Device.class).where("mac=?", mac).execute();
        DeviceBean tmp = null;
        if (list != null && !list.isEmpty()) {
            tmp = new DeviceBean(list.get(0));
        }
        if (tmp == null)
            tmp = new DeviceBean();
        return tmp;
    }

    /**
     * Same pattern for timer settings: a TimerBean built from the first matching row, or an empty
     * TimerBean from the no-argument constructor when there is none.
     */
    public static TimerBean getTimerBeanByMac(String mac) {
        List<Device> list = new Select().from(Device.class).where("mac=?", mac).execute();
        TimerBean tmp = null;
        if (list != null && !list.isEmpty()) {
            tmp = new TimerBean(list.get(0));
        }
        if (tmp == null)
            tmp = new TimerBean();
        return tmp;
    }
}
