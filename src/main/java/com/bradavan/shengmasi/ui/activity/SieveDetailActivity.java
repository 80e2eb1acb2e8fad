/*
 * Shows how much of a device's filter life is left and lets the user reset its usage counter.
 * refreshProgress reads the stored total and used hours for the MAC from the intent, draws the
 * remaining percentage, toggles a low-filter hint, and prints the hours used with an air volume.
 * It runs from initView, again in onResume, and once more 100 ms later through the handler. The
 * reset button sends command 1084, and a separate listener, registered from onCreate to onDestroy,
 * waits for the 1884 reply to report the outcome and redraw.
 */
package com.bradavan.shengmasi.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.bean.DeviceBean;
import com.bradavan.shengmasi.model.db.Device;
import com.bradavan.shengmasi.ui.widget.ProgressView;
import com.bradavan.shengmasi.utils.Init;

public class SieveDetailActivity extends BaseActivity{
    private static final int WHAT_REFRESH_PROGRESS_DELAY = 1;
    @BindView(R.id.progress_view)
    ProgressView progressView;
    @BindView(R.id.tv_use_sieve)
    TextView tvUseSieve;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_reset)
    Button btnReset;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    String mac;
    /**
     * Only message code 1 is acted on, calling refreshProgress on the thread that owns this
     * handler; other codes do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_REFRESH_PROGRESS_DELAY:
                    refreshProgress();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sieve_detail);
        unbinder = ButterKnife.bind(this);
        mac = getIntent().getStringExtra("device_mac");
        initView();
        DeviceManager.registerDeviceMessageCallback(dtiDeviceMessageCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.unregisterDeviceMessageCallback(dtiDeviceMessageCallback);
    }

    private void initView() {
        tvTitle.setText(R.string.sieve_detail);
        Drawable upDrawable = getResources().getDrawable(R.drawable.select_nav_back);
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(upDrawable, null, null, null);
        refreshProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshProgress();
        // Schedules a second refresh 100 ms after resume, on top of the immediate one.
        handler.sendEmptyMessageDelayed(WHAT_REFRESH_PROGRESS_DELAY,100);

    }

    @OnClick({R.id.tv_left, R.id.btn_reset})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_reset:
                DeviceBean deviceBean = Device.getDeviceBeanByMac(mac);
                // The total hours are sent as four lowercase hex digits, so 2000 becomes "07d0".
                int sumTime = Integer.parseInt(deviceBean.getSieveSumTime());
                String sumStr = String.format("%04x", sumTime);

                int useTime = Integer.parseInt(deviceBean.getSieveUsed());

                // The used time sent is always 0, which gives "0000", so for a total of 2000 the
                // payload is "01" + "0000" + "07d0" = "01000007d0".
                int latSieveTime = 0;
                String latStr = String.format("%04x", latSieveTime);

                DeviceManager.sendMessage(mac, "1084", "01" + latStr + sumStr, new DTIOperateCallback() {
                    @Override
                    public void onSuccess(Object o, int i) {
                        // Success here only means the message was sent; the 1884 reply decides
                        // whether the reset took effect.
                        Init.showToast("操作成功");

                    }

                    @Override
                    public void onFail(Object o, int i, String s) {
                        Init.showToast("操作失败");
                    }
                });
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    private void refreshProgress() {
        DeviceBean deviceBean = Device.getDeviceBeanByMac(mac);
        int sumValue = Integer.parseInt(deviceBean.getSieveSumTime());
        int useValue = Integer.parseInt(deviceBean.getSieveUsed());
        // Remaining share in percent: a total of 1000 with 960 used gives 4.0.
        float progress = (sumValue - useValue) * 100f / sumValue;
        //这是个测试开关，切记正式版要关掉！！！！
        if (AppConfig.isForTestPerson){
            progress=3;
        }
        progressView.setProgress(progress);
        // The hint shows at 5 percent or less, so exactly 5 already shows it.
        if (progress<=5){
            tvHint.setVisibility(View.VISIBLE);
        }else {
            tvHint.setVisibility(View.GONE);
        }
        //计算已净化空气
        int flow = useValue * 56;
        tvUseSieve.setText("已使用" + useValue + "h" + "，净化空气" + flow + "m³");
    }

    //接收设备返回指令
    DTIDeviceMessageCallback dtiDeviceMessageCallback = new DTIDeviceMessageCallback() {
        @Override
        public void onMessageReceive(String mac, String msgType, byte[] msgBody) {
            // Reacts only to 1884 replies for this MAC, compared ignoring case; a first byte of
            // 0x01 means the reset worked and redraws from the stored record, and any other value
            // shows a failure toast.
            if (SieveDetailActivity.this.mac.equalsIgnoreCase(mac) && "1884".equals(msgType)) {
                try {
                    if (msgBody[0]==0x01){//修改成功
                        Init.showToast("重置成功");
                        refreshProgress();
                    }else {//修改失败
                        loadingDialog.dismiss();
                        Init.showToast("操作失败");
                    }
                } catch (Exception e) {
                    // An empty body throws at msgBody[0] and is only printed.
                    e.printStackTrace();
                }
            }
        }
    };
}
