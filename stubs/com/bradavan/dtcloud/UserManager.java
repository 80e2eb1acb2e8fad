// Stands in for the device-cloud SDK's account side: signs in against the stub cloud's Store (stubcloud), keeps the
// session (uid + token; a later sign-in elsewhere makes it stale) across restarts in this install's preferences, and
// reads the profile. Callbacks come on the main looper.
package com.bradavan.dtcloud;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.dtcloud.result.UserInfoResult;

import stubcloud.Cloud;
import stubcloud.Store;

public class UserManager {
    private static String uid, token;

    public static void loginUser(String phone, String password, DTIOperateCallback<LoginResult> callback) {
        Store store = Cloud.store();
        Store.Account a = store.account(phone);
        if (a == null || !a.phone.equals(phone)) {
            Cloud.fail(callback, 1001, "该账号未注册");
        } else if (!a.password.equals(password)) {
            Cloud.fail(callback, 1002, "密码错误");
        } else {
            uid = a.uid;
            token = store.newToken(a);
            session().edit().putString("uid", uid).putString("token", token).commit();
            Cloud.ok(callback, new LoginResult(uid, token));
        }
    }

    public static void getUserInfo(DTIOperateCallback<UserInfoResult> callback) {
        Store.Account a = me();
        if (a == null) {
            Cloud.fail(callback, 400006, "token失效");
            return;
        }
        Cloud.ok(callback, new UserInfoResult(0, "获取成功",
                new UserInfoResult.DataBean(a.image, a.sex, a.height, a.weight, a.nickname)));
    }

    public static void logoutUser() {
        uid = null;
        token = null;
        session().edit().clear().commit();
    }

    private static SharedPreferences session() {
        return ActivityThread.currentApplication().getSharedPreferences("dtcloud_session", Context.MODE_PRIVATE);
    }

    /** The signed-in account, or null when signed out or the token is stale. */
    static Store.Account me() {
        if (uid == null) {
            SharedPreferences session = session();
            uid = session.getString("uid", null);
            token = session.getString("token", null);
        }
        Store.Account a = uid == null ? null : Cloud.store().account(uid);
        return a != null && token.equals(a.token) ? a : null;
    }
}
