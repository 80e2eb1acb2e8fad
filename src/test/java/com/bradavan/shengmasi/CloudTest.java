package com.bradavan.shengmasi;

import android.view.View;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.model.db.Device;
import com.bradavan.shengmasi.model.db.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubcloud.Cloud;
import stubcloud.Purifier;
import stubcloud.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the stub cloud runs, and helpers seed it the way the app's own screens would leave things.
 * The store outlives each test, so everything a test uses is made new by it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {
    public static final String PASSWORD = "12345678";
    protected Store store;

    @Before
    public void startCloud() {
        Cloud.start();
        store = Cloud.store();
        // callbacks of the screens of earlier tests
        Cloud.stateCallbacks.clear();
        Cloud.messageCallbacks.clear();
    }

    /** A new account (phone no other test uses, password PASSWORD), not signed in. */
    protected Store.Account newAccount() {
        return store.addAccount(store.freshPhone(), PASSWORD);
    }

    /** Signs the account in as LoginActivity leaves it: SDK session, current User row (type 1) with the profile. */
    protected User signIn(Store.Account a) {
        final boolean[] done = {false};
        UserManager.loginUser(a.phone, a.password, new DTIOperateCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result, int code) {
                done[0] = true;
            }

            @Override
            public void onFail(Object reason, int code, String message) {
                fail("sign-in refused: " + reason);
            }
        });
        waitFor(() -> done[0]);
        User user = User.getUserById(a.uid);
        if (user == null) user = new User();
        user.uid = a.uid;
        user.token = a.token;
        user.type = User.TYPE_CURRENT_USER;
        user.sex = a.sex;
        user.nickname = a.nickname;
        user.height = a.height;
        user.weight = a.weight;
        user.head = a.image;
        user.avatar = a.image;
        user.save();
        App.getInstance().setCurrentUser(user);
        AppConfig.UID = a.uid;
        return user;
    }

    /** A new account, signed in. */
    protected Store.Account signedIn() {
        Store.Account a = newAccount();
        signIn(a);
        return a;
    }

    /** A new online purifier bound to the signed-in user as admin, plus the Device row DeviceConnActivity saves. */
    protected Purifier pair() {
        Purifier p = store.addPurifier(AppConfig.UID);
        Device device = new Device();
        device.uid = AppConfig.UID;
        device.mac = p.mac;
        device.type = String.valueOf(AppConfig.DEVICE_TYPE);
        device.dataId = p.id;
        device.moduleIp = p.moduleIp;
        device.deviceId = p.deviceId;
        device.save();
        return p;
    }

    protected void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper (the cloud answers on other threads) until the condition holds; fails after 5 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 5 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
