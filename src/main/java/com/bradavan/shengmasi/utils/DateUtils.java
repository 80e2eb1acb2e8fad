/*
 * Reads fields of the current local date and time, finds the weekday of a yyyyMMdd string,
 * compares two hour/minute pairs and formats millisecond times. Each current-time getter reloads
 * the shared calendar from the system clock and then reads one field. Month, day, hour and minute
 * come back as two-digit strings, while year, second and weekday are returned as int.
 */
package com.bradavan.shengmasi.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    private static TimeZone desTz;
    /**
     * The moment the last getter read the clock; each getter reads it again, so it reports the time
     * of the call.
     */
    static long currentTime = System.currentTimeMillis();
    /**
     * All getters share this Calendar and reset it to the current time before reading.
     */
    static Calendar calendar = Calendar.getInstance();

    /**
     * 获取当前时间的年份
     */
    public static int getYear() {
        calendar.setTimeInMillis(currentTime = System.currentTimeMillis());
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 获取当前月份
     */
    public static String getMonth() {
        calendar.setTimeInMillis(currentTime = System.currentTimeMillis());
        // Calendar.MONTH counts from 0, so 1 is added: March gives 2 + 1 = 3, which is then padded
        // to "03".
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        if (month.length() < 2) {
            month = "0" + month;
        }
        return month;
    }

    /**
     * 获取当前日期
     */
    public static String getDay() {
        calendar.setTimeInMillis(currentTime = System.currentTimeMillis());
        // DATE is the day of the month, so 7 becomes "07" and 17 stays "17".
        String day = calendar.get(Calendar.DATE) + "";
        if (day.length() < 2) {
            day = "0" + day;
        }
        return day;
    }

    /**
     * 获取当前小时
     */
    public static String getH() {
        calendar.setTimeInMillis(currentTime = System.currentTimeMillis());
        // HOUR_OF_DAY uses the 0–23 clock, so 9 p.m. gives "21" and 9 a.m. gives "09".
        String hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
        if (hour.length() < 2) {
            hour = "0" + hour;
        }
        return hour;
    }

    /**
     * 获取当前分钟
     */
    public static String getM() {
        calendar.setTimeInMillis(currentTime = System.currentTimeMillis());
        String minute = calendar.get(Calendar.MINUTE) + "";
        if (minute.length() < 2) {
            minute = "0" + minute;
        }
        return minute;
    }

    /**
     * 获取当前秒
     */
    public static int getS() {
        // Unlike the string getters, seconds come back as an unpadded int from 0 to 59.
        calendar.setTimeInMillis(currentTime = System.currentTimeMillis());
        return calendar.get(Calendar.SECOND);
    }

    /**
     * 获取当前的时间
     * 星期
     *
     * @return int 0代表星期天 ，1-6代表周一到周六
     */
    public static int getWeek() {

        calendar.setTimeInMillis(currentTime = System.currentTimeMillis());
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the documented
        // 0–6 range; Monday's 2 becomes 1.
        return weekDay - 1;
    }

    /**
     * 根据日期获取星期几
     *
     * @param dateStr yyyyMMdd格式的日期
     * @return String 星期的英文缩写
     */
    public static String getWeekByDateStr(String dateStr) {
        // The first four characters become the year, the next two the month and the next two the
        // day; a string shorter than eight characters or containing non-digits throws from
        // substring or parseInt.
        int year = Integer.parseInt(dateStr.substring(0, 4));
        int month = Integer.parseInt(dateStr.substring(4, 6));
        int day = Integer.parseInt(dateStr.substring(6, 8));
        // The calendar starts at the current time and only year, month and day are overwritten,
        // with month moved back by 1 because Calendar counts months from 0; the calendar is
        // lenient, so day 32 rolls into the next month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        String week = "";
        int weekIndex = c.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is always 1–7, so each parsed date maps to one of these abbreviations.
        switch (weekIndex) {
            case 1:
                week = "Sun.";
                break;
            case 2:
                week = "Mon.";
                break;
            case 3:
                week = "Tues.";
                break;
            case 4:
                week = "Wed.";
                break;
            case 5:
                week = "Thurs.";
                break;
            case 6:
                week = "Fri.";
                break;
            case 7:
                week = "Sat.";
                break;
        }

        return week;
    }

    /**
     * 比较时间，开始时间小于结束时间返回true
     *
     * @param sH 开始小时
     * @param sM 开始分钟
     * @param eH 结束小时
     * @param eM 结束分钟
     */
    public static boolean checkedTime(String sH, String sM, String eH, String eM) {
        int shour = Integer.parseInt(sH);
        int smin = Integer.parseInt(sM);
        int ehour = Integer.parseInt(eH);
        int emin = Integer.parseInt(eM);
        // Both times are reduced to a difference in minutes: 08:30 to 09:15 gives (9-8)*60 +
        // (15-30) = 45, so the result is true; equal times give 0 and false, and nothing wraps
        // past midnight, so 23:00 to 01:00 gives -1320 and false.
        int sumMin = (ehour - shour) * 60 + (emin - smin);
        return sumMin > 0;
    }

    public static String getDateStrByLong(String ctime) {
        return null;
    }

    public static String long2String(long longTime, String dataFormat) {
        // A new SimpleDateFormat is built on each call, using the default locale and time zone; a
        // malformed pattern throws IllegalArgumentException.
        return new SimpleDateFormat(dataFormat).format(new Date(longTime));
    }
}
