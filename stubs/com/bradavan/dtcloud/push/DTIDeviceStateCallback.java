// Stands in for the device-cloud SDK's notice that a bound device came online or went offline (see stubcloud.Purifier.setOnline).
package com.bradavan.dtcloud.push;

public interface DTIDeviceStateCallback {
    void onDeviceOnlineNotice(DTDeviceState state);

    void onDeviceOfflineNotice(DTDeviceState state);
}
