/*
 * Signs a user in with a phone number and password through UserManager, then loads the profile
 * before opening MainActivity. login checks the fields and calls loginUser. On success,
 * saveUserInfo finds or creates the local User by uid, makes it the app's current user and stores
 * uid, token and type. Only after that does getUserInfo copy the profile into that same current
 * user and save it. The loading dialog stays up across both calls, and the register and
 * forget-password links open their own screens.
 */
package com.bradavan.shengmasi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.dtcloud.result.UserInfoResult;
import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.ui.widget.LimitInputEditText;
import com.bradavan.shengmasi.utils.Init;
import com.bradavan.shengmasi.utils.StringUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.rl_header)
    RelativeLayout rlHeader;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_forgetpassword)
    TextView tvForgetpassword;
    @BindView(R.id.et_phone)
    LimitInputEditText etPhone;
    @BindView(R.id.et_password)
    LimitInputEditText etPassword;
    @BindView(R.id.cb_visiable)
    CheckBox cbVisiable;
    @BindView(R.id.btn_login)
    Button btnLogin;
    /**
     * Tracks the toggle itself rather than the checkbox's checked state; it starts false, so the
     * field begins masked.
     */
    private boolean isPasswordShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        unbinder = ButterKnife.bind(this);

        initEvent();
    }

    private void initEvent() {
        cbVisiable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPasswordShown = !isPasswordShown;
                if (isPasswordShown) {
                    // A null transformation shows plain text, and a new
                    // PasswordTransformationMethod masks it again.
                    etPassword.setTransformationMethod(null);
                } else {
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Changing the transformation moves the cursor, so it is put back at the end of
                // the text.
                etPassword.setSelection(etPassword.getText().toString().length());
            }
        });
    }

    @OnClick({R.id.btn_login, R.id.tv_register, R.id.tv_forgetpassword, R.id.rl_header})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();//点击登录
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));//点击注册
                break;
            case R.id.tv_forgetpassword:
                Intent intent = new Intent(this, ForgetPasswrodActivity.class);
                // Opens the shared reset screen in forget mode; ForgetPasswrodActivity reads the
                // same "TYPE" key.
                intent.putExtra("TYPE", AppConfig.FORGET_PASSWORD);
                startActivity(intent);
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        String userName = etPhone.getText().toString();
        String password = etPassword.getText().toString();
        // The checks run in the order phone empty, phone format, password empty, and each one
        // stops at its own toast.
        if (TextUtils.isEmpty(userName)) {
            Init.showToast("号码不能为空");
            return;
        }
        if (!StringUtils.isMobilePhone(userName)) {
            Init.showToast("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Init.showToast("密码不能为空");
            return;
        }
        // The dialog stays up through getUserInfo; loginUser's success path never dismisses it,
        // only the later callbacks do.
        loadingDialog.show();
        UserManager.loginUser(userName, password, new DTIOperateCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult, int i) {
                // saveUserInfo must run first, because it sets the current user that getUserInfo
                // then reads and fills.
                saveUserInfo(loginResult);//保存用户信息
                getUserInfo();//获取用户信息
            }

            @Override
            public void onFail(Object o, int i, String s) {
                loadingDialog.dismiss();
                // A failure toasts the text of the returned object rather than the message string
                // s.
                Init.showToast(o.toString());
            }
        });
    }

    /**
     * ————————————————用户信息相关—————————————
     */
    private void getUserInfo() {
        UserManager.getUserInfo(new DTIOperateCallback<UserInfoResult>() {
            @Override
            public void onSuccess(UserInfoResult userInfoResult, int i) {
                if (userInfoResult.getErrcode() == 0) {
                    User user = App.getInstance().getCurrentUser();
                    // avatar takes the server image only while it is null, so an avatar already
                    // set is kept; head is overwritten on every login.
                    if (user.avatar == null) {
                        user.avatar = userInfoResult.getData().getImage();
                    }
                    user.sex = userInfoResult.getData().getSex();
                    user.head = userInfoResult.getData().getImage();
                    user.height = userInfoResult.getData().getHeight();
                    user.weight = userInfoResult.getData().getWeight();
                    user.nickname = userInfoResult.getData().getNickname();
                    user.save();
                    // MainActivity opens only after the profile is saved; any errcode other than 0
                    // keeps the user on this screen and shows the server's message.
                    start(MainActivity.class);
                    finish();
                } else {
                    Init.showToast(userInfoResult.getErrmsg());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFail(Object o, int i, String s) {
                loadingDialog.dismiss();
                Init.showToast(s);
            }
        });
    }

    //保存用户信息
    private void saveUserInfo(LoginResult loginResult) {

        // An existing User for this uid is reused, so a repeat login updates that object rather
        // than starting a new one.
        User user = User.getUserById(loginResult.getData().getUid());
        if (user == null) {
            user = new User();
        }
        // It is made current before its fields are set; because it is the same object, the
        // assignments below are visible through getCurrentUser.
        App.getInstance().setCurrentUser(user);
        user.uid = loginResult.getData().getUid();
        user.token = loginResult.getData().getToken();
        user.type = User.TYPE_CURRENT_USER;
        user.save();
    }

    @Override
    public void onClick(View v) {
        // Opens RegisterActivity through the base class's start helper.
        start(RegisterActivity.class);
    }

}
