/*
 * Wi-Fi provisioning screen for a new device: it shows the phone's current SSID, takes the Wi-Fi
 * password and hands both to DeviceManager.startDeviceMatchingNetwork. The library callback saves
 * the device locally and posts a SetWifiEvent through EventBus, and onConnWifiResult handles it on
 * the main thread. Code 0 opens DevicePositionActivity for the new device and closes this screen;
 * anything else switches the layout to its failure state. A network-state broadcast receiver keeps
 * the SSID field current, and matching is stopped either after success or in onDestroy.
 */
package com.bradavan.shengmasi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.db.Device;
import com.bradavan.shengmasi.model.event.SetWifiEvent;
import com.bradavan.shengmasi.ui.widget.LimitInputEditText;
import com.bradavan.shengmasi.utils.Init;
import com.bradavan.shengmasi.utils.Tools;
import com.bradavan.shengmasi.utils.WifiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceConnActivity extends BaseActivity {

    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_conn)
    LinearLayout llConn;
    @BindView(R.id.img_conn_state)
    ImageView imgConnState;
    @BindView(R.id.et_device_name)
    LimitInputEditText etDeviceName;
    @BindView(R.id.et_device_password)
    LimitInputEditText etDevicePassword;
    @BindView(R.id.cb_visiable)
    CheckBox cbVisiable;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.btn_re_conn)
    Button btnReConn;
    /**
     * Tracks whether the password is shown as plain text; it is flipped on every checkbox click
     * and starts false.
     */
    private boolean isPasswordShown;
    private String SSID = "";
    /**
     * Set in onSuccess before the event is posted, because the event carries only a code and a
     * message; onConnWifiResult reads the MAC, device id and data id from it.
     */
    DTConnectedDevice connectedDevice;
    private static final String TAG = "DeviceConnActivity";

    /**
     * Refills the SSID field whenever the Wi-Fi network state changes, so the name follows the
     * phone's current connection; registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                initSsidTv();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_conn);
        unbinder = ButterKnife.bind(this);
        // Registered before any matching can start, so the SetWifiEvent posted from the connect
        // callback already has a subscriber.
        EventBus.getDefault().register(this);
        initView();
        initEvent();
        //wifi广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(netChangeReceiver, intentFilter);
        // Fills the field once at start-up instead of waiting for the first network-state
        // broadcast.
        initSsidTv();
    }

    private void initEvent() {
        cbVisiable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPasswordShown = !isPasswordShown;
                if (isPasswordShown) {
                    // A null transformation shows the raw text; a PasswordTransformationMethod
                    // masks it again.
                    etDevicePassword.setTransformationMethod(null);
                } else {
                    etDevicePassword.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                etDevicePassword.setSelection(etDevicePassword.getText().toString().length());
            }
        });
    }

    private void initView() {
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_back);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon would have empty bounds and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvTitle.setText(R.string.title_device_conn);
    }

    @OnClick({R.id.tv_left, R.id.btn_re_conn, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_re_conn:
                reConnectDevice();
                break;
            case R.id.btn_next:
                connectDevice();
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void connectDevice() {
        // Checks run in order, Wi-Fi connection first and then a non-empty password; the SSID is
        // taken from the text field as it stands.
        if (!Tools.isWifiConnected(this)) {
            Init.showToast(getResources().getString(R.string.wifi_error));
        } else {
            String ssid = etDeviceName.getText().toString();
            String pwdStr = etDevicePassword.getText().toString();
            if (TextUtils.isEmpty(pwdStr)) {
                Init.showToast("请输入连接密码");
            } else {
                // The dialog stays up until onConnWifiResult dismisses it, for success and failure
                // alike.
                loadingDialog.show();
                DeviceManager.startDeviceMatchingNetwork(this, 2, AppConfig.DEVICE_TYPE, AppConfig.DEVICE_NAME, ssid, pwdStr,
                        new DTIDeviceConnectCallback() {
                            @Override
                            public void onSuccess(DTConnectedDevice dtConnectedDevice) {
                                connectedDevice = dtConnectedDevice;
                                SetWifiEvent bean = new SetWifiEvent(0, "连接成功");
                                saveDeviceInfo(dtConnectedDevice);
                                // The device is saved before the event is posted. Posting through
                                // EventBus moves the result handling to the main thread, whatever
                                // thread the library calls back on.
                                EventBus.getDefault().post(bean);
                            }

                            @Override
                            public void onFail(int errorCode, String message) {
                                SetWifiEvent bean = new SetWifiEvent(1, message);
                                EventBus.getDefault().post(bean);
                            }
                        });
            }
        }
    }

    private void saveDeviceInfo(DTConnectedDevice dtConnectedDevice) {
        // Looks up an existing row by MAC so that provisioning a known device again updates it
        // instead of adding a duplicate; the owning user is set to the current AppConfig.UID.
        Device device = Device.getDeviceByMac(dtConnectedDevice.getMac());
        if (device == null) {
            device = new Device();
        }
        device.uid = AppConfig.UID;
        device.mac = dtConnectedDevice.getMac();
        device.type = dtConnectedDevice.getType();
        device.dataId = dtConnectedDevice.getDataId();
        device.moduleIp = dtConnectedDevice.getModuleIp();
        device.deviceId = dtConnectedDevice.getDeviceId();
        device.save();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnWifiResult(SetWifiEvent setWifiEvent) {
        loadingDialog.dismiss();
        // Only result code 0 counts as success; the failure path posts 1.
        if (setWifiEvent.resultCode == 0) {
            Intent intent = new Intent(this, DevicePositionActivity.class);
            // These are the extras DevicePositionActivity reads in onCreate: POSITION_INIT marks
            // first setup, and the MAC, device id and data id identify the device whose address it
            // loads and saves.
            intent.putExtra(AppConfig.POSITION_TYPE, AppConfig.POSITION_INIT);
            intent.putExtra("device_mac", connectedDevice.getMac());
            intent.putExtra(AppConfig.DEVICE_ID ,connectedDevice.getDeviceId());
            intent.putExtra(AppConfig.ID ,connectedDevice.getDataId());
            startActivity(intent);
            // Matching is stopped here on success; otherwise it is stopped when the screen is
            // destroyed.
            DeviceManager.stopDeviceMatchingNetwork();
            finish();
        } else {
            connectFailed();
        }
        // Shown for both outcomes: the fixed success text, or the library's failure message.
        Init.showToast(setWifiEvent.message);
    }

    /**
     * Hides the input block and shows the failed icon and retry button. reConnectDevice undoes
     * exactly these four changes, after which the user starts matching again with the next button.
     */
    private void connectFailed() {
        llConn.setVisibility(View.GONE);
        imgConnState.setImageResource(R.mipmap.icon_network_not);
        btnReConn.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_conn_failed);
    }

    private void reConnectDevice() {
        llConn.setVisibility(View.VISIBLE);
        imgConnState.setImageResource(R.mipmap.icon_network);
        btnReConn.setVisibility(View.GONE);
        tvTitle.setText(R.string.title_device_conn);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(netChangeReceiver);
        // Stops matching if the screen is left before success; after success it was already
        // stopped in onConnWifiResult and is called again here.
        DeviceManager.stopDeviceMatchingNetwork();
    }

    private void initSsidTv() {
        String ssid = WifiUtils.getWifiSSID(this);
        // With no SSID available, the field shows a prompt to connect to Wi-Fi instead.
        if (TextUtils.isEmpty(ssid)) {
            etDeviceName.setText("请先连接wifi");
        } else {
            etDeviceName.setText(ssid);
        }
    }
}
