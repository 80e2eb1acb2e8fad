/*
 * Registers a new account by phone number. Tapping the code control checks the number and asks the
 * server to send a code, and the control's countdown starts only if the server accepts. Tapping
 * register checks phone, code and password in that order and sends all three. Both requests show
 * the loading dialog while they run and toast the server's message when the reply arrives.
 */
package com.bradavan.shengmasi.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.bean.BaseBean;
import com.bradavan.shengmasi.model.bean.RegisterBean;
import com.bradavan.shengmasi.model.net.Params;
import com.bradavan.shengmasi.model.net.RetrofitHelper;
import com.bradavan.shengmasi.ui.widget.LimitInputEditText;
import com.bradavan.shengmasi.ui.widget.VCodeTextView;
import com.bradavan.shengmasi.utils.Init;
import com.bradavan.shengmasi.utils.StringUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.et_phone)
    LimitInputEditText etPhone;
    @BindView(R.id.et_code)
    LimitInputEditText etCode;
    @BindView(R.id.tv_get_code)
    VCodeTextView tvGetCode;
    @BindView(R.id.et_password)
    LimitInputEditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        unbinder = ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tvTitle.setText(R.string.register_title);
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
    }

    @OnClick({R.id.tv_left, R.id.tv_get_code, R.id.btn_register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                register();
                break;
            case R.id.tv_get_code:
                getSecurityCode();
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * 注册
     */
    public void register() {
        // Fields are read without trimming, so leading or trailing spaces go into the checks and
        // the request exactly as typed.
        String userName = etPhone.getText().toString();
        String password = etPassword.getText().toString();
        String code = etCode.getText().toString();
        // Each check stops at the first failure with its own toast, so only one problem is
        // reported per tap and no request is sent.
        if (TextUtils.isEmpty(userName)) {
            Init.showToast("号码不能为空");
            return;
        }
        // An empty number gets its own message before the format check runs.
        if (!StringUtils.isMobilePhone(userName)) {
            Init.showToast("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Init.showToast("验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Init.showToast("密码不能为空");
            return;
        }

        loadingDialog.show();
        // Phone, password and code go to Params.register in that order; the request runs on the
        // I/O scheduler, with its callbacks on the main thread.
        RetrofitHelper.getUserApi()
                .register(Params.register(userName, password, code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RegisterBean>() {
                    // Empty because onNext or onError has already dismissed the dialog.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Init.showToast("网络异常");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(RegisterBean registerBean) {
                        loadingDialog.dismiss();
                        // 注册成功回到登录页
                        if (registerBean.errcode == 0) {
                            finish();
                        }
                        // The message is toasted in the success style whatever errcode is; a
                        // failed registration leaves the form filled in.
                        Init.showSuccessToast(registerBean.errmsg);
                    }
                });
    }

    /**
     * 发送验证码
     */
    public void getSecurityCode() {
        // Runs the same two phone checks as register, so a code is only requested for a number
        // that passes them.
        final String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Init.showToast("手机号不能为空");
            return;
        }
        if (!StringUtils.isMobilePhone(phone)) {
            Init.showToast("请输入正确的手机号码");
            return;
        }
        loadingDialog.show();
        // The second argument "1" is passed to Params.sendCode along with the number; this screen
        // always sends that value.
        RetrofitHelper.getUserApi()
                .sendCode(Params.sendCode(phone, "1"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {
                        // On success this callback, not onNext, dismisses the dialog; onError
                        // dismisses it on failure.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Init.showToast("网络异常");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        // The countdown starts only after the server accepts, so a refused request
                        // does not start it.
                        if (baseBean.errcode == 0) {
                            tvGetCode.countDown();
                        }
                        Init.showSuccessToast(baseBean.errmsg);
                    }
                });
    }
}
