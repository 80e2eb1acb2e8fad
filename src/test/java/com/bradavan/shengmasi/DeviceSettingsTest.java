/*
 * Drives a paired purifier's settings screens from start to finish. Each test signs an account in
 * and pairs a purifier, then uses openSettings to go through HomeActivity to SettingActivity, and
 * from there opens the filter detail, timer or share screen. The tests change fields on the
 * Purifier object and then wait for the screens, the local Device row or the store to reflect
 * them, so most steps depend on those waits to keep requests and replies in order. The home field
 * holds the last HomeActivity opened, and later settings screens are reached from it.
 */
package com.bradavan.shengmasi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.model.db.Device;
import com.bradavan.shengmasi.ui.activity.DeviceShareActivity;
import com.bradavan.shengmasi.ui.activity.DeviceTimerActivity;
import com.bradavan.shengmasi.ui.activity.HomeActivity;
import com.bradavan.shengmasi.ui.activity.SettingActivity;
import com.bradavan.shengmasi.ui.activity.SieveDetailActivity;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubcloud.Purifier;
import stubcloud.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From HomeActivity's settings button, the settings, filter detail, timer and share screens
 * against the stand-in purifier and cloud.
 */
public class DeviceSettingsTest extends CloudTest {

    private HomeActivity home;

    /** Opens the purifier's HomeActivity as the device list's row does, waits for its state, then its settings. */
    private SettingActivity openSettings(Purifier p) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.bradavan.shengmasi", HomeActivity.class.getName())
                .putExtra("device_mac", p.mac).putExtra(AppConfig.DEVICE_ID, p.deviceId)
                .putExtra(AppConfig.ID, p.id).putExtra(AppConfig.DEVICE_NAME_FLAG, p.name);
        home = open(HomeActivity.class, intent);
        // Waiting until the local Device row carries the purifier's filterUsed shows that the
        // first status report has been stored, so the settings opened next read current values
        // instead of defaults.
        waitFor(() -> String.valueOf(p.filterUsed).equals(Device.getDeviceByMac(p.mac).sieveUsed));
        SettingActivity settings = from(home, R.id.iv_right, SettingActivity.class);
        // idle lets the settings screen's startup work run before the caller inspects it.
        idle();
        return settings;
    }

    private void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    @Test
    public void filterFlagFirmwareAndSterilising() {
        signedIn();
        Purifier p = pair();
        p.filterUsed = 1900; // (2000 - 1900) * 100 / 2000 = 5: shows
        SettingActivity s = openSettings(p);
        // The settings screen is the last controller opened. The flags are only checked after the
        // pause and resume below, so the assertions rely on the screen re-reading the stored state
        // when it resumes.
        ActivityController<? extends Activity> c = screens.get(screens.size() - 1);
        View flag = s.findViewById(R.id.tv_sieve_state_flag);
        assertEquals(View.VISIBLE, flag.getVisibility());
        // 1880 used: 6% left, the next report (HomeActivity asks every 6 s) hides it on return
        p.filterUsed = 1880;
        // Advancing the main looper's clock by 6 s runs HomeActivity's next periodic query at once
        // instead of waiting in real time.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        waitFor(() -> "1880".equals(Device.getDeviceByMac(p.mac).sieveUsed));
        c.pause().resume();
        assertEquals(View.GONE, flag.getVisibility());

        // firmware up to date
        click(s.findViewById(R.id.ll_firmware_update));
        waitForToast("当前固件是最新版");
        // When the firmware is current, the row only shows a toast and raises no confirmation
        // dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // a newer one: the flag shows on return, the row asks, confirming upgrades the purifier
        p.latestFirmware = 2;
        // Raising latestFirmware to 2 and resuming lets the screen notice the newer version. The
        // upgrade must then set the purifier's firmware to exactly that number.
        c.pause().resume();
        waitFor(() -> s.findViewById(R.id.tv_firmware_update_flag).getVisibility() == View.VISIBLE);
        click(s.findViewById(R.id.ll_firmware_update));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("固件升级成功");
        assertEquals(2, p.firmware);

        // sterilising: a second settings screen, not tapped, follows the purifier's 1885 reply too
        SettingActivity s2 = from(home, R.id.iv_right, SettingActivity.class);
        CheckedTextView antivirus = s.findViewById(R.id.antivirus), antivirus2 = s2.findViewById(R.id.antivirus);
        click(antivirus);
        waitFor(() -> p.sterilise && antivirus2.isChecked());
        assertTrue(antivirus.isChecked());
        // Toggling from the second screen reverses the roles, so each screen is shown both to send
        // the change and to follow it.
        click(antivirus2);
        waitFor(() -> !p.sterilise && !antivirus.isChecked());
        assertFalse(antivirus2.isChecked());
    }

    @Test
    public void filterDetailAndReset() {
        signedIn();
        Purifier p = pair();
        p.filterUsed = 500;
        SieveDetailActivity d = from(openSettings(p), R.id.ll_sieve_state, SieveDetailActivity.class);
        assertEquals("75%", text(d, R.id.progress_view));
        assertEquals("已使用500h，净化空气28000m³", text(d, R.id.tv_use_sieve));
        assertEquals(View.GONE, d.findViewById(R.id.tv_hint).getVisibility());

        click(d.findViewById(R.id.btn_reset));
        waitForToast("重置成功");
        assertEquals(0, p.filterUsed);
        assertEquals(2000, p.filterTotal);
        assertEquals("100%", text(d, R.id.progress_view));
        assertEquals("已使用0h，净化空气0m³", text(d, R.id.tv_use_sieve));
    }

    @Test
    public void timerFiveHoursSavedAndOfflineRefused() {
        signedIn();
        Purifier p = pair();
        SettingActivity s = openSettings(p);
        DeviceTimerActivity t = from(s, R.id.tv_timer, DeviceTimerActivity.class);
        ImageView status = t.findViewById(R.id.cb_status);
        click(status);
        assertEquals(R.mipmap.btn_time_on, shadowOf(status.getDrawable()).getCreatedFromResId());
        click(t.findViewById(R.id.runtime_root));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv_age)).setSelection(4); // "05"
        idle();
        click(picker.findViewById(R.id.btn_confirm));
        assertEquals("5小时后关机", text(t, R.id.tv_set_time));
        click(t.findViewById(R.id.tv_right));
        waitFor(() -> p.timerOn && p.timerHours == 5);
        assertTrue(t.isFinishing());

        DeviceTimerActivity again = from(s, R.id.tv_timer, DeviceTimerActivity.class);
        p.setOnline(false);
        idle();
        click(again.findViewById(R.id.tv_right));
        assertEquals("设备不在线", toast());
        assertFalse(again.isFinishing());
    }

    /** The rows of the share screen's list, laid out, by the phone they show. */
    private View deleteOf(Activity share, String phone) {
        // Only rows the RecyclerView has laid out as children are searched. A null result
        // therefore means either no such phone or a row not yet bound, which is why callers wait
        // for a non-null result.
        RecyclerView rv = list(share);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (phone.equals(text(row, R.id.tv_share_phone))) {
                return row.findViewById(R.id.tv_delete);
            }
        }
        return null;
    }

    private int rows(DeviceShareActivity share) {
        // -1 separates a list not yet loaded (no bean) from an empty one, so a wait on a row count
        // cannot pass before the first response arrives.
        return share.getBinderUserBean() == null ? -1 : share.getBinderUserBean().data.size();
    }

    private void share(DeviceShareActivity share, String phone) {
        ((EditText) share.findViewById(R.id.et_phone)).setText(phone);
        click(share.findViewById(R.id.btn_confirm));
    }

    @Test
    public void shareRemoveAndRefuse() {
        Store.Account admin = signedIn();
        Purifier p = pair();
        Store.Account other = newAccount();
        DeviceShareActivity share = from(openSettings(p), R.id.tv_device_share, DeviceShareActivity.class);
        // The admin's own row must appear first, which shows the binder list has loaded before
        // sharing starts.
        waitFor(() -> deleteOf(share, admin.phone) != null);

        // A malformed number is refused locally: its toast is asserted at once without waiting,
        // unlike the refusals that follow.
        share(share, "12345");
        assertEquals("请输入正确格式手机号", toast());
        share(share, store.freshPhone());
        // An unused phone from the store gets past the format check and is refused as
        // unregistered.
        waitForToast("该手机号未注册");
        share(share, other.phone);
        waitForToast("共享成功");
        waitFor(() -> deleteOf(share, other.phone) != null);
        // Sharing must also bind the purifier to the other account in the store, not only add a
        // row to the list.
        assertTrue(store.devicesOf(other.uid).contains(p));

        // the shared user may not remove anyone
        signIn(other);
        // Switching the signed-in account leaves the admin's share screen open, and it is used
        // again below.
        DeviceShareActivity theirs = from(openSettings(p), R.id.tv_device_share, DeviceShareActivity.class);
        // The two rows are the admin and the newly shared user.
        waitFor(() -> rows(theirs) == 2);
        click(deleteOf(theirs, admin.phone));
        assertEquals("您没有该权限", toast());
        // A refused delete raises no confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the admin removes them
        signIn(admin);
        // Back as admin, the original share screen is reused, and the delete only goes out after
        // the confirmation dialog's positive button.
        click(deleteOf(share, other.phone));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("删除成功");
        waitFor(() -> rows(share) == 1);
        // Removal is checked on both sides of the binding: the purifier's user list and the
        // store's devices for that account.
        assertFalse(p.users.contains(other.uid));
        assertFalse(store.devicesOf(other.uid).contains(p));
    }
}
