/*
 * Resets a password for a phone number using an SMS verification code. The "TYPE" extra only
 * chooses the title and defaults to AppConfig.FORGET_PASSWORD; both modes send the same requests.
 * The code button checks the phone number and requests a code, and the VCodeTextView countdown
 * starts when errcode is 0. Confirm checks the phone number, code and password, sends them, and
 * closes the screen when errcode is 0. Both requests run on the io scheduler, deliver on the main
 * thread and show the inherited loading dialog while pending.
 */
package com.bradavan.shengmasi.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.bean.BaseBean;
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
 * 忘记 修改密码
 */
public class ForgetPasswrodActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.et_phone)
    LimitInputEditText etPhone;
    @BindView(R.id.et_code)
    LimitInputEditText etCode;
    @BindView(R.id.tv_get_code)
    VCodeTextView tvGetCode;
    @BindView(R.id.et_password)
    LimitInputEditText etPassword;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    /**
     * Chooses between the forget and change titles; it is read once in onCreate.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_passwrod);
        type = getIntent().getIntExtra("TYPE", AppConfig.FORGET_PASSWORD);
        unbinder = ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        if (type == AppConfig.FORGET_PASSWORD) {
            tvTitle.setText(R.string.forget_password_title);
        } else {
            tvTitle.setText(R.string.change_password_title);
        }

        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
    }

    @OnClick({R.id.tv_left, R.id.tv_get_code, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                resetPassword();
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
     * 密码重置
     */
    public void resetPassword() {
        String userName = etPhone.getText().toString();
        String password = etPassword.getText().toString();
        String code = etCode.getText().toString();
        // The checks run in the order phone empty, phone format, code, password, so only the first
        // failing field is reported.
        if (TextUtils.isEmpty(userName)) {
            Init.showToast("号码不能为空");
            return;
        }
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

        // The dialog is dismissed in onError or onNext, which is why onCompleted below has nothing
        // to do.
        loadingDialog.show();
        RetrofitHelper.getUserApi()
                .forgetPasword(Params.forgetPassword(userName, password, code))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Init.showToast("网络异常");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        loadingDialog.dismiss();
                        // errcode 0 closes the screen, and the server's errmsg is toasted in every
                        // case, so the reason for a failure reaches the user.
                        if (baseBean.errcode == 0) {
                            finish();
                        }
                        Init.showSuccessToast(baseBean.errmsg);
                    }
                });

    }

    /**
     * 发送验证码
     */
    public void getSecurityCode() {
        final String phone = etPhone.getText().toString();
        // The phone number is checked as in resetPassword, so no code request goes out for an
        // empty or malformed number.
        if (TextUtils.isEmpty(phone)) {
            Init.showToast("手机号不能为空");
            return;
        }

        if (!StringUtils.isMobilePhone(phone)) {
            Init.showToast("请输入正确的手机号码");
            return;
        }
        loadingDialog.show();
        // resetPassword reads the phone field again instead of reusing this value, so the number
        // must not be changed between requesting the code and confirming.
        RetrofitHelper.getUserApi()
                .sendCode(Params.sendCode(phone, "2"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {
                        // In this request the dialog is dismissed in onCompleted, which follows
                        // onNext on success, or in onError.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Init.showToast("网络异常");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        // The countdown starts only after the server accepts the request, so a
                        // rejected send starts no countdown.
                        if (baseBean.errcode == 0) {
                            tvGetCode.countDown();
                        }
                        Init.showSuccessToast(baseBean.errmsg);
                    }
                });

    }
}
