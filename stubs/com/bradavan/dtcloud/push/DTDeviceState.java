// Stands in for the device-cloud SDK's online state of a device (DeviceManager.getDevicesState).
package com.bradavan.dtcloud.push;

public class DTDeviceState {
    private final boolean online;

    public DTDeviceState(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }
}
