/*
 * Screen for viewing and editing where a device is installed, identified by the device id passed
 * in the intent. On creation it fetches the stored address with getDeviceAddress and fills the
 * region label, the detail-address field and the phone field. The region can be changed with a
 * CityPicker dialog and the rest by typing. Saving checks the inputs in a fixed order and posts
 * them with saveDeviceAddress, closing the screen when the server answers errcode 0. The
 * addressBean field is the shared state: filled from the server response, changed by the picker
 * and overwritten with the typed values just before saving.
 */
package com.bradavan.shengmasi.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.bean.AddressBean;
import com.bradavan.shengmasi.model.bean.BaseBean;
import com.bradavan.shengmasi.model.bean.DeviceAddressBean;
import com.bradavan.shengmasi.model.net.Params;
import com.bradavan.shengmasi.model.net.RetrofitHelper;
import com.bradavan.shengmasi.utils.Init;
import com.bradavan.shengmasi.utils.StringUtils;
import com.lljjcoder.citypickerview.widget.CityPicker;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DevicePositionActivity extends BaseActivity {

    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_position)
    LinearLayout llPosition;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_position)
    EditText etPosition;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.tv_position)
    TextView tvPosition;
    String mac;
    /**
     * Taken from the intent, falling back to POSITION_EDIT when the caller sets no POSITION_TYPE
     * extra; DeviceConnActivity passes POSITION_INIT.
     */
    private int type;
    @BindView(R.id.tv_right)
    TextView tvRight;
    /**
     * The address being edited; it is created empty in onCreate, so until the server responds its
     * fields hold the bean's defaults.
     */
    AddressBean addressBean;
    String deviceId;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_position);
        mac = getIntent().getStringExtra("device_mac");
        deviceId = getIntent().getStringExtra(AppConfig.DEVICE_ID);
        id = getIntent().getStringExtra(AppConfig.ID);
        type = getIntent().getIntExtra(AppConfig.POSITION_TYPE, AppConfig.POSITION_EDIT);
        unbinder = ButterKnife.bind(this);
        addressBean = new AddressBean();
        // The request only starts here. Its callbacks are delivered on the main thread after
        // onCreate returns, so initView below still sees the empty bean, and onNext later
        // overwrites the same views.
        requestDeviceAddress();
        initView();
    }

    private void initView() {
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvTitle.setText(R.string.title_device_position);
        tvPosition.setText(addressBean.province + addressBean.city + addressBean.district);
        // The placeholder text counts as no address, so it is never put into the input.
        if (!TextUtils.isEmpty(addressBean.detailAddress) && !"请输入详细地址".equals(addressBean.detailAddress)) {
            etPosition.setText(addressBean.detailAddress);
        }
        if (type == AppConfig.POSITION_INIT) {
            tvRight.setText("");
        } else {
            tvRight.setText("");
        }
    }

    @OnClick({R.id.tv_left, R.id.ll_position, R.id.btn_save, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_position:
                selectPosition();
                break;
            case R.id.btn_save:
                saveDevicePosition();
                break;
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                finish();
                break;
        }
    }

    private void requestDeviceAddress() {
        // Network I/O runs on an IO thread and the callbacks run on the main thread, where the
        // views can be touched.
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
                    public void onNext(DeviceAddressBean deviceAddressBean) {
                        // Any errcode other than 0 leaves the bean and views unchanged and shows
                        // no message.
                        if (deviceAddressBean.errcode == 0) {
                            addressBean.province = deviceAddressBean.data.province;
                            addressBean.city = deviceAddressBean.data.city;
                            addressBean.district = deviceAddressBean.data.district;
                            addressBean.detailAddress = deviceAddressBean.data.address;
                            addressBean.phone = deviceAddressBean.data.contact_number;
                            tvPosition.setText(addressBean.province + addressBean.city + addressBean.district);
                            // The placeholder is not a real address, so it is not copied into
                            // the input, where it could be saved.
                            etPosition.setText("请输入详细地址".equals(addressBean.detailAddress) ? "" : addressBean.detailAddress);
                            // Guarded the same way as the text above. For the seven-character
                            // placeholder the field is left empty, and setSelection(7) on empty
                            // text would throw, as would calling length() on a null address.
                            if (!TextUtils.isEmpty(addressBean.detailAddress) && !"请输入详细地址".equals(addressBean.detailAddress)) {
                                etPosition.setSelection(addressBean.detailAddress.length());
                            }
                            etPhone.setText(addressBean.phone);
                            // Moves the cursor to the end of whatever phone number was set.
                            etPhone.setSelection(etPhone.length());
                        }
                    }
                });
    }

    private void saveDevicePosition() {
        String phone = etPhone.getText().toString();
        String detailAddress = etPosition.getText().toString();
        // Validation stops at the first failure, in this order: empty phone, phone format rejected
        // by StringUtils.isMobilePhone, empty detail address, no district chosen. The request is
        // sent only when all of them pass.
        if (TextUtils.isEmpty(phone)) {
            Init.showToast("请输入手机号");
        } else if (!StringUtils.isMobilePhone(phone)) {
            Init.showToast("手机号格式输入错误");
        } else if (TextUtils.isEmpty(detailAddress)) {
            Init.showToast("请输入设备详细地址");
        } else if (addressBean.district.equals("")) {
            Init.showToast("请选择具体区");
        } else {
            loadingDialog.show();
            // The typed values are written into the bean first, so the parameters sent and the
            // bean agree.
            addressBean.detailAddress = detailAddress;
            addressBean.phone = phone;
            RetrofitHelper.getUserApi().saveDeviceAddress(Params.saveDeviceAddress(deviceId,
                    addressBean.province,
                    addressBean.city,
                    addressBean.district,
                    addressBean.detailAddress,
                    addressBean.phone)
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<BaseBean>() {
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
                        public void onNext(BaseBean baseBean) {
                            // Dismissed here and again in onCompleted; the screen closes only on
                            // errcode 0, while the server's errmsg is shown either way.
                            loadingDialog.dismiss();
                            if (baseBean.errcode == 0) {
                                finish();
                            }
                            Init.showSuccessToast(baseBean.errmsg);
                        }
                    });
        }
    }

    private void selectPosition() {
        // The picker opens on the region currently in the bean, so an address loaded from the
        // server is preselected.
        CityPicker cityPicker = new CityPicker.Builder(this)
                .textSize(20)
                .title("选择地区")
                .backgroundPop(0x30000000)
                .titleBackgroundColor("#FFFFFFFF")
                .titleTextColor("#FF000000")
                .backgroundPop(0xA0000000)
                .confirTextColor("#FF0000FF")
                .cancelTextColor("#FF0000FF")
                .province(addressBean.province)
                .city(addressBean.city)
                .district(addressBean.district)
                .textColor(Color.parseColor("#000000"))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .build();
        cityPicker.show();
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
//                返回结果
//                provice 省份
//                city    城市
//                district 区县
                try {
                    // If fewer than three values arrive, the index error is caught after the
                    // earlier assignments. With two values, province and city change while the old
                    // district and the label stay as they were.
                    addressBean.province = citySelected[0];
                    addressBean.city = citySelected[1];
                    addressBean.district = citySelected[2];
                    tvPosition.setText(addressBean.province + addressBean.city + addressBean.district);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Cancelling leaves the bean and the label unchanged.
            @Override
            public void onCancel() {
            }
        });
    }
}
