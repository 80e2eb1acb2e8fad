/*
 * Waits three seconds on the splash layout, then opens the main screen if a current user with both
 * uid and token exists, and the login screen otherwise, finishing itself on every path.
 */
package com.bradavan.shengmasi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bradavan.shengmasi.R;
import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.base.BaseActivity;
import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.utils.Init;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Init.postDelayed(new Runnable() {
            @Override
            public void run() {
                User user = App.getInstance().getCurrentUser();
                if (user != null) {
                    //uid或token为空时重新登录
                    if (TextUtils.isEmpty(user.uid) || TextUtils.isEmpty(user.token)) {
                        start(LoginActivity.class);
                        finish();
                        return;
                    } else {
                        start(MainActivity.class);
                    }


                } else {
                    start(LoginActivity.class);
                }

                // Reached on the main-screen and no-user paths; the empty-credential path finishes
                // and returns early.
                finish();
            }
        }, 3000);
    }
}
