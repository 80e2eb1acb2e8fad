/*
 * Reads this app's versionCode from PackageManager through the App instance, returning 0 if the
 * package lookup fails.
 */
package com.bradavan.shengmasi.utils;

import android.content.pm.PackageManager;

import com.bradavan.shengmasi.app.App;

public class VersionUtil {

    //当前应用的版本号
    public static int getVersionCode() {
        App app = App.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
