/*
 * Shows the users a device is shared with and lets the user share it with another phone number.
 * onCreate reads two identifiers from the launching Intent, binds the views and sets up the list.
 * It then loads the shared-user list through getBindUser. Tapping confirm checks the phone number
 * and calls shareDevice; when the response has errcode 0, getBindUser runs again so the new user
 * appears. Both requests run on the io scheduler and deliver results on the main thread, where
 * they dismiss the inherited loading dialog. The last successful list response and the device id
 * are exposed through two getters.
 */
package com.bradavan.shengmasi.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.bean.BaseBean;
import com.bradavan.shengmasi.model.bean.BinderUserBean;
import com.bradavan.shengmasi.model.net.Params;
import com.bradavan.shengmasi.model.net.RetrofitHelper;
import com.bradavan.shengmasi.ui.adapter.DeviceUserAdapter;
import com.bradavan.shengmasi.utils.Init;
import com.bradavan.shengmasi.utils.ScreenUtil;
import com.bradavan.shengmasi.utils.StringUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceShareActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.recyclerView)
    EasyRecyclerView recyclerView;
    /**
     * Device identifier sent when listing shared users; it comes from the AppConfig.DEVICE_ID
     * extra and is also what getBindDeviceId returns.
     */
    String deviceId;
    /**
     * Identifier sent with the share request, from the AppConfig.ID extra; listing and sharing use
     * different identifiers, so the launching Intent must carry both extras.
     */
    String id;
    DeviceUserAdapter userAdapter;

    /**
     * Last list response whose errcode was 0; it stays null until the first successful load, and a
     * later failed load leaves the old value in place.
     */
    private BinderUserBean binderUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share);

        deviceId = getIntent().getStringExtra(AppConfig.DEVICE_ID);

        id = getIntent().getStringExtra(AppConfig.ID);

        // Views must be bound before initView runs, because initView dereferences the bound
        // fields.
        unbinder = ButterKnife.bind(this);
        initView();

        // initData must follow initView, since getBindUser fills userAdapter and initView is where
        // that adapter is created.
        initData();
    }

    private void initData() {
        getBindUser();
    }

    private void initView() {
        //back
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_back);
        // setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken from
        // the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        //title
        tvTitle.setText(R.string.title_device_share);

        // The adapter is also kept in userAdapter so later responses can clear and refill it.
        recyclerView.setAdapterWithProgress(userAdapter = new DeviceUserAdapter(this));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are separated by a 1 dp gap converted to pixels; the three flags below keep the gap
        // off the outer edges, before the first row and around headers and footers.
        SpaceDecoration itemDecoration = new SpaceDecoration(ScreenUtil.dip2px(this, 1));//px
        itemDecoration.setPaddingEdgeSide(false);
        itemDecoration.setPaddingStart(false);
        itemDecoration.setPaddingHeaderFooter(false);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @OnClick({R.id.btn_confirm, R.id.tv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                String phone = etPhone.getText().toString();
                // Empty input is rejected before the format check so each case gets its own toast;
                // only a number accepted by StringUtils.isMobilePhone reaches shareDevice.
                if (TextUtils.isEmpty(phone)) {
                    Init.showToast("请输入共享用户电话");
                    return;
                }
                if (!StringUtils.isMobilePhone(phone)) {
                    Init.showToast("请输入正确格式手机号");
                    return;
                }
                shareDevice(phone);
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * 获取设备共享用户列表    获取绑定用户
     */
    public void getBindUser() {
        // The request runs on the io scheduler and its callbacks on the main thread, so the
        // adapter and dialog are only touched from the UI thread.
        RetrofitHelper.getUserApi()
                .getBindDeviceUser(Params.getDeviceBinderUser(deviceId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BinderUserBean>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Init.showToast("网络异常");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(BinderUserBean result) {
                        // Only errcode 0 replaces the rows, by clear and then addAll, so a
                        // repeated load never duplicates them; any other code leaves the previous
                        // rows on screen.
                        if (result.errcode == 0) {

                            binderUserBean = result;
                            userAdapter.clear();
                            userAdapter.addAll(result.data);
                        }
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 设备共享用户   绑定设备
     */
    private void shareDevice(String phone) {
        // The dialog stays up until one of the callbacks below dismisses it.
        loadingDialog.show();
        RetrofitHelper.getUserApi()
                .shareDevice(Params.shareDevice(id,phone))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Init.showToast("网络异常");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        // A successful share reloads the list so the new user shows; the server's
                        // errmsg is toasted whatever the errcode.
                        if(baseBean.errcode == 0){
                            getBindUser();
                        }
                        loadingDialog.dismiss();
                        Init.showSuccessToast(baseBean.errmsg);
                    }
                });
    }

    /**
     * Returns the last successful list response, or null before one has arrived.
     */
    public BinderUserBean getBinderUserBean() {
        return binderUserBean;
    }

    public String getBindDeviceId() {
        return deviceId;
    }
}
