/*
 * Shows one user bound to a device and lets the device's admin remove that user. The holder must
 * live in a DeviceShareActivity: the click handler reads the admin id from its BinderUserBean, and
 * the delete request uses its device id and then asks it to reload the bound users. Only the
 * delete view has a click listener, so onClick does not switch on the view.
 */
package com.bradavan.shengmasi.ui.adapter.viewHolder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.model.bean.BaseBean;
import com.bradavan.shengmasi.model.bean.BinderUserBean;
import com.bradavan.shengmasi.model.net.Params;
import com.bradavan.shengmasi.model.net.RetrofitHelper;
import com.bradavan.shengmasi.ui.activity.DeviceShareActivity;
import com.bradavan.shengmasi.utils.Init;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceUserHolder extends BaseViewHolder<BinderUserBean.DataBean> implements View.OnClickListener {

    TextView tvPhone;
    TextView tvDelete;
    /**
     * Row bound by setData; its uid identifies the user to remove.
     */
    private BinderUserBean.DataBean dataBean;

    public DeviceUserHolder(ViewGroup parent) {
        super(parent, R.layout.item_share_device);
        tvPhone = $(R.id.tv_share_phone);
        tvDelete = $(R.id.tv_delete);
        initEvent();
    }

    private void initEvent() {
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void setData(BinderUserBean.DataBean data) {
        dataBean = data;
        tvPhone.setText(data.username);
    }

    @Override
    public void onClick(View v) {
        BinderUserBean binderUserBean = ((DeviceShareActivity) getContext()).getBinderUserBean();
        // Only the admin may delete; any other logged-in user gets a toast and no confirmation
        // dialog.
        if (!binderUserBean.admin_uid.equals(App.getInstance().getCurrentUser().uid)) {
            Init.showToast("您没有该权限");
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.delete_user)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSharedUser();
                    }
                }).show();
    }

    private void deleteSharedUser() {
        String deviceId = ((DeviceShareActivity) getContext()).getBindDeviceId();
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // toasts and the activity refresh run on the UI thread.
        RetrofitHelper.getUserApi().deleteBinderUser(Params.deleteDeviceBinderUser(deviceId, dataBean.uid))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parsing errors end here with a generic network toast, and
                        // the list is not refreshed.
                        Init.showToast("网络异常");
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        // errcode 0 means success and triggers a fresh bound-user query; the
                        // server's errmsg is toasted for both success and failure.
                        if (baseBean.errcode == 0) {
                            ((DeviceShareActivity) getContext()).getBindUser();
                        }
                        Init.showToast(baseBean.errmsg);
                    }
                });
    }
}
