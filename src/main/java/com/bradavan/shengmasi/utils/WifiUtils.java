/*
 * Returns the name of the current Wi-Fi network, or "" when there is no info, no SSID, or Tools
 * reports that Wi-Fi is not connected.
 */
package com.bradavan.shengmasi.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtils {

    //当前连接的wifi名称, 没有连接时为空
    public static String getWifiSSID(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        if (info == null || info.getSSID() == null || !Tools.isWifiConnected(context)) {
            return "";
        }
        // Android wraps a UTF-8 SSID in double quotes; removing every quote turns "Home" into
        // Home.
        return info.getSSID().replace("\"", "");
    }
}
