/*
 * Singleton timer state kept in step with the device. parseCommand decodes either a "1882"
 * timer-set reply or a "1802" sync payload into start and end times, stall, enabled state and
 * repeat flags for each day. The set reply changes fields only when its result decodes to 1, then
 * always posts a TimerSetEvent with that result. The sync payload is applied without a check, and
 * the singleton itself is posted. getStartTime, getEndTime and getDays turn the stored values into
 * HHmm strings and a comma list of weekday numbers. isInit is a flag that only its accessors
 * touch.
 */
package com.bradavan.shengmasi.model.bean;

import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.model.event.TimerSetEvent;
import com.bradavan.shengmasi.utils.Tools;

import org.greenrobot.eventbus.EventBus;

public class TimerInfo {

    private String timerState = "00";// 定时状态
    private String isRepeat = "00";// 是否重复
    /**
     * Day fields start as "00" and become "1" or "0" only after parseRepeatDay, so verifyIsRepeat
     * treats these defaults as not repeating.
     */
    private String isOne = "00";// 周一是否重复
    private String isTwo = "00";// 周二是否重复
    private String isThree = "00";// 周三是否重复
    private String isFour = "00";// 周四是否重复
    private String isFive = "00";// 周五是否重复
    private String isSix = "00";// 周六是否重复
    private String isSeven = "00";// 周日是否重复
    private String stall = "00";// 风速挡位
    private String startHour = "08";// 开始小时
    private String startMin = "00";// 开始分钟
    private String endHour = "22";// 结束小时
    private String endMin = "00";// 结束分钟
    private boolean isInit = false;// 是否初始化过

    private TimerInfo() {
    }

    private static class SingleInstance {
        static TimerInfo instance = new TimerInfo();
    }

    public static TimerInfo getInstance() {
        return SingleInstance.instance;
    }

    public String getTimerState() {
        return timerState;
    }

    public String getIsRepeat() {
        return isRepeat;
    }

    public String getIsOne() {
        return isOne;
    }

    public String getIsTwo() {
        return isTwo;
    }

    public String getIsThree() {
        return isThree;
    }

    public String getIsFour() {
        return isFour;
    }

    public String getIsFive() {
        return isFive;
    }

    public String getIsSix() {
        return isSix;
    }

    public String getIsSeven() {
        return isSeven;
    }

    public String getStall() {
        return stall;
    }

    public String getStartHour() {
        return startHour;
    }

    public String getStartMin() {
        return startMin;
    }

    public String getEndHour() {
        return endHour;
    }

    public String getEndMin() {
        return endMin;
    }

    /**
     * The length checks set a maximum but no minimum: 1882 needs 16 characters and 1802 needs 14,
     * so a shorter comm throws StringIndexOutOfBoundsException. A null func simply matches no
     * branch.
     */
    public void parseCommand(String func, String comm) {
        if ("1882".equals(func) && comm.length() < 17) {// 定时切换
            // Any result other than 1 leaves the earlier values in place, but the event below is
            // still posted.
            int result = Integer.parseInt(Tools.hexbyteToInt(comm.substring(0, 2)));// 操作结果:硬件操作完成后的回复结果
            //非操作成功的 不做数据同步
            if (result == 1) {
                String status = Tools.hexbyteToInt(comm.substring(2, 4));// 定时状态(启用状态):01-定时启用  02-关闭定时
                // The repeat byte stays raw hex, because parseRepeatDay parses it in base 16
                // itself; "0B", for example, becomes 11 there.
                String repeatDay = comm.substring(4, 6);// 08:周日不重复, 09:周日重复, 0B:周日，周二，周四重复
                String stall = Tools.hexbyteToInt(comm.substring(6, 8));// 风速档位： 3：普通 8：强力
                String startH = Tools.hexbyteToInt(comm.substring(8, 10));// 定时开始时间（时）: 8
                String startM = Tools.hexbyteToInt(comm.substring(10, 12));// 定时开始时间（分）: 45
                String endH = Tools.hexbyteToInt(comm.substring(12, 14));// 定时结束时间（时）: 18
                String endM = Tools.hexbyteToInt(comm.substring(14, 16));// 定时结束时间（分）: 30

                // All substrings are read before any field is assigned, so a payload that is too
                // short throws before anything changes.
                timerState = status;
                this.stall = stall;
                startHour = startH;
                startMin = startM;
                endHour = endH;
                endMin = endM;
                parseRepeatDay(repeatDay);
            }
            // Posted for every 1882 reply that gets this far, carrying the result whether or not
            // the fields changed.
            EventBus.getDefault().post(new TimerSetEvent(result));//进设置定时的页面
        } else if ("1802".equals(func) && comm.length() < 15) {//设备同步
            String status = Tools.hexbyteToInt(comm.substring(0, 2));// 定时状态(启用状态):01-定时启用  02-关闭定时
            String repeatDay = comm.substring(2, 4);// 08:周日不重复, 09:周日重复, 0B:周日，周二，周四重复
            String stall = Tools.hexbyteToInt(comm.substring(4, 6));// 风速档位： 3：普通 8：强力
            String startH = Tools.hexbyteToInt(comm.substring(6, 8));// 定时开始时间（时）: 8
            String startM = Tools.hexbyteToInt(comm.substring(8, 10));// 定时开始时间（分）: 45
            String endH = Tools.hexbyteToInt(comm.substring(10, 12));// 定时结束时间（时）: 18
            String endM = Tools.hexbyteToInt(comm.substring(12, 14));// 定时结束时间（分）: 30
            // As in the 1882 branch, the fields are assigned only after every substring has
            // succeeded.
            timerState = status;
            this.stall = stall;
            startHour = startH;
            startMin = startM;
            endHour = endH;
            endMin = endM;
            parseRepeatDay(repeatDay);
            // Posts the singleton itself, so subscribers hold the same mutable object that later
            // parses overwrite.
            EventBus.getDefault().post(SingleInstance.instance);
        }
    }

    /**
     * 获取开始时间 HHmm
     * eg: 1010
     *
     * @return
     */
    public String getStartTime() {
        // Pads a one-character hour or minute with a leading zero, so hour "8" and minute "45"
        // give "0845". Longer values pass through unchanged.
        String sH;
        if (startHour.length() == 1){
            sH = "0" + startHour;
        } else {
            sH = startHour;
        }
        return sH + (startMin.length() == 1 ? "0" + startMin : startMin);
    }

    /**
     * 获取结束时间 HHmm
     * eg: 1010
     *
     * @return
     */
    public String getEndTime() {
        // Same padding as getStartTime: hour "18" and minute "5" give "1805".
        String eH;
        if (endHour.length() == 1){
            eH = "0" + endHour;
        } else {
            eH = endHour;
        }
        return eH + (endMin.length() == 1 ? "0" + endMin : endMin);
    }

    /**
     * 重复的天数
     *
     * @return 0-6 并用，分隔
     */
    public String getDays() {
        // Sunday is 0 and Monday to Saturday are 1 to 6, joined by commas; for example, Sunday and
        // Tuesday give "0,2" and Monday and Wednesday give "1,3".
        StringBuilder builder = new StringBuilder();
        int count = 0;
        if (verifyIsRepeat(isSeven)) {
            count++;
            builder.append("0");
        }
        if (verifyIsRepeat(isOne)) {
            count++;
            builder.append(",1");
        }
        if (verifyIsRepeat(isTwo)) {
            count++;
            builder.append(",2");
        }
        if (verifyIsRepeat(isThree)) {
            count++;
            builder.append(",3");
        }
        if (verifyIsRepeat(isFour)) {
            count++;
            builder.append(",4");
        }
        if (verifyIsRepeat(isFive)) {
            count++;
            builder.append(",5");
        }
        if (verifyIsRepeat(isSix)) {
            count++;
            builder.append(",6");
        }

        // Every day after Sunday is appended with a leading comma, so when Sunday is absent the
        // first comma is removed; Tuesday alone gives ",2", which becomes "2".
        if (count > 0 && builder.charAt(0) == ',') {
            builder.deleteCharAt(0);
        }
        // With no day set the result is "-1", which is also what the initial "00" day defaults
        // produce.
        if (count == 0) {//避免空字符串
            builder.append("-1");
        }
        return builder.toString();
    }

    /**
     * Matches only the exact string "1". parseRepeatDay writes only "1" or "0", while the initial
     * "00" defaults read as false.
     */
    public boolean verifyIsRepeat(String day) {
        return "1".equals(day);
    }

    /**
     * 设置是否重复
     *
     * @param data
     */
    private void parseRepeatDay(String data) {
        // data must be valid hex or parseInt throws NumberFormatException. Each flag is "1" only
        // when every bit of its AppConfig mask is set in num.
        int num = Integer.parseInt(data, 16);
        /**
         * 0000 0000 0000 0001 周1
         * 0000 0000 0000 0010 周2
         * 0000 0000 0000 0100 周3
         * 0000 0000 0000 1000 周4
         * 0000 0000 0001 0000 周5
         * 0000 0000 0010 0000 周6
         * 0000 0000 0100 0000 周7
         */
        isOne = (AppConfig.bit1 & num) == AppConfig.bit1 ? "1" : "0";
        isTwo = (AppConfig.bit2 & num) == AppConfig.bit2 ? "1" : "0";
        isThree = (AppConfig.bit3 & num) == AppConfig.bit3 ? "1" : "0";
        isFour = (AppConfig.bit4 & num) == AppConfig.bit4 ? "1" : "0";
        isFive = (AppConfig.bit5 & num) == AppConfig.bit5 ? "1" : "0";
        isSix = (AppConfig.bit6 & num) == AppConfig.bit6 ? "1" : "0";
        isSeven = (AppConfig.bit7 & num) == AppConfig.bit7 ? "1" : "0";
        // The repeat flag comes from the same byte as the days, through bit8.
        isRepeat = (AppConfig.bit8 & num) == AppConfig.bit8 ? "1" : "0";
    }

    /**
     * parseCommand never reads or writes this flag; only setInit changes it.
     */
    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }
}
