/*
 * Changes the signed-in user's password. The three fields are checked locally, and only when all
 * checks pass are the old and new passwords sent to the server, with a loading dialog shown until
 * the reply. A reply with errcode 0 closes the screen.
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
import com.bradavan.shengmasi.model.net.Params;
import com.bradavan.shengmasi.model.net.RetrofitHelper;
import com.bradavan.shengmasi.ui.widget.LimitInputEditText;
import com.bradavan.shengmasi.utils.Init;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.et_old_password)
    LimitInputEditText etOldPassword;
    @BindView(R.id.et_new_password)
    LimitInputEditText etNewPassword;
    @BindView(R.id.et_new_password_again)
    LimitInputEditText etNewPasswordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        unbinder = ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tvTitle.setText(R.string.change_password_title);
        Drawable drawable = getResources().getDrawable(R.drawable.select_nav_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Bounds are set so that setCompoundDrawables has a size to draw the back arrow at.
        tvLeft.setCompoundDrawables(drawable, null, null, null);
    }

    @OnClick({R.id.tv_left, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                changePassword();
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * 修改密码
     */
    public void changePassword() {
        // Fields are read as typed, without trimming, so any spaces become part of the password.
        String oldPwd = etOldPassword.getText().toString();
        String newPwd = etNewPassword.getText().toString();
        String newPwdAgain = etNewPasswordAgain.getText().toString();
        // Checks run in order and stop at the first failure with its own toast, so an empty old
        // password is reported even when the new ones also differ.
        if (TextUtils.isEmpty(oldPwd)) {
            Init.showToast("原密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            Init.showToast("新密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(newPwdAgain)) {
            Init.showToast("请再次输入新密码");
            return;
        }
        // Compared exactly, with no trimming, so "abc" and "abc " count as different.
        if (!newPwd.equals(newPwdAgain)) {
            Init.showToast("两次输入的新密码不一致");
            return;
        }

        loadingDialog.show();
        // The request is built from both passwords and runs on the I/O scheduler, with its
        // callbacks on the main thread.
        RetrofitHelper.getUserApi()
                .changePwd(Params.changePwd(oldPwd, newPwd))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean>() {
                    // Nothing to do here, because onNext or onError has already dismissed the
                    // dialog.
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
                        // The server's message is toasted in the success style whatever errcode
                        // says; only errcode 0 closes the screen.
                        loadingDialog.dismiss();
                        if (baseBean.errcode == 0) {
                            finish();
                        }
                        Init.showSuccessToast(baseBean.errmsg);
                    }
                });
    }
}
