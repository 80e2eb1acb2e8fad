/*
 * Helpers that send the user back to the login or main screen. backLogin marks the stored current
 * user as TYPE_OTHER_USER, signs out through UserManager and starts the login screen in a fresh
 * task. checkToken calls it when a server code marks the token as expired, after showing a toast
 * through Init, so Init must be set up first.
 */
package com.bradavan.shengmasi.utils;

import android.content.Intent;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.ui.activity.LoginActivity;
import com.bradavan.shengmasi.ui.activity.MainActivity;

/**
 * 用来操作Activity的一些事件
 * */

public class ActivityUtil {

    //返回登陆界面.退出当前账号
    public static void backLogin() {

        // The user record is saved as TYPE_OTHER_USER before App's current user is cleared, so the
        // stored state is written first.
        App appContext = App.getInstance();

        User currentUser = App.getInstance().getCurrentUser();
        // With no current user the save and clear are skipped, but logout and the screen change
        // still run.
        if (currentUser != null) {
            currentUser.type = User.TYPE_OTHER_USER;
            currentUser.save();
            App.getInstance().setCurrentUser(null);
        }

        UserManager.logoutUser();//注销dtCloud云

        Intent mIntent = new Intent(appContext, LoginActivity.class);
        // NEW_TASK is needed because the start comes from the application context rather than an
        // Activity; CLEAR_TASK removes every Activity of the old task, so Back cannot return to a
        // screen of the signed-out account.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(mIntent);
    }

    //启动主界面
    public static void backMain() {
        App appContext = App.getInstance();
        Intent mIntent = new Intent(appContext, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(mIntent);
    }

    /**
     * Any code other than 400006 is ignored.
     */
    public static void checkToken(int code) {
        //400006 //token 失效
        if (code == 400006) {
            Init.showToast("token失效");
            ActivityUtil.backLogin();
        }

    }
}
