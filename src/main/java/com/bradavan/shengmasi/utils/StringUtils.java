/*
 * String checks: isEmpty is true for null or "", and isMobilePhone needs exactly 11 digits
 * starting with 1, so "2391234567" fails.
 */
package com.bradavan.shengmasi.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    //11位手机号码, 以1开头
    public static boolean isMobilePhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
