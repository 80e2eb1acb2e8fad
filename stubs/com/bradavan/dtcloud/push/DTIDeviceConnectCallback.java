// Stands in for the device-cloud SDK's answer to Wi-Fi pairing (DeviceManager.startDeviceMatchingNetwork).
package com.bradavan.dtcloud.push;

public interface DTIDeviceConnectCallback {
    void onSuccess(DTConnectedDevice device);

    void onFail(int errorCode, String message);
}
