// Stands in for the device-cloud SDK's device side, on the stub cloud's Store (stubcloud): bound devices, online state,
// messages to and from the stand-in purifiers, pairing, rename, unbind and firmware. Callbacks come on the main looper.
package com.bradavan.dtcloud;

import android.content.Context;

import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.UserDevicesResult;

import java.util.ArrayList;
import java.util.List;

import stubcloud.Cloud;
import stubcloud.Purifier;
import stubcloud.Store;

public class DeviceManager {
    private static final String STALE = "token失效", OFFLINE = "设备不在线", UNKNOWN = "设备不存在";

    public static void registerDeviceStateCallback(DTIDeviceStateCallback callback) {
        if (!Cloud.stateCallbacks.contains(callback)) Cloud.stateCallbacks.add(callback);
    }

    public static void unregisterDeviceStateCallback(DTIDeviceStateCallback callback) {
        Cloud.stateCallbacks.remove(callback);
    }

    public static void registerDeviceMessageCallback(DTIDeviceMessageCallback callback) {
        if (!Cloud.messageCallbacks.contains(callback)) Cloud.messageCallbacks.add(callback);
    }

    public static void unregisterDeviceMessageCallback(DTIDeviceMessageCallback callback) {
        Cloud.messageCallbacks.remove(callback);
    }

    public static void getBindDevices(DTIOperateCallback<UserDevicesResult> callback) {
        Store.Account me = UserManager.me();
        if (me == null) {
            Cloud.fail(callback, 400006, STALE);
            return;
        }
        List<UserDevicesResult.DataBean> list = new ArrayList<>();
        for (Purifier p : Cloud.store().devicesOf(me.uid)) {
            list.add(new UserDevicesResult.DataBean(p.id, p.deviceId, p.mac, p.name));
        }
        Cloud.ok(callback, new UserDevicesResult(list));
    }

    /** Never null: an unknown mac is offline. */
    public static DTDeviceState getDevicesState(String mac) {
        Purifier p = Cloud.store().purifier(mac);
        return new DTDeviceState(p != null && p.isOnline());
    }

    /** The body goes to the purifier as hex; its replies arrive at the message callbacks after this callback. */
    public static void sendMessage(String mac, final String msgType, final String msgBody, DTIOperateCallback callback) {
        final Purifier p = Cloud.store().purifier(mac);
        if (p == null || !p.isOnline()) {
            Cloud.fail(callback, 2001, OFFLINE);
            return;
        }
        Cloud.ok(callback, new BaseResult(0, "发送成功"));
        Cloud.post(() -> p.receive(msgType, msgBody));
    }

    /** A stand-in purifier joins the network and is bound to the signed-in user as admin. */
    public static void startDeviceMatchingNetwork(Context context, int mode, int deviceType, String deviceName,
                                                  String ssid, String password, final DTIDeviceConnectCallback callback) {
        Store.Account me = UserManager.me();
        if (ssid == null || ssid.isEmpty()) {
            Cloud.post(() -> callback.onFail(3002, "连接失败：Wi-Fi名称不能为空"));
            return;
        }
        if (password == null || password.length() < 8) {
            Cloud.post(() -> callback.onFail(3001, "连接失败：Wi-Fi密码不能少于8位"));
            return;
        }
        if (me == null) {
            Cloud.post(() -> callback.onFail(400006, STALE));
            return;
        }
        Purifier p = Cloud.store().addPurifier(me.uid);
        p.name = deviceName;
        p.ssid = ssid;
        final DTConnectedDevice device = new DTConnectedDevice(p.mac, String.valueOf(deviceType), p.id, p.moduleIp, p.deviceId);
        Cloud.post(() -> callback.onSuccess(device));
    }

    /** Pairing answers at once here, so there is nothing left to stop. */
    public static void stopDeviceMatchingNetwork() {
    }

    public static void renameDevice(String id, String name, DTIOperateCallback<BaseResult> callback) {
        Store.Account me = UserManager.me();
        Purifier p = Cloud.store().purifier(id, false);
        if (me == null) {
            Cloud.fail(callback, 400006, STALE);
        } else if (p == null || !p.users.contains(me.uid)) {
            Cloud.fail(callback, 2002, UNKNOWN);
        } else if (name == null || name.trim().isEmpty()) {
            Cloud.fail(callback, 2003, "设备名称不能为空");
        } else {
            p.name = name;
            Cloud.ok(callback, new BaseResult(0, "修改成功"));
        }
    }

    /** The admin removes the device; a shared user only their own binding. */
    public static void unbindDevice(String mac, String id, DTIOperateCallback<BaseResult> callback) {
        Store.Account me = UserManager.me();
        Purifier p = Cloud.store().purifier(mac);
        if (me == null) {
            Cloud.fail(callback, 400006, STALE);
        } else if (p == null || !p.id.equals(id) || !p.users.contains(me.uid)) {
            Cloud.fail(callback, 2002, UNKNOWN);
        } else {
            Cloud.store().unbind(p, me.uid);
            Cloud.ok(callback, new BaseResult(0, "解绑成功"));
        }
    }

    /** mode 1 checks (1 newer exists, 2 up to date), mode 2 upgrades (5 upgraded, 2 up to date, 6 not reachable). */
    public static void firmwareUpgrade(String mac, int mode, DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        Purifier p = Cloud.store().purifier(mac);
        if (p == null || !p.isOnline()) {
            if (mode == 2) Cloud.ok(callback, new DTFirmwareUpgradeResult(6));
            else Cloud.fail(callback, 2001, OFFLINE);
        } else if (p.firmware >= p.latestFirmware) {
            Cloud.ok(callback, new DTFirmwareUpgradeResult(2));
        } else if (mode == 1) {
            Cloud.ok(callback, new DTFirmwareUpgradeResult(1));
        } else {
            p.firmware = p.latestFirmware;
            Cloud.ok(callback, new DTFirmwareUpgradeResult(5));
        }
    }
}
