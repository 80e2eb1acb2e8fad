/*
 * Drives pairing and the device-address screen end to end against the stub cloud, checking each
 * result both on screen (field text, toast, visibility, finishing) and on the data side (the stub
 * store's Purifier and the local Device row). Every test signs in a new account first, and the
 * address tests also call pair() so a purifier already exists. wifi() sets the Wi-Fi state before
 * a screen reads it, or before a broadcast makes an open screen read it again. All screens go
 * through open() or from(), so they are kept in screens and torn down after the test.
 */
package com.bradavan.shengmasi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.model.db.Device;
import com.bradavan.shengmasi.ui.activity.DeviceConnActivity;
import com.bradavan.shengmasi.ui.activity.DevicePositionActivity;
import com.bradavan.shengmasi.ui.activity.HomeActivity;
import com.bradavan.shengmasi.ui.activity.MainActivity;
import com.bradavan.shengmasi.ui.activity.SettingActivity;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import stubcloud.Purifier;
import stubcloud.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pairing a purifier from the device list's "+" (DeviceConnActivity), and the device's address
 * (DevicePositionActivity), with the host's Wi-Fi set through Robolectric's shadows.
 */
public class DeviceConnTest extends CloudTest {

    /** The phone joins that Wi-Fi (null: no Wi-Fi), as the system would report it. */
    private static void wifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        boolean on = ssid != null;
        // One NetworkInfo carries both the detailed and the coarse state, marked as a Wi-Fi
        // network and available, so the screen sees the same answer whichever of the two states it
        // checks.
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Stored under TYPE_WIFI, so a lookup by network type finds this info.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // A new WifiInfo on every call, so the SSID from an earlier call cannot remain; with null,
        // setSSID is skipped and the shadow's default is left.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (on) shadowOf(wifiInfo).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    @Test
    public void pairFromDeviceList() {
        Store.Account a = signedIn();
        wifi("Home-5G");
        // Opened directly rather than through Splash, because signedIn() has already set the
        // current user.
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        idle();
        // The account is new, so the list starts empty and a count of 1 later can only be the
        // purifier paired here.
        assertEquals(0, list(main).getAdapter().getItemCount());

        DeviceConnActivity conn = from(main, R.id.iv_right, DeviceConnActivity.class);
        assertEquals("添加设备", text(conn, R.id.tv_title));
        // The name field holds the SSID that wifi() gave the WifiManager shadow.
        assertEquals("Home-5G", text(conn, R.id.et_device_name));
        type(conn, R.id.et_device_password, "homepass1");
        click(conn.findViewById(R.id.btn_next));
        // The cloud answers on other threads, so waitFor keeps idling the main looper until the
        // screen finishes, which marks the end of pairing.
        waitFor(conn::isFinishing);
        assertEquals("连接成功", toast());

        // The mac comes from the intent the screen started and is used as the key into the stub
        // store, so the SSID and admin checks are made on the purifier that was actually paired.
        Intent intent = shadowOf(conn).getNextStartedActivity();
        String mac = intent.getStringExtra("device_mac");
        Purifier p = store.purifier(mac);
        assertEquals("Home-5G", p.ssid);
        assertEquals(a.uid, p.adminUid);
        Device row = Device.getDeviceByMac(mac);
        // Compares uid, deviceId, dataId and moduleIp in one assertion; dataId is expected to
        // equal the purifier's id, as pair() also sets it.
        assertArrayEquals(new String[]{a.uid, p.deviceId, p.id, p.moduleIp},
                new String[]{row.uid, row.deviceId, row.dataId, row.moduleIp});
        assertEquals(AppConfig.POSITION_INIT, intent.getIntExtra(AppConfig.POSITION_TYPE, 0));
        assertEquals(p.deviceId, intent.getStringExtra(AppConfig.DEVICE_ID));
        assertEquals(p.id, intent.getStringExtra(AppConfig.ID));

        // open() also asserts that the started intent targets DevicePositionActivity.
        DevicePositionActivity position = open(DevicePositionActivity.class, intent);
        idle();
        assertEquals("设备地址", text(position, R.id.tv_title));
        assertEquals("广东省深圳市宝安区", text(position, R.id.tv_position));

        // back on the list, the new purifier is there
        screens.get(0).pause().resume();
        waitFor(() -> list(main).getAdapter().getItemCount() == 1);
    }

    @Test
    public void wifiPasswordAndRefusedPairing() {
        Store.Account a = signedIn();
        // With no Wi-Fi, the name field shows a prompt in place of an SSID, and next is refused
        // with the same text as a toast.
        wifi(null);
        DeviceConnActivity conn = open(DeviceConnActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceConnActivity.class));
        assertEquals("请先连接wifi", text(conn, R.id.et_device_name));
        type(conn, R.id.et_device_password, "homepass1");
        click(conn.findViewById(R.id.btn_next));
        assertEquals("请先连接wifi", toast());

        // the phone joins a Wi-Fi: the field follows it
        wifi("Office");
        // The shadows are changed first, then the broadcast tells the open screen to read them
        // again.
        conn.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        idle();
        assertEquals("Office", text(conn, R.id.et_device_name));

        // The empty-password check is read right after the click, without waitFor, so it is
        // settled on the main thread before any cloud call.
        type(conn, R.id.et_device_password, "");
        click(conn.findViewById(R.id.btn_next));
        assertEquals("请输入连接密码", toast());

        // the purifier refuses a short password: the failed layout, then retry brings the form back
        View form = conn.findViewById(R.id.ll_conn), retry = conn.findViewById(R.id.btn_re_conn);
        assertEquals(View.GONE, retry.getVisibility());
        // "1234" has 4 characters, fewer than the 8 the refusal toast names; the refusal arrives
        // asynchronously, so the test waits for the retry button to appear.
        type(conn, R.id.et_device_password, "1234");
        click(conn.findViewById(R.id.btn_next));
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.getVisibility());
        assertEquals("连接失败", text(conn, R.id.tv_title));
        assertEquals("连接失败：Wi-Fi密码不能少于8位", toast());
        // The failed attempt must leave no trace: the screen stays open, nothing is started and
        // the account has no device.
        assertFalse(conn.isFinishing());
        assertNull(shadowOf(conn).getNextStartedActivity());
        assertEquals(0, store.devicesOf(a.uid).size());

        click(retry);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("添加设备", text(conn, R.id.tv_title));

        // nor can it join a network without a name
        type(conn, R.id.et_device_name, "");
        type(conn, R.id.et_device_password, "homepass1");
        click(conn.findViewById(R.id.btn_next));
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("连接失败：Wi-Fi名称不能为空", toast());
        assertEquals(0, store.devicesOf(a.uid).size());
    }

    /** The address screen as SettingActivity opens it for that purifier. */
    private DevicePositionActivity openAddress(Purifier p) {
        // Carries the same four extras that a row click on the list puts in its HomeActivity
        // intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("device_mac", p.mac).putExtra(AppConfig.DEVICE_ID, p.deviceId)
                .putExtra(AppConfig.ID, p.id).putExtra(AppConfig.DEVICE_NAME_FLAG, p.name);
        // Each step idles so the next screen's views are bound before from() taps them.
        HomeActivity home = open(HomeActivity.class, intent);
        idle();
        SettingActivity settings = from(home, R.id.iv_right, SettingActivity.class);
        idle();
        DevicePositionActivity position = from(settings, R.id.tv_device_position, DevicePositionActivity.class);
        idle();
        return position;
    }

    @Test
    public void addressChecksPickerAndSave() {
        signedIn();
        Purifier p = pair();
        // saved earlier without a district
        p.address = new String[]{"北京市", "北京市", "", "长安街1号", "13800138000"};
        DevicePositionActivity position = openAddress(p);
        waitFor(() -> "13800138000".equals(text(position, R.id.et_phone)));
        // With the district empty, the region line is only province and city joined.
        assertEquals("北京市北京市", text(position, R.id.tv_position));
        assertEquals("长安街1号", text(position, R.id.et_position));

        // Each case gives phone, street and the expected toast; the cases run in this order so
        // each reaches its own check, with 12345 as a phone too short to be valid and the last
        // case failing only on the empty district.
        String[][] cases = {
                {"", "长安街1号", "请输入手机号"},
                {"12345", "长安街1号", "手机号格式输入错误"},
                {"13800138000", "", "请输入设备详细地址"},
                {"13800138000", "长安街1号", "请选择具体区"},
        };
        for (String[] c : cases) {
            type(position, R.id.et_phone, c[0]);
            type(position, R.id.et_position, c[1]);
            click(position.findViewById(R.id.btn_save));
            assertEquals(c[2], toast());
        }
        assertFalse(position.isFinishing());
        // The district is still empty, so none of the failed saves reached the store.
        assertEquals("", p.address[2]);

        // the picker: 浙江省 (its first city 杭州市), then 滨江区
        click(position.findViewById(R.id.ll_position));
        Dialog picker = ShadowDialog.getLatestDialog();
        List<WheelView> wheels = find(picker.getWindow().getDecorView(), WheelView.class, new ArrayList<>());
        // Wheel 0 is province and wheel 2 is district; idling after the province change lets the
        // dependent wheels refill before the district index is picked.
        wheels.get(0).setSelection(3);
        idle();
        wheels.get(2).setSelection(3);
        idle();
        // The confirm button is found by its text among all of the dialog's TextViews.
        for (TextView t : find(picker.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if ("确定".contentEquals(t.getText())) click(t);
        }
        assertEquals("浙江省杭州市滨江区", text(position, R.id.tv_position));
        type(position, R.id.et_position, "文三路2号");
        click(position.findViewById(R.id.btn_save));
        waitFor(position::isFinishing);
        assertEquals("保存成功", toast());
        // The phone is kept unchanged, so a save writes all five parts.
        assertArrayEquals(new String[]{"浙江省", "杭州市", "滨江区", "文三路2号", "13800138000"}, p.address);

        // opened again, the saved address comes back
        DevicePositionActivity again = openAddress(p);
        waitFor(() -> "浙江省杭州市滨江区".equals(text(again, R.id.tv_position)));
        assertEquals("文三路2号", text(again, R.id.et_position));
        assertEquals("13800138000", text(again, R.id.et_phone));
    }

    @Test
    public void addressWithoutContactNumberShows() {
        signedIn();
        Purifier p = pair();
        // The phone part is null, not empty.
        p.address = new String[]{"北京市", "北京市", "东城区", "长安街1号", null};
        DevicePositionActivity position = openAddress(p);
        waitFor(() -> "长安街1号".equals(text(position, R.id.et_position)));
        assertEquals("", text(position, R.id.et_phone));
        // The test requires that a null phone leaves the field empty without the 网络异常 toast.
        assertNotEquals("网络异常", toast());
    }
}
