// Stands in for the device-cloud SDK's delivery of a device's message: its mac, message type and body bytes (see stubcloud.Purifier).
package com.bradavan.dtcloud.push;

public interface DTIDeviceMessageCallback {
    void onMessageReceive(String mac, String msgType, byte[] msgBody);
}
