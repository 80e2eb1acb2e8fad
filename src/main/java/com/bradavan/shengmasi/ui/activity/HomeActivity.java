/*
 * Shows live readings and mode controls for one air device, identified by the MAC in the starting
 * Intent, and sends control messages to it through DeviceManager. Raw device messages reach
 * onMessageReceive, which hands them to the DeviceInfo, TimerInfo and DeviceOpenCloseState
 * parsers. DeviceBean events on EventBus reach onRefreshUi, which redraws the screen and copies
 * the values into the stored Device row. A confirmed ModeSwitchEvent updates that row and the
 * button highlight. currentDevicePattern holds the last drawn mode (0 closed, 1 auto, 2 sleep, 3
 * manual, going by which button each branch highlights) and gates the mode buttons. A network
 * chain looks up the device's city and then its outdoor PM2.5.
 */
package com.bradavan.shengmasi.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.bean.DeviceAddressBean;
import com.bradavan.shengmasi.model.bean.DeviceBean;
import com.bradavan.shengmasi.model.bean.DeviceInfo;
import com.bradavan.shengmasi.model.bean.DeviceOpenCloseState;
import com.bradavan.shengmasi.model.bean.TimerInfo;
import com.bradavan.shengmasi.model.bean.WeatherBean;
import com.bradavan.shengmasi.model.db.Device;
import com.bradavan.shengmasi.model.event.ModeSwitchEvent;
import com.bradavan.shengmasi.model.net.Params;
import com.bradavan.shengmasi.model.net.RetrofitHelper;
import com.bradavan.shengmasi.ui.view.ModeSwitchDialog;
import com.bradavan.shengmasi.utils.ActivityUtil;
import com.bradavan.shengmasi.utils.Init;
import com.bradavan.shengmasi.utils.Tools;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Both callback interfaces are registered in onCreate and unregistered in onDestroy, so device
 * events only reach this screen while it exists.
 */
public class HomeActivity extends BaseActivity implements DTIDeviceStateCallback, DTIDeviceMessageCallback {


    private static final String TAG = "HomeActivity";
    @BindView(R.id.tv_hcho)
    TextView tvHcho;
    @BindView(R.id.tv_moisture)
    TextView tvMoisture;
    @BindView(R.id.tv_temp)
    TextView tvTemp;
    @BindView(R.id.tv_pm25_hint)
    TextView tvPm25Hint;
    @BindView(R.id.tv_pm_out)
    TextView tvPmOut;
    @BindView(R.id.tv_hint_hcho)
    TextView tvHintHcho;
    @BindView(R.id.tv_round)
    TextView tvRound;
    @BindView(R.id.tv_switch)
    TextView tvSwitch;
    @BindView(R.id.tv_sleep)
    TextView tvSleep;
    @BindView(R.id.tv_auto)
    TextView tvAuto;
    @BindView(R.id.tv_manual)
    TextView tvManual;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.mSVBackgroud)
    LinearLayout mSVBackgroud;
    @BindView(R.id.ll_open_state)
    LinearLayout llOpenState;
    @BindView(R.id.tv_close_state)
    TextView tvCloseState;
    @BindView(R.id.tv_sieve_warn)
    TextView tvSieveWarn;
    @BindView(R.id.tv_air_hint)
    TextView tvAirHint;
    @BindView(R.id.tv_right)
    TextView tvRight;
    /**
     * Backend device key, used only to request the device's address and forwarded to
     * SettingActivity.
     */
    private String deviceId;
    /**
     * Read from the Intent and only forwarded to SettingActivity.
     */
    private String id;
    /**
     * Keys every DeviceManager call (online check, send) and the stored Device row.
     */
    private String mac;
    private String deviceName;
    /**
     * A new dialog is built on each manual-mode tap; the field keeps the latest one so refreshAuto
     * and onStop can reach it while it is showing.
     */
    private ModeSwitchDialog switchDialog;

    //设备是否处于开启状态(未开启、睡眠、自动、手动)
    private int currentDevicePattern = 0;
    /**
     * While false, each WHAT_HANDLER_INIT message reruns initDeviceInfo, which queues the next
     * one, so the status query repeats every 6 seconds until onDestroy removes the pending
     * message.
     */
    private boolean isInit = false;

    /**
     * Holds the activity weakly so delayed messages still queued after the screen closes neither
     * keep it in memory nor touch its views.
     */
    private static class MyHandler extends Handler {
        WeakReference<HomeActivity> parentActivity;

        public MyHandler(HomeActivity activity) {
            parentActivity = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeActivity activity = parentActivity.get();
            // Messages that arrive after the activity is collected or finishing are dropped.
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case WHAT_HANDLER_INIT:
                        if (!activity.isInit){
                            activity.initDeviceInfo();
                        }
                        break;
                    case WHAT_DIALOG_TIME_OUT:
                        // Fires 3 seconds after createDialogTimeout and hides the loading dialog
                        // if no send callback or mode event has hidden it first.
                        activity.loadingDialog.dismiss();
                        break;
                }

            }
        }
    }

    /**
     * Created in the field initializer, so it exists before onCreate calls initDeviceInfo.
     */
    private MyHandler handler = new MyHandler(this);
    public static final int WHAT_HANDLER_INIT = 1;
    public static final int WHAT_DIALOG_TIME_OUT = 2;

    /**
     * Sends the status query (type 1001, body 00) through the silent sender, refreshes the outdoor
     * PM2.5 chain, and then queues itself to run again 6 seconds later through the handler.
     */
    private void initDeviceInfo() {
        //发送获取设备信息的指令
        sendInitMessage("1001", "00");

        requestDeviceAddress();

        handler.sendEmptyMessageDelayed(WHAT_HANDLER_INIT, 6000);

    }

    /**
     * Stored row for this MAC. onCreate guarantees it is non-null; saveDeviceInfo and
     * onModeSwitchResult write it, and the manual dialog and refreshAuto read its stall.
     */
    Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this);
        isInit = false;
        mac = getIntent().getStringExtra("device_mac");
        deviceId = getIntent().getStringExtra(AppConfig.DEVICE_ID);
        id = getIntent().getStringExtra(AppConfig.ID);
        deviceName = getIntent().getStringExtra(AppConfig.DEVICE_NAME_FLAG);
        // If no row exists for this MAC, one is created and saved, so later code can use device
        // without a null check.
        device = Device.getDeviceByMac(mac);
        if (device == null) {
            device = new Device();
            device.mac = mac;
            device.save();
        }
        // Runs before the callbacks are registered, so operatingAnim exists before any message can
        // trigger refreshPatternUi.
        initView();
        //注册设备状态变化以及设备上报消息回调接口
        DeviceManager.registerDeviceStateCallback(this);
        DeviceManager.registerDeviceMessageCallback(this);
        initDeviceInfo();
    }

    private void initView() {
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_home_back);
        // setCompoundDrawables draws a drawable at the bounds it already has, so they are set here
        // to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvTitle.setText(deviceName);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        ivRight.setImageResource(R.drawable.select_nav_set);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        // The listener keeps isAnimationStart current, so refreshPatternUi does not restart a
        // rotation that is already running.
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimationStart = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimationStart = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                isAnimationStart = true;
            }
        });
    }

    Animation operatingAnim;

    @OnClick({R.id.tv_switch, R.id.tv_auto, R.id.tv_sleep, R.id.tv_manual, R.id.tv_left,R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_switch:
                if (!isDeviceConnection()) {
                    Init.showToast("设备不在线");
                    return;
                }
                // The power button toggles: with the drawn mode 0 it sends type 1083 with body 01,
                // otherwise body 00.
                if (currentDevicePattern == 0) {
                    sendMessage("1083", "01");
                } else {
                    sendMessage("1083", "00");
                }
                loadingDialog.show();
                // Only the power button queues the 3 second timeout; the mode buttons rely on the
                // send callback to hide the dialog.
                createDialogTimeout();
                break;
            case R.id.tv_auto:
                if (!isDeviceConnection()) {
                    Init.showToast("设备不在线");
                    return;
                }
                // Auto, sleep and manual are refused while the drawn mode is 0, so they need the
                // device on first.
                if (currentDevicePattern == 0) {
                    Init.showInfo("请先开启设备");
                    return;
                }
                sendMessage("1080", "01");
                loadingDialog.show();
                break;
            case R.id.tv_sleep:
                if (!isDeviceConnection()) {
                    Init.showToast("设备不在线");
                    return;
                }
                if (currentDevicePattern == 0) {
                    Init.showInfo("请先开启设备");
                    return;
                }
                sendMessage("1080", "02");
                loadingDialog.show();
                break;
            case R.id.tv_manual:
                if (!isDeviceConnection()) {
                    Init.showToast("设备不在线");
                    return;
                }
                if (currentDevicePattern == 0) {
                    Init.showInfo("请先开启设备");
                    return;
                }
                // Manual mode opens the stall dialog; on confirm it sends type 1080 with body 03
                // and then type 1081 with "0" plus the stall, so stall 2 gives body 02.
                switchDialog = new ModeSwitchDialog(this);
                switchDialog.setOnConfirmListener(new ModeSwitchDialog.OnConfirmListener() {
                    @Override
                    public void onConfimListener(int stall) {

                        // The online check is repeated because the device may have dropped while
                        // the dialog was open.
                        if (!isDeviceConnection()) {
                            Init.showToast("设备不在线");
                            return;
                        }

                        loadingDialog.show();

                        sendMessage("1080", "03");

                        sendMessage("1081", "0" + stall);
                    }
                });
                // Preselects the stored stall when there is one; the stored value is parsed as a
                // decimal integer.
                if (!TextUtils.isEmpty(device.windSpeedGrars)) {
                    int stall = Integer.parseInt(device.windSpeedGrars);
                    switchDialog.setStall(stall);
                }
                switchDialog.show();
                break;
            case R.id.tv_left:
                finish();
                break;
            case R.id.iv_right:

                // Settings receives the same three identifiers this screen was started with.
                Intent intent=new Intent(this,SettingActivity.class);
                intent.putExtra(AppConfig.DEVICE_ID,deviceId);
                intent.putExtra("device_mac",mac);
                intent.putExtra(AppConfig.ID,id);
                startActivity(intent);
                break;
        }
    }

    /**
     * 设备是否在线
     */
    public boolean isDeviceConnection() {
        // Asks DeviceManager for the current state on every call rather than caching it, since
        // every send checks it first.
        DTDeviceState devicesState = DeviceManager.getDevicesState(mac);
        return devicesState.isOnline();
    }

    /**
     * Stops the rotation and closes a showing stall dialog when the screen is hidden; onResume
     * redraws from the stored row and starts the rotation again if the mode is on.
     */
    @Override
    protected void onStop() {
        super.onStop();
        tvRound.clearAnimation();
        if (switchDialog != null && switchDialog.isShowing()) {
            switchDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.unregisterDeviceStateCallback(this);
        DeviceManager.unregisterDeviceMessageCallback(this);
        EventBus.getDefault().unregister(this);
        // Ends the repeating status query; MyHandler drops any other message still queued once the
        // activity is finishing.
        handler.removeMessages(WHAT_HANDLER_INIT);
    }

    @Override
    public void onDeviceOnlineNotice(DTDeviceState dtDeviceState) {
        Log.d(TAG, "onDeviceOnlineNotice: ------");
    }

    /**
     * Going offline shows a toast and sends the user back through ActivityUtil.backMain.
     */
    @Override
    public void onDeviceOfflineNotice(DTDeviceState dtDeviceState) {
        Log.d(TAG, "onDeviceOfflineNotice: ------");
        Init.showToast("设备离线");
        ActivityUtil.backMain();
    }

    /**
     * @param mac     设备的 mac 地址
     * @param msgType 设备上报的消息类型
     * @param msgBody 设备上报的消息 body 数据
     */
    @Override
    public void onMessageReceive(String mac, String msgType, byte[] msgBody) {
        // The body bytes become a hex string, and the same type and hex string are passed to all
        // three parsers in turn.
        final String data = Tools.bytesToHexString(msgBody);
        Log.d(TAG, "onMessageReceive: -----" + mac + "-------" + msgType + "--------" + data);
        DeviceInfo.getInstance().parseCommand(msgType,data);
        TimerInfo.getInstance().parseCommand(msgType,data);
        DeviceOpenCloseState.getInstance().parseCommand(msgType,data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws at once from the stored row, so the screen shows the last known values before
        // any fresh report, and then refetches outdoor PM2.5.
        DeviceBean deviceBean = Device.getDeviceBeanByMac(mac);
        refreshUi(deviceBean);
        requestDeviceAddress();
    }

    /**
     * Checks the device is online before sending. Both send callbacks hide the loading dialog and
     * a failure also shows a toast. On manual confirm it runs twice, so the first success can hide
     * the dialog before the second send completes.
     */
    private void sendMessage(final String msgType, final String msgBody) {
        if (!isDeviceConnection()) {
            Init.showToast("设备不在线");
            loadingDialog.dismiss();
            return;
        }

        DeviceManager.sendMessage(mac, msgType, msgBody, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.d(TAG, "onFail: ----发送失败----" + msgType + "----" + msgBody + "-----" + o.toString());
                loadingDialog.dismiss();
                Init.showToast("操作失败");
            }
        });
    }

    /**
     * Same online check as sendMessage, but the send callbacks stay silent and a failure is only
     * logged, since this runs every 6 seconds.
     */
    private void sendInitMessage(final String msgType, final String msgBody) {
        Log.e("zhangsan sb", "发指令发指令");
        if (!isDeviceConnection()) {
            Init.showToast("设备不在线");
            loadingDialog.dismiss();
            return;
        }

        DeviceManager.sendMessage(mac, msgType, msgBody, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.d(TAG, "onFail: ----发送失败----" + msgType + "----" + msgBody + "-----" + o.toString());
            }
        });
    }

    /**
     * Fills the readings from the bean, then derives the air hint and the filter warning, redraws
     * the mode and saves the row. PM2.5, filter times and mode are parsed with Integer.parseInt,
     * so they must be decimal integer strings.
     */
    public void refreshUi(DeviceBean deviceInfo) {
        tvPm25Hint.setText(deviceInfo.getPm25Density());
        tvHcho.setText(deviceInfo.getFormaldehydeConcentration());
        tvMoisture.setText(deviceInfo.getIndoorHumidity() + "%");
        tvTemp.setText(deviceInfo.getIndoorTemperature() + "℃");

        // Outdoor PM2.5 is taken from the stored row for this MAC, not from the passed bean.
        DeviceBean deviceBean = Device.getDeviceBeanByMac(mac);
        if (deviceBean != null) {
            tvPmOut.setText(deviceBean.getOutPm25());
        }

        // Three bands: 20 gives the first hint, 35 to 100 the second, and above 100 the third; a
        // negative value leaves the previous text.
        int pm = Integer.parseInt(deviceInfo.getPm25Density());
        if (pm >= 0 && pm < 35) {
            tvAirHint.setText("空气优");
        } else if (pm >= 35 && pm <= 100) {
            tvAirHint.setText("空气良");
        } else if (pm > 100) {
            tvAirHint.setText("空气差");
        }

        int sumTime = Integer.parseInt(deviceInfo.getSieveSumTime());
        int userTime = Integer.parseInt(deviceInfo.getSieveUsed());
        // Integer percentage of filter life left, truncated; with sumTime 1000 and used 960 it
        // gives 40 * 100 / 1000 = 4, which shows the warning.
        final int percentLeft = (sumTime - userTime) * 100 / sumTime;


        // With the test flag set, the condition is the constant 3 <= 5, so the warning is always
        // visible.
        if (AppConfig.isForTestPerson) {
            tvSieveWarn.setVisibility(3 <= 5 ? View.VISIBLE : View.INVISIBLE);
        } else {
            tvSieveWarn.setVisibility(percentLeft <= 5 ? View.VISIBLE : View.INVISIBLE);
        }

        int devicePattern = Integer.parseInt(deviceInfo.getDevicePattern());

        // Redrawing the mode also sets currentDevicePattern, which the button handlers check.
        refreshPatternUi(devicePattern);

        saveDeviceInfo(deviceInfo);

    }

    /**
     * Delivered on the main thread because refreshUi writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUi(DeviceBean deviceInfo) {
        refreshUi(deviceInfo);
    }

    /**
     * Copies every reported field into the row except outPm25, which only the weather request
     * sets. refreshAuto runs after windSpeedGrars is updated, so a showing stall dialog picks up
     * the new value before the save.
     */
    private void saveDeviceInfo(DeviceBean deviceInfo) {
        device.airQuality = deviceInfo.getAirQuality();
        device.devicePattern = deviceInfo.getDevicePattern();
        device.indoorHumidity = deviceInfo.getIndoorHumidity();
        device.indoorTemperature = deviceInfo.getIndoorTemperature();
        device.formaldehydeConcentration = deviceInfo.getFormaldehydeConcentration();
        device.pm25Density = deviceInfo.getPm25Density();
        device.sieveUsed = deviceInfo.getSieveUsed();
        device.sieveSumTime = deviceInfo.getSieveSumTime();
        device.windSpeedGrars = deviceInfo.getWindSpeedGrars();

        refreshAuto();

        device.save();
    }

    /**
     * Hides the loading dialog for every result, but changes state only when the result is 1.
     * Pattern 3 also carries a stall, which is stored and pushed to a showing dialog; other
     * patterns keep the stored stall.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeSwitchResult(ModeSwitchEvent switchEvent) {
        loadingDialog.dismiss();
        if (switchEvent.getResult() == 1) {
            if (switchEvent.getPattern() == 3) {
                Log.d(TAG, "onModeSwitchResult: ----" + switchEvent.getPattern() + "-------" + switchEvent.getStall());
                device.devicePattern = "" + switchEvent.getPattern();
                device.windSpeedGrars = "" + switchEvent.getStall();
                refreshAuto();
                device.save();
            } else {
                device.devicePattern = "" + switchEvent.getPattern();
                device.save();
            }
            refreshPatternUi(switchEvent.getPattern());
        }
    }

    /**
     * Sets currentDevicePattern first, then sets the background, the open/closed panels and all
     * four button icons and colours, so no button keeps an earlier highlight. A value outside 0 to
     * 3 only updates the field.
     */
    private void refreshPatternUi(int pattern) {
        currentDevicePattern = pattern;
        if (pattern == 0) {
            llOpenState.setVisibility(View.INVISIBLE);
            tvCloseState.setVisibility(View.VISIBLE);
            mSVBackgroud.setBackgroundResource(R.color.main_bg_close);
            // The rotation is stopped only in the closed state; the open states start it if it is
            // not running.
            tvRound.clearAnimation();
            Drawable drawable = getResources().getDrawable(R.mipmap.but_home_on_nor);
            tvSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            tvSwitch.setTextColor(ContextCompat.getColor(this, R.color.bottom_nor));

            Drawable drawable1 = getResources().getDrawable(R.mipmap.but_home_sleep_nor);
            tvSleep.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable1, null, null);
            tvSleep.setTextColor(ContextCompat.getColor(this, R.color.bottom_nor));

            Drawable drawable2 = getResources().getDrawable(R.mipmap.but_home_self_nor);
            tvAuto.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable2, null, null);
            tvAuto.setTextColor(ContextCompat.getColor(this, R.color.bottom_nor));

            Drawable drawable3 = getResources().getDrawable(R.mipmap.but_home_hand_nor);
            tvManual.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable3, null, null);
            tvManual.setTextColor(ContextCompat.getColor(this, R.color.bottom_nor));

        } else if (pattern == 1) {
            if (!isAnimationStart) {
                tvRound.startAnimation(operatingAnim);
            }

            llOpenState.setVisibility(View.VISIBLE);
            tvCloseState.setVisibility(View.INVISIBLE);
            mSVBackgroud.setBackgroundResource(R.color.main_bg_open);
            Drawable drawable = getResources().getDrawable(R.mipmap.but_home_on_sel);
            tvSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            tvSwitch.setTextColor(ContextCompat.getColor(this, R.color.bottom_black));

            Drawable drawable1 = getResources().getDrawable(R.mipmap.but_home_sleep_nor);
            tvSleep.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable1, null, null);
            tvSleep.setTextColor(ContextCompat.getColor(this, R.color.bottom_nor));

            Drawable drawable2 = getResources().getDrawable(R.mipmap.but_home_self_sel);
            tvAuto.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable2, null, null);
            tvAuto.setTextColor(ContextCompat.getColor(this, R.color.bottom_sel));

            Drawable drawable3 = getResources().getDrawable(R.mipmap.but_home_hand_nor);
            tvManual.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable3, null, null);
            tvManual.setTextColor(ContextCompat.getColor(this, R.color.bottom_nor));

        } else if (pattern == 2) {
            if (!isAnimationStart) {
                tvRound.startAnimation(operatingAnim);
            }

            llOpenState.setVisibility(View.VISIBLE);
            tvCloseState.setVisibility(View.INVISIBLE);
            // Sleep is the only open state that uses the night background.
            mSVBackgroud.setBackgroundResource(R.color.main_bg_night);

            Drawable drawable = getResources().getDrawable(R.mipmap.but_home_on_sel);
            tvSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            tvSwitch.setTextColor(ContextCompat.getColor(this, R.color.bottom_black));

            Drawable drawable1 = getResources().getDrawable(R.mipmap.but_home_sleep_pre);
            tvSleep.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable1, null, null);
            tvSleep.setTextColor(ContextCompat.getColor(this, R.color.bottom_sel));

            Drawable drawable2 = getResources().getDrawable(R.mipmap.but_home_self_nor);
            tvAuto.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable2, null, null);
            tvAuto.setTextColor(ContextCompat.getColor(this, R.color.bottom_nor));

            Drawable drawable3 = getResources().getDrawable(R.mipmap.but_home_hand_nor);
            tvManual.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable3, null, null);
            tvManual.setTextColor(ContextCompat.getColor(this, R.color.bottom_nor));

        } else if (pattern == 3) {
            if (!isAnimationStart) {
                tvRound.startAnimation(operatingAnim);
            }

            llOpenState.setVisibility(View.VISIBLE);
            tvCloseState.setVisibility(View.INVISIBLE);
            mSVBackgroud.setBackgroundResource(R.color.main_bg_open);
            Drawable drawable = getResources().getDrawable(R.mipmap.but_home_on_sel);
            tvSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
            tvSwitch.setTextColor(ContextCompat.getColor(this, R.color.bottom_black));

            Drawable drawable1 = getResources().getDrawable(R.mipmap.but_home_sleep_nor);
            tvSleep.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable1, null, null);
            tvSleep.setTextColor(ContextCompat.getColor(this, R.color.bottom_nor));

            Drawable drawable2 = getResources().getDrawable(R.mipmap.but_home_self_nor);
            tvAuto.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable2, null, null);
            tvAuto.setTextColor(ContextCompat.getColor(this, R.color.bottom_nor));

            Drawable drawable3 = getResources().getDrawable(R.mipmap.but_home_hand_pre);
            tvManual.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable3, null, null);
            tvManual.setTextColor(ContextCompat.getColor(this, R.color.bottom_sel));
        }
    }

    /**
     * Runs on the IO scheduler and delivers on the main thread. Completion or error hides the
     * loading dialog; errcode 0 passes the returned city on to requestWeatherInfo. It is called
     * from onResume and on every 6 second status cycle.
     */
    private void requestDeviceAddress() {
        RetrofitHelper.getUserApi().getDeviceAddress(Params.getDeviceAddress(deviceId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DeviceAddressBean>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Init.showToast("网络异常");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(DeviceAddressBean addressBean) {
                        if (addressBean.errcode == 0) {
                            Log.d(TAG, "onNext: ------------" + addressBean.data.city);
                            requestWeatherInfo(addressBean.data.city);
                        }
                    }
                });
    }

    /**
     * On errcode 0 the outdoor PM2.5 goes to the DeviceInfo singleton, the view and a freshly
     * loaded row for this MAC. That row is a separate object from the device field. Errors are
     * only logged.
     */
    public void requestWeatherInfo(String city) {
        RetrofitHelper.getUserApi().getWeatherInfo(Params.getWeather(city))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<WeatherBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: ------" + e.toString());
                    }

                    @Override
                    public void onNext(WeatherBean weatherBean) {
                        if (weatherBean.errcode == 0) {
                            DeviceInfo.getInstance().setOutPm25(weatherBean.data.pm2_5);
                            Log.d(TAG, "onNext: ------------" + weatherBean.data.pm2_5);
                            tvPmOut.setText(weatherBean.data.pm2_5);
                            Device device = Device.getDeviceByMac(mac);
                            device.outPm25 = weatherBean.data.pm2_5;
                            device.save();
                        }
                    }
                });
    }

    /**
     * Any pending timeout is removed first, so repeated taps restart the 3 second window instead
     * of queuing several.
     */
    private void createDialogTimeout() {
        handler.removeMessages(WHAT_DIALOG_TIME_OUT);
        handler.sendEmptyMessageDelayed(WHAT_DIALOG_TIME_OUT, 3000);
    }

    /**
     * Pushes the stored stall into the stall dialog only while it is showing; windSpeedGrars must
     * then parse as an integer.
     */
    private void refreshAuto() {
        if (switchDialog != null && switchDialog.isShowing()) {
            switchDialog.setStall(Integer.parseInt(device.windSpeedGrars));
        }
    }

    /**
     * Set by operatingAnim's listener and read by refreshPatternUi to avoid restarting a running
     * rotation.
     */
    boolean isAnimationStart = false;
}
