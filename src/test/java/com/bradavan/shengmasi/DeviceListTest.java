/*
 * Checks MainActivity's device list with purifiers seeded by pair(): row states, pull to refresh,
 * opening a row, the swipe menu's rename and unbind, the push id upload, and sign-out on a stale
 * token. Rows are driven by synthetic MotionEvents sent straight to the row view, with the main
 * looper's clock advanced so the menu's scroll can settle. row() and list() lay the screen out at
 * 1080×1920 on each call, so indexes are positions on screen after the latest adapter change.
 * Dialogs are reached through the Robolectric shadows' latest dialog.
 */
package com.bradavan.shengmasi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.ui.activity.HomeActivity;
import com.bradavan.shengmasi.ui.activity.LoginActivity;
import com.bradavan.shengmasi.ui.activity.MainActivity;
import com.bradavan.shengmasi.ui.view.ConfirmDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import stubcloud.Purifier;
import stubcloud.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's device list, its rows' swipe menu, the push id and a stale token.
 */
public class DeviceListTest extends CloudTest {

    /**
     * Set by each test through openMain(); row() reads it, so it must be set before any row is
     * read.
     */
    private MainActivity main;

    private ViewGroup row(int i) {
        // getChildAt returns an attached child, so i is a position among the laid-out views, not
        // an adapter position.
        return (ViewGroup) list(main).getChildAt(i);
    }

    private void touch(View row, int action, float x) {
        // Down and event time are the same; y is fixed at 30 px and meta state is 0. The event
        // goes to the row itself, past the RecyclerView's own touch handling, and is recycled
        // because obtain draws from a pool.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 30, 0);
        row.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the row left by 400 px, then lets the menu settle. */
    private void swipeLeft(View row) {
        touch(row, MotionEvent.ACTION_DOWN, 900);
        // From 900 down to 500 in steps of 50: one down, 8 moves and an up at 500, 400 px in all.
        for (float x = 850; x >= 500; x -= 50) touch(row, MotionEvent.ACTION_MOVE, x);
        touch(row, MotionEvent.ACTION_UP, 500);
        // Advances the main looper clock by 500 ms so the menu's settle scroll runs to its end.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * A fully open menu scrolls the row by exactly the two buttons' widths together.
     */
    private int menuWidth(View row) {
        return row.findViewById(R.id.tv_reset_name).getWidth() + row.findViewById(R.id.tv_delete_device).getWidth();
    }

    @Test
    public void listShowsStatesRefreshesAndOpensOnlineRows() {
        signedIn();
        Purifier online = pair();
        online.name = "客厅";
        Purifier offline = pair();
        offline.name = "卧室";
        // Set before openMain so the first load already reports it as offline.
        offline.setOnline(false);
        main = openMain();
        waitFor(() -> list(main).getChildCount() == 2);
        assertEquals("客厅", text(row(0), R.id.tv_device_name));
        assertEquals("在线", text(row(0), R.id.tv_device_state));
        // The flag's enabled state follows online or offline.
        assertTrue(row(0).findViewById(R.id.tv_device_flag).isEnabled());
        assertEquals("卧室", text(row(1), R.id.tv_device_name));
        assertEquals("离线", text(row(1), R.id.tv_device_state));
        assertFalse(row(1).findViewById(R.id.tv_device_flag).isEnabled());

        // pull to refresh shows a device paired meanwhile and ends the spinner
        pair().name = "书房";
        // The RecyclerView's parent is the SwipeRefreshLayout; setting it refreshing and calling
        // onRefresh directly stands in for a pull, and isRefreshing going false shows the load
        // ended the spinner.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list(main).getParent();
        refresh.setRefreshing(true);
        main.onRefresh();
        waitFor(() -> list(main).getChildCount() == 3);
        // The device paired last shows as the third row, after the two earlier ones.
        assertEquals("书房", text(row(2), R.id.tv_device_name));
        assertFalse(refresh.isRefreshing());

        click(row(1).findViewById(R.id.ll_item));
        assertEquals("设备不在线", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(row(0).findViewById(R.id.ll_item));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(online.mac, home.getStringExtra("device_mac"));
        assertEquals(online.deviceId, home.getStringExtra(AppConfig.DEVICE_ID));
        assertEquals(online.id, home.getStringExtra(AppConfig.ID));
        assertEquals("客厅", home.getStringExtra(AppConfig.DEVICE_NAME_FLAG));
    }

    @Test
    public void swipeMenuRenamesAndUnbinds() {
        signedIn();
        Purifier p = pair();
        Purifier kept = pair();
        kept.name = "卧室";
        main = openMain();
        waitFor(() -> list(main).getChildCount() == 2);
        // The row is captured once and reused; the test relies on the same view staying bound to
        // the same purifier through the renames.
        ViewGroup row = row(0);

        // dragging left reveals the menu; a tap on the content closes it and opens nothing
        swipeLeft(row);
        assertTrue(menuWidth(row) > 0);
        assertEquals(menuWidth(row), row.getScrollX());
        // A tap at x=100 lands on the row's content and must close the open menu without opening
        // the device.
        touch(row, MotionEvent.ACTION_DOWN, 100);
        touch(row, MotionEvent.ACTION_UP, 100);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0, row.getScrollX());
        assertNull(shadowOf(main).getNextStartedActivity());

        // cancelling the rename dialog closes the menu and keeps the name
        swipeLeft(row);
        click(row.findViewById(R.id.tv_reset_name));
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.et_content);
        // p's name was never set, so the field starts with the default device name.
        assertEquals(AppConfig.DEVICE_NAME, field.getText().toString());
        click(dialog.findViewById(R.id.btn_cancel));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
        assertEquals(0, row.getScrollX());
        assertEquals(AppConfig.DEVICE_NAME, text(row, R.id.tv_device_name));

        swipeLeft(row);
        // The dialog and field from the first open are reused, so the row is expected to show the
        // same ConfirmDialog instance again.
        click(row.findViewById(R.id.tv_reset_name));
        field.setText("客厅净化器");
        click(dialog.findViewById(R.id.btn_confirm));
        // The rename goes through the cloud, so the test polls the row text before checking the
        // stored name.
        waitFor(() -> "客厅净化器".equals(text(row, R.id.tv_device_name)));
        assertEquals("客厅净化器", p.name);
        assertEquals("修改成功", toast());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0, row.getScrollX());

        // unbinding asks first: cancel keeps the device, confirm removes it
        swipeLeft(row);
        click(row.findViewById(R.id.tv_delete_device));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNotNull(store.purifier(p.mac));
        click(row.findViewById(R.id.tv_delete_device));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // After unbinding, one row is left, and row(0) is now the kept purifier.
        waitFor(() -> list(main).getChildCount() == 1);
        assertNull(store.purifier(p.mac));
        assertEquals("卧室", text(row(0), R.id.tv_device_name));
    }

    @Test
    public void uploadsPushIdAndStaleTokenSignsOut() {
        Store.Account me = signedIn();
        main = openMain();
        // Uploading happens in the background, so the test polls until the stub account's regId
        // equals the SDK's registration id.
        String regId = JPushInterface.getRegistrationID(main);
        waitFor(() -> regId.equals(me.regId));

        // a sign-in elsewhere makes this token stale: back on the list, the user is sent to sign in
        store.newToken(me);
        // The last screen kept is MainActivity, opened after Splash by openMain; resuming it runs
        // the check that finds the stale token.
        screens.get(screens.size() - 1).pause().resume();
        waitFor(() -> App.getInstance().getCurrentUser() == null);
        assertEquals("token失效", toast());
        assertNull(User.getCurrentUser());
        // The sign-in start is recorded on the application, not on main, and its flags must be
        // exactly NEW_TASK and CLEAR_TASK, so earlier screens are dropped.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }
}
