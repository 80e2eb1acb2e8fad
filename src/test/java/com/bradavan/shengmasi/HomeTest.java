/*
 * Checks HomeActivity against a paired purifier. openHome sets the purifier's pattern, PM2.5 and
 * filter use, opens the list on MainActivity, taps its only row and builds HomeActivity from the
 * intent that tap started. Tests then click the power and mode buttons and wait until the
 * purifier's fields and the screen agree, reading the screen's state from colours and visibilities
 * through assertShows and assertClosed. A registered message callback lets the refusal test prove
 * that refused buttons draw no reply.
 */
package com.bradavan.shengmasi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.shengmasi.model.db.Device;
import com.bradavan.shengmasi.ui.activity.HomeActivity;
import com.bradavan.shengmasi.ui.activity.MainActivity;
import com.bradavan.shengmasi.ui.view.ModeSwitchDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubcloud.Purifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HomeActivity, opened from the device list's row, drives the stand-in purifier.
 */
public class HomeTest extends CloudTest {

    private HomeActivity home;

    /** A new signed-in account with a new purifier (address in 深圳市), opened from MainActivity's row. */
    private Purifier openHome(int pattern, int pm25, int filterUsed) {
        signedIn();
        Purifier p = pair();
        p.name = "客厅";
        p.address = new String[]{"广东省", "深圳市", "南山区", "科技园1号", "13800000000"};
        p.pattern = pattern;
        p.pm25 = pm25;
        p.filterUsed = filterUsed;
        MainActivity main = openMain();
        // The list must hold exactly one row before the tap, so the started intent is the one for
        // this purifier.
        waitFor(() -> list(main).getChildCount() == 1);
        click(list(main).getChildAt(0).findViewById(R.id.ll_item));
        home = open(HomeActivity.class, shadowOf(main).getNextStartedActivity());
        // Waiting until both the outdoor value 32 and the indoor pm25 text are displayed means
        // both readings have arrived before any assertion.
        waitFor(() -> "32".equals(text(home, R.id.tv_pm_out))
                && String.valueOf(pm25).equals(text(home, R.id.tv_pm25_hint)));
        assertEquals("客厅", text(home, R.id.tv_title));
        return p;
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private int color(int colorRes) {
        return home.getResources().getColor(colorRes);
    }

    /** Background and the highlighted button tell the pattern: 1 auto, 2 sleep, 3 manual. */
    private void assertShows(int background, int selected) {
        // Besides the background, this checks the open-state block and the switch's text colour,
        // and that only the selected mode button carries the selected colour. For example, pattern
        // 2 gives main_bg_night with only tv_sleep highlighted.
        assertEquals(color(background), ((ColorDrawable) view(R.id.mSVBackgroud).getBackground()).getColor());
        assertEquals(View.VISIBLE, view(R.id.ll_open_state).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.tv_close_state).getVisibility());
        assertEquals(color(R.color.bottom_black), ((TextView) view(R.id.tv_switch)).getCurrentTextColor());
        for (int id : new int[]{R.id.tv_auto, R.id.tv_sleep, R.id.tv_manual}) {
            assertEquals(color(id == selected ? R.color.bottom_sel : R.color.bottom_nor),
                    ((TextView) view(id)).getCurrentTextColor());
        }
    }

    private void assertClosed() {
        // The closed state shows main_bg_close and swaps which of the two state views is visible.
        assertEquals(color(R.color.main_bg_close), ((ColorDrawable) view(R.id.mSVBackgroud).getBackground()).getColor());
        assertEquals(View.INVISIBLE, view(R.id.ll_open_state).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_close_state).getVisibility());
    }

    @Test
    public void readingsAndOutdoorPm25Show() {
        openHome(1, 120, 1900);
        // A pm25 of 120 gives the poor-air hint, while the next test's 28 gives the excellent one.
        assertEquals("空气差", text(home, R.id.tv_air_hint));
        assertEquals("3", text(home, R.id.tv_hcho));
        assertEquals("45%", text(home, R.id.tv_moisture));
        assertEquals("25℃", text(home, R.id.tv_temp));
        // (2000 - 1900) * 100 / 2000 = 5: the filter warning shows
        assertEquals(View.VISIBLE, view(R.id.tv_sieve_warn).getVisibility());
        assertShows(R.color.main_bg_open, R.id.tv_auto);
    }

    @Test
    public void powerSleepAutoAndManualReachThePurifier() {
        // Pattern 0 opens the purifier switched off. 120 hours used leaves (2000 - 120) * 100 /
        // 2000 = 94, so no filter warning shows.
        final Purifier p = openHome(0, 28, 120);
        assertEquals("空气优", text(home, R.id.tv_air_hint));
        assertEquals(View.INVISIBLE, view(R.id.tv_sieve_warn).getVisibility());
        assertClosed();

        // The switch turns the purifier on into pattern 1, which shows as auto.
        click(view(R.id.tv_switch));
        waitFor(() -> p.pattern == 1 && view(R.id.ll_open_state).getVisibility() == View.VISIBLE);
        assertShows(R.color.main_bg_open, R.id.tv_auto);

        click(view(R.id.tv_sleep));
        waitFor(() -> p.pattern == 2);
        assertShows(R.color.main_bg_night, R.id.tv_sleep);

        click(view(R.id.tv_auto));
        waitFor(() -> p.pattern == 1);
        assertShows(R.color.main_bg_open, R.id.tv_auto);

        click(view(R.id.tv_manual));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ModeSwitchDialog && dialog.isShowing());
        // the purifier's fan 3 shows as normal
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_stall_normal)).isChecked());
        // Choosing strong and confirming sends manual pattern 3 with fan 8, and the local Device
        // row keeps both as strings.
        click(dialog.findViewById(R.id.rb_stall_strong));
        click(dialog.findViewById(R.id.btn_confirm));
        assertFalse(dialog.isShowing());
        waitFor(() -> p.pattern == 3 && p.fan == 8);
        assertShows(R.color.main_bg_open, R.id.tv_manual);
        Device row = Device.getDeviceByMac(p.mac);
        assertEquals("3", row.devicePattern);
        assertEquals("8", row.windSpeedGrars);
        // the outdoor reading survives the purifier's reports
        assertEquals("32", text(home, R.id.tv_pm_out));

        // the dialog opens again on the stored fan
        click(view(R.id.tv_manual));
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog is built on each press, so its checked button comes from the stored fan and
        // not from the old dialog's state.
        assertNotSame(dialog, again);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_stall_strong)).isChecked());
        click(again.findViewById(R.id.btn_cancel));
        assertFalse(again.isShowing());

        click(view(R.id.tv_switch));
        waitFor(() -> p.pattern == 0 && view(R.id.tv_close_state).getVisibility() == View.VISIBLE);
        assertClosed();
        // Switching off must also reach the stored row as pattern "0".
        assertEquals("0", Device.getDeviceByMac(p.mac).devicePattern);
    }

    @Test
    public void refusalsWhileOffOrOfflineAndOfflineReturnsToList() {
        final Purifier p = openHome(0, 28, 120);
        final List<String> replies = new ArrayList<>();
        // Every message type delivered through DeviceManager is recorded, so an empty list shows
        // that no request drew a reply.
        DeviceManager.registerDeviceMessageCallback(new DTIDeviceMessageCallback() {
            @Override
            public void onMessageReceive(String mac, String type, byte[] body) {
                replies.add(type);
            }
        });

        // switched off: the mode buttons send nothing, so the purifier answers nothing
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int id : new int[]{R.id.tv_sleep, R.id.tv_auto, R.id.tv_manual}) {
            // Resetting the toasts before each click makes toast() report only what that click
            // produced.
            ShadowToast.reset();
            click(view(id));
            assertEquals("请先开启设备", toast());
        }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(new ArrayList<String>(), replies);
        assertEquals(0, p.pattern);

        // offline: every button is refused; the offline notice sends the user back to the list
        p.setOnline(false);
        boolean first = true;
        for (int id : new int[]{R.id.tv_switch, R.id.tv_sleep, R.id.tv_auto, R.id.tv_manual}) {
            ShadowToast.reset();
            // performClick is called directly and idle runs only after the refusal is read, so the
            // refusal toast is checked before the offline notice that follows on the looper.
            view(id).performClick();
            assertEquals("设备不在线", toast());
            idle();
            // Only the first pass checks the offline notice, which starts MainActivity with
            // FLAG_ACTIVITY_CLEAR_TASK to return to the list. Later buttons are still refused.
            if (first) {
                assertEquals("设备离线", toast());
                Intent back = shadowOf(home).getNextStartedActivity();
                assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
                assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
                first = false;
            }
        }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(new ArrayList<String>(), replies);
        assertEquals(0, p.pattern);
    }
}
