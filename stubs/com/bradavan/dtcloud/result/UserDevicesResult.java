// Stands in for the device-cloud SDK's list of the devices bound to the signed-in user, own and shared.
package com.bradavan.dtcloud.result;

import java.util.List;

public class UserDevicesResult {
    private final List<DataBean> data;

    public UserDevicesResult(List<DataBean> data) {
        this.data = data;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private final String id, device_id, mac;
        private String name;

        public DataBean(String id, String device_id, String mac, String name) {
            this.id = id;
            this.device_id = device_id;
            this.mac = mac;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getMac() {
            return mac;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
