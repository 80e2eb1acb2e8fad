/*
 * Binds one device row of the device list and handles its three actions. setData records the bound
 * device and shows its name and its online state, taken from DeviceManager's state for its MAC. A
 * tap on the row opens HomeActivity only when that device is online, the rename entry opens a
 * ConfirmDialog whose confirm callback calls renameDevice, and the delete entry asks for
 * confirmation before unbindDevice. Rename and cancel both close the swipe menu, and every handler
 * reads the shared deviceBean field, so each acts on whichever device was bound last.
 */
package com.bradavan.shengmasi.ui.adapter.viewHolder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.ui.activity.HomeActivity;
import com.bradavan.shengmasi.ui.activity.MainActivity;
import com.bradavan.shengmasi.ui.view.ConfirmDialog;
import com.bradavan.shengmasi.ui.view.LoadingDialog;
import com.bradavan.shengmasi.ui.view.SwipeMenuLayout;
import com.bradavan.shengmasi.utils.ActivityUtil;
import com.bradavan.shengmasi.utils.Init;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class DeviceHolder extends BaseViewHolder<UserDevicesResult.DataBean>
        implements View.OnClickListener, ConfirmDialog.OnConfirmListener, DialogInterface.OnCancelListener {
    TextView tvDeleteDevice;
    TextView tvDeviceName;
    TextView tvDeviceState;
    LinearLayout llItem;
    TextView tvResetName;
    TextView tvDeviceStateFlag;
    SwipeMenuLayout swipeMenuLayout;
    /**
     * Device last passed to setData; every click and dialog callback reads it, so it changes
     * whenever the recycler rebinds this holder.
     */
    UserDevicesResult.DataBean deviceBean;
    LoadingDialog loadingDialog;
    ConfirmDialog confirmDialog;

    public DeviceHolder(ViewGroup parent) {
        super(parent, R.layout.item_device_list);
        tvDeleteDevice = $(R.id.tv_delete_device);
        tvDeviceName = $(R.id.tv_device_name);
        tvDeviceState = $(R.id.tv_device_state);
        llItem = $(R.id.ll_item);
        tvResetName = $(R.id.tv_reset_name);
        tvDeviceStateFlag = $(R.id.tv_device_flag);
        swipeMenuLayout = $(R.id.swipe_menu_layout);
        // Both dialogs are created once per holder and reused for every device it is bound to;
        // initEvent makes this holder their confirm and cancel listener.
        loadingDialog = new LoadingDialog(getContext());
        confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setTvTitle("重命名");
        confirmDialog.setEtHint("请输入设备名称");
        initEvent();
    }

    private void initEvent() {
        llItem.setOnClickListener(this);
        tvResetName.setOnClickListener(this);
        tvDeleteDevice.setOnClickListener(this);
        confirmDialog.setOnConfirmListener(this);
        confirmDialog.setOnCancelListener(this);
    }


    @Override
    public void setData(UserDevicesResult.DataBean data) {
        deviceBean = data;
        tvDeviceName.setText(data.getName());
        String mac = data.getMac();
        DTDeviceState devicesState = DeviceManager.getDevicesState(mac);
        // A device without a known state is shown as offline
        boolean online = devicesState != null && devicesState.isOnline();
        tvDeviceState.setText(online ? R.string.online : R.string.offline);
        tvDeviceStateFlag.setEnabled(online);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_item:
                String mac = deviceBean.getMac();
                DTDeviceState devicesState = DeviceManager.getDevicesState(mac);
                // Same null-means-offline rule as setData, but the state is read again at tap time
                // rather than reused from binding.
                if (devicesState != null && devicesState.isOnline()) {
                    Intent intent = new Intent(getContext(), HomeActivity.class);
                    // HomeActivity receives the MAC under a literal key and the id, device id and
                    // name under AppConfig keys.
                    intent.putExtra("device_mac", deviceBean.getMac());
                    intent.putExtra(AppConfig.DEVICE_ID, deviceBean.getDevice_id());
                    intent.putExtra(AppConfig.ID, deviceBean.getId());
                    intent.putExtra(AppConfig.DEVICE_NAME_FLAG, deviceBean.getName());
                    getContext().startActivity(intent);
                } else {
                    Init.showToast(getContext().getResources().getString(R.string.device_offline));
                }
                break;
            case R.id.tv_reset_name:
                confirmDialog.show();
                // The current name becomes the hint, and confirm later compares the entered name
                // against that same name.
                confirmDialog.setEtDeviceNameHint(deviceBean.getName());
                break;
            case R.id.tv_delete_device:
                unbindDevice();
                break;
        }
    }

    /**
     * The positive button starts the unbind request; the negative button has no listener and only
     * closes the dialog.
     */
    private void unbindDevice() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.delete_device)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading dialog stays up until one of the two callbacks dismisses it.
                        loadingDialog.show();
                        DeviceManager.unbindDevice(deviceBean.getMac(), deviceBean.getId(), new DTIOperateCallback<BaseResult>() {
                            // On success the list is reloaded through the hosting activity, which
                            // must be a MainActivity or the cast throws ClassCastException.
                            @Override
                            public void onSuccess(BaseResult baseResult, int i) {
                                ((MainActivity) getContext()).refreshDeviceList();
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onFail(Object o, int i, String s) {
                                Init.showToast("解绑失败");
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }).show();
    }


    @Override
    public void confirm(String nickName, int position) {
        // The swipe menu closes whether or not the name changed.
        swipeMenuLayout.smoothClose();
        // An unchanged name sends no request; confirming "Lamp" on a device already named "Lamp"
        // only closes the menu.
        if (!nickName.equals(deviceBean.getName())) {
            // The holder may be bound to another device before the answer comes back.
            final UserDevicesResult.DataBean renamed = deviceBean;
            DeviceManager.renameDevice(deviceBean.getId(), nickName, new DTIOperateCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult baseResult, int i) {
                    Init.showToast(baseResult.getErrmsg());
                    // The captured bean is updated even if the row now shows another device, so a
                    // later rebind of that bean displays the new name; the TextView changes only
                    // while this holder is still bound to it.
                    renamed.setName(nickName);
                    if (deviceBean == renamed) tvDeviceName.setText(nickName);
                }

                @Override
                public void onFail(Object o, int i, String s) {
                    Init.showToast(s);
                    // The failure code is passed on for the token check.
                    ActivityUtil.checkToken(i);
                }
            });
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing the rename dialog without confirming also closes the swipe menu.
        swipeMenuLayout.smoothClose();
    }
}
