/*
 * Sets an on/off flag and a duration for the device whose MAC comes from the Intent, and sends
 * both to it through DeviceManager. onCreate registers the activity for device messages and
 * onDestroy unregisters it. Tapping the row opens TimerPickerDialog, and the chosen zero-based
 * wheel position becomes setTime plus one. Tapping the switch toggles isOpen. Save first checks
 * that the device is online, then sends a hex payload with message type "1086". The screen closes
 * when the send reports success or when a "1886" message from the same device carries 1 in its
 * first byte.
 */
package com.bradavan.shengmasi.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.ui.view.TimerPickerDialog;
import com.bradavan.shengmasi.utils.Init;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备定时
 */
public class DeviceTimerActivity extends BaseActivity implements DTIDeviceMessageCallback {
    private static final String TAG = "DeviceTimerActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.cb_status)
    ImageView cbStatus;
    @BindView(R.id.tv_set_time)
    TextView tvSetTime;
    @BindView(R.id.runtime_root)
    View runtimeRoot;

    /**
     * Selected duration; it is at least 1 because it is only ever set to a wheel position plus
     * one.
     */
    int setTime = 1;
    boolean isOpen = false;
    /**
     * MAC from the "device_mac" extra; it is used for the online check, for sending and for
     * filtering incoming messages.
     */
    String mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_timer_new);
        mac = getIntent().getStringExtra("device_mac");
        unbinder = ButterKnife.bind(this);
        initView();
        // Registered after the views are bound because onMessageReceive can finish the screen or
        // show toasts.
        DeviceManager.registerDeviceMessageCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.unregisterDeviceMessageCallback(this);
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        //back
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        //title
        tvTitle.setText(R.string.title_device_timer);
        //save
        tvRight.setText(R.string.save);
        tvRight.setVisibility(View.VISIBLE);
    }

    public boolean isDeviceConnection() {
        DTDeviceState devicesState = DeviceManager.getDevicesState(mac);
        return devicesState.isOnline();
    }

    @OnClick({R.id.tv_left, R.id.tv_right, R.id.cb_status, R.id.runtime_root})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cb_status:
                //switch
                if (isOpen) {
                    isOpen = false;
                    cbStatus.setImageResource(R.mipmap.btn_time_off);
                } else {
                    isOpen = true;
                    cbStatus.setImageResource(R.mipmap.btn_time_on);
                }
                break;
            case R.id.runtime_root:
                setTimeClick();//点击设置时间
                break;
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                saveTimer();//保存时间设置
                break;
        }
    }

    /**
     * 保存时间
     */
    private void saveTimer() {
        if (!isDeviceConnection()) {
            Init.showToast("设备不在线");
            return;
        }

        // The payload is four status characters followed by four time characters.
        String statusActionFormat = "0000";

        if (isOpen) {//状态字符
            statusActionFormat = "0101";
        }
        // setTime is written as two lowercase hex digits and padded with "00": setTime 12 gives
        // "0c00", or "000c" when AppConfig.isForTestPerson is set, so with the switch on the body
        // becomes "01010c00".
        String time = String.format("%02x", setTime) + "00";
        if (AppConfig.isForTestPerson) {
            time = "00" + String.format("%02x", setTime);
        }
        // Success closes the screen; failure logs the code and message and toasts a save failure,
        // leaving the screen open so the user can retry.
        DeviceManager.sendMessage(mac, "1086", statusActionFormat + time, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                finish();
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.d(TAG, "onFail: -----" + i + "-----" + s + "-----" + o.toString());
                loadingDialog.dismiss();
                Init.showToast("保存失败");
            }
        });
    }

    @Override
    public void onMessageReceive(String deviceMac, String msgType, byte[] msgBody) {
        Log.d(TAG, "onMessageReceive() called with: s = [" + deviceMac + "], s1 = [" + msgType + "], bytes = [" + msgBody + "]");
        //判断设备是否是同一个
        if (mac.equalsIgnoreCase(deviceMac)) {
            if ("1886".equals(msgType)) {
                try {
                    // A first byte of 1 closes the screen and any other value toasts a failure; an
                    // empty or null body throws on the index access and is caught below.
                    if (msgBody[0] == 1) {
                        finish();
                    } else {
                        Init.showToast("保存失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //设置时间
    private void setTimeClick() {
        TimerPickerDialog dialog = new TimerPickerDialog(this);
        // The wheel is zero-based while setTime starts at 1, hence the shift in both directions:
        // setTime 3 opens the wheel at position 2, and picking position 4 stores 5.
        dialog.setWheelPosition(setTime - 1);
        dialog.setOnConfirmListener(new TimerPickerDialog.OnConfirmListener() {
            @Override
            public void onConfimListener(int wheelPosition) {
                int realTime = wheelPosition + 1;
                // The label is rewritten only when the picked value differs from the current one.
                if (setTime != realTime) {
                    setTime = realTime;
                    tvSetTime.setText(getString(R.string.set_time_format, setTime));
                }
            }
        });
        dialog.show();
    }
}
