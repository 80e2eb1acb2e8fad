/*
 * Small conversions between hex text and numbers, plus the Wi-Fi connectivity check that WifiUtils
 * relies on.
 */
package com.bradavan.shengmasi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

    //十六进制字符串转十进制字符串: "0A" -> "10"
    public static String hexbyteToInt(String hex) {
        // Throws NumberFormatException on null, empty or non-hex input; "FF" gives "255".
        return String.valueOf(Integer.parseInt(hex, 16));
    }

    //字节数组转十六进制字符串(大写)
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking stops sign extension, so byte -1 prints "FF" and {0x0A, -1} gives "0AFF".
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // False also when the device reports no Wi-Fi network info at all.
        return info != null && info.isConnected();
    }
}
