// Stands in for the device-cloud SDK's record of a device that joined the network during pairing and was bound to the user.
package com.bradavan.dtcloud.push;

public class DTConnectedDevice {
    private final String mac, type, dataId, moduleIp, deviceId;

    public DTConnectedDevice(String mac, String type, String dataId, String moduleIp, String deviceId) {
        this.mac = mac;
        this.type = type;
        this.dataId = dataId;
        this.moduleIp = moduleIp;
        this.deviceId = deviceId;
    }

    public String getMac() {
        return mac;
    }

    public String getType() {
        return type;
    }

    public String getDataId() {
        return dataId;
    }

    public String getModuleIp() {
        return moduleIp;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
