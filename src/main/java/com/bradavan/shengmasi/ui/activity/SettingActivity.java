/*
 * Shows the settings screen for one device, identified by the MAC, device id and id passed in the
 * launching intent. On each resume it reads the stored filter figures to show or hide the
 * filter-low flag, and asks the device cloud for a firmware check to show or hide the update flag.
 * Clicks open the filter, timer, share and position screens with the same identifiers, run a
 * firmware check and then an upgrade after a confirm dialog, or toggle the antivirus option by
 * sending command 1085. The activity listens for device messages from onCreate to onDestroy and
 * uses 1885 replies to set the antivirus checkbox.
 */
package com.bradavan.shengmasi.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.bean.DeviceBean;
import com.bradavan.shengmasi.model.db.Device;
import com.bradavan.shengmasi.utils.Init;

public class SettingActivity extends BaseActivity implements DTIDeviceMessageCallback {
    private static final String TAG = "SettingActivity";
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * MAC of the device being configured, read from the "device_mac" extra; it is the key for the
     * local device record and the target of every cloud call on this screen.
     */
    String mac;
    @BindView(R.id.ll_sieve_state)
    LinearLayout llSieveState;
    @BindView(R.id.tv_sieve_state_flag)
    TextView tvSieveStateFlag;
    @BindView(R.id.ll_firmware_update)
    LinearLayout llFirmwareUpdate;
    @BindView(R.id.tv_firmware_update_flag)
    TextView tvFirmwareUpdateFlag;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_timer)
    TextView tvTimer;
    /**
     * Passed on unchanged, together with id, to the share and position screens.
     */
    String deviceId;
    String id;
    @BindView(R.id.tv_device_position)
    TextView tvDevicePosition;
    @BindView(R.id.tv_device_share)
    TextView tvDeviceShare;
    @BindView(R.id.antivirus)
    CheckedTextView antivirus;
    @BindView(R.id.tv_firmware_update)
    TextView tvFirmwareUpdate;
    /**
     * Local copy of the antivirus state: a click flips it, a failed send flips it back, and each
     * 1885 reply from this device overwrites it.
     */
    boolean isOpenAntivirus = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mac = getIntent().getStringExtra("device_mac");
        deviceId= getIntent().getStringExtra(AppConfig.DEVICE_ID);
        id=getIntent().getStringExtra(AppConfig.ID);
        unbinder = ButterKnife.bind(this);
        initView();
        // Registers this activity for pushed device messages; onDestroy removes it again, so the
        // two calls must stay paired.
        DeviceManager.registerDeviceMessageCallback(this);
    }

    private void initView() {
        Drawable upDrawable = getResources().getDrawable(R.drawable.select_nav_back);
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(upDrawable, null, null, null);
        tvTitle.setText(R.string.title_setting);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The record is read on every resume, not once, so figures changed by the filter screen's
        // reset show up on return.
        DeviceBean deviceBean = Device.getDeviceBeanByMac(mac);
        // Both strings must be present before parsing; if either is empty the flag keeps its
        // previous visibility.
        if (!TextUtils.isEmpty(deviceBean.getSieveSumTime())&&!TextUtils.isEmpty(deviceBean.getSieveUsed())){
            int sumValue = Integer.parseInt(deviceBean.getSieveSumTime());
            int useValue = Integer.parseInt(deviceBean.getSieveUsed());
            // Float percentage remaining, as on the filter detail screen. With sum 2000 and used
            // 1890 the result is 5.5, so the flag hides. With used 1900 it is 5, so it shows.
            float progress = (sumValue - useValue) * 100f / sumValue;
            // The test switch pins the remaining share at 3, which is at or below 5, so the flag
            // always shows.
            if (AppConfig.isForTestPerson){
                progress=3;
            }
            tvSieveStateFlag.setVisibility(progress > 5 ? View.GONE : View.VISIBLE);
        }
        // Mode 1 only checks for a new version: result 2 means already latest and hides the flag,
        // result 1 means an update exists and shows it, and other results change nothing.
        DeviceManager.firmwareUpgrade(mac, 1, new DTIOperateCallback<DTFirmwareUpgradeResult>() {
            @Override
            public void onSuccess(DTFirmwareUpgradeResult dtFirmwareUpgradeResult, int i) {
                Log.d(TAG, "onSuccess:-----"+" "+dtFirmwareUpgradeResult.toString()+"-------"+i);
                // The flag view is null-checked because this reply comes back asynchronously.
                if (2==dtFirmwareUpgradeResult.getResult()){
                    //检查过 版本最新
                    if (tvFirmwareUpdateFlag!=null)
                        tvFirmwareUpdateFlag.setVisibility(View.INVISIBLE);
                }else if (1==dtFirmwareUpgradeResult.getResult()){
                    //检查过 有新版本  提示升级
                    if (tvFirmwareUpdateFlag!=null)
                        tvFirmwareUpdateFlag.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(Object o, int i, String s) {
                // A failed check is only logged, and the flag stays as it was.
                Log.d(TAG, "onFail: ---"+i+"----"+s);
            }
        });

    }

    /**
     * One handler serves all clickable rows; each launch passes "device_mac" so the next screen
     * can look up the same device.
     */
    @OnClick({R.id.ll_sieve_state, R.id.tv_timer, R.id.antivirus, R.id.tv_device_share, R.id.tv_device_position, R.id.ll_firmware_update, R.id.tv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_sieve_state:
                Intent intent = new Intent(SettingActivity.this, SieveDetailActivity.class);
                intent.putExtra("device_mac", mac);
                startActivity(intent);
                break;
            case R.id.tv_timer:
                Intent timerIntent = new Intent(SettingActivity.this, DeviceTimerActivity.class);
                timerIntent.putExtra("device_mac", mac);
                startActivity(timerIntent);
                break;
            case R.id.tv_left:
                finish();
                break;
            case R.id.antivirus:
                antivirusClick();
                break;
            case R.id.tv_device_share:
                Intent shareIntent = new Intent(SettingActivity.this, DeviceShareActivity.class);
                shareIntent.putExtra("device_mac", mac);
                shareIntent.putExtra(AppConfig.DEVICE_ID, deviceId);
                shareIntent.putExtra(AppConfig.ID,id);
                startActivity(shareIntent);
                break;
            // Opens the position screen in edit mode, carrying all three identifiers.
            case R.id.tv_device_position:
                Intent positionIntent = new Intent(SettingActivity.this, DevicePositionActivity.class);
                positionIntent.putExtra(AppConfig.POSITION_TYPE, AppConfig.POSITION_EDIT);
                positionIntent.putExtra("device_mac", mac);
                positionIntent.putExtra(AppConfig.DEVICE_ID, deviceId);
                positionIntent.putExtra(AppConfig.ID, id);
                startActivity(positionIntent);

                break;
            case R.id.ll_firmware_update:
                // Runs the same mode-1 check as onResume, but answers result 2 with a toast and
                // result 1 with a confirm dialog instead of changing the flag.
                DeviceManager.firmwareUpgrade(mac, 1, new DTIOperateCallback<DTFirmwareUpgradeResult>() {
                    @Override
                    public void onSuccess(DTFirmwareUpgradeResult dtFirmwareUpgradeResult, int i) {
                        Log.d(TAG, "onSuccess:-----"+" "+dtFirmwareUpgradeResult.toString()+"-------"+i);
                        if (2==dtFirmwareUpgradeResult.getResult()){
                            //检查过 版本最新
                            Init.showToast("当前固件是最新版");
                        }else if (1==dtFirmwareUpgradeResult.getResult()){
                            //检查过 有新版本  提示升级
                            exitNewVersionDialog();

                        }


                    }

                    @Override
                    public void onFail(Object o, int i, String s) {
                        // On failure the object from the callback is used as the toast text.
                        Init.showToast(o.toString());
                        Log.d(TAG, "onFail: ---"+i+"----"+s+"----"+o.toString());
                    }
                });
                break;
        }
    }

    /**
     * Cancel only closes the dialog; confirm starts the mode-2 upgrade.
     */
    private void exitNewVersionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.is_upgrade_firmware)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        firmwareUpgrade();
                    }
                })
                .show();
    }

    public void firmwareUpgrade() {
        // The loading dialog stays up while the upgrade runs and is dismissed only by result 5,
        // result 6 or onFail.
        loadingDialog.show();
        //固件升级，检查过有新版本之后  执行升级
        DeviceManager.firmwareUpgrade(mac, 2, new DTIOperateCallback<DTFirmwareUpgradeResult>() {
            @Override
            public void onSuccess(DTFirmwareUpgradeResult dtFirmwareUpgradeResult, int i) {
                if (5==dtFirmwareUpgradeResult.getResult()){
                    //固件升级成功
                    Log.d(TAG, "onSuccess: -----固件升级成功");
                    Init.showToast("固件升级成功");
                    loadingDialog.dismiss();
                }else if (6==dtFirmwareUpgradeResult.getResult()){
                    Log.d(TAG, "onSuccess: -----固件升级失败");
                    Init.showToast("设备近场不在线");
                    loadingDialog.dismiss();
                }else if (3==dtFirmwareUpgradeResult.getResult()){

                }else if (4==dtFirmwareUpgradeResult.getResult()){

                }
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Init.showToast("设备近场不在线");
                Log.d(TAG, "onFail: ---"+i+"----"+s+"----"+o.toString());
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.unregisterDeviceMessageCallback(this);
    }

    private void antivirusClick() {
        // The checkbox changes before the device answers, and the next "1885" reply decides what
        // stays shown. A failed send turns it back.
        isOpenAntivirus=!isOpenAntivirus;
        antivirus.setChecked(isOpenAntivirus);
        // The payload is "01" for on and "00" for off, taken from the state after the flip.
        DeviceManager.sendMessage(mac, "1085", isOpenAntivirus ? "01" : "00", new DTIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Log.d(TAG, "onFail: ----发送失败----1805----"+ isOpenAntivirus +"-----"+o.toString());
                // Reverts the early flip so the checkbox again matches the state before the click.
                isOpenAntivirus=!isOpenAntivirus;
                antivirus.setChecked(isOpenAntivirus);
                loadingDialog.dismiss();
                Init.showToast("操作失败");
            }
        });

    }

    @Override
    public void onMessageReceive(String mac, String msgType, byte[] msgBody) {
        try {
            // Only 1885 messages for this screen's own MAC are handled, and the MAC comparison is
            // case-sensitive.
            if (mac.equals(this.mac)&&"1885".equals(msgType)){
                // A first byte of 0x01 allows the update, and a second byte of 0x01 means on while
                // any other value means off. For example, body {01, 00} unchecks the box and body
                // {00, ...} is ignored.
                if (msgBody[0]==0x01){
                    if (msgBody[1]==0x01){
                        isOpenAntivirus=true;
                    }else {
                        isOpenAntivirus=false;
                    }
                    antivirus.setChecked(isOpenAntivirus);
                }
            }
        } catch (Exception e) {
            // A null MAC, or a one-byte body that starts with 0x01, throws inside the try and is
            // only printed.
            e.printStackTrace();
        }
    }
}
