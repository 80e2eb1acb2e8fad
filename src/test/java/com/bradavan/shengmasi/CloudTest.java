package com.bradavan.shengmasi;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.shengmasi.app.App;
import com.bradavan.shengmasi.app.AppConfig;
import com.bradavan.shengmasi.model.db.Device;
import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.ui.activity.MainActivity;
import com.bradavan.shengmasi.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubcloud.Cloud;
import stubcloud.Purifier;
import stubcloud.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the stub cloud runs, and helpers seed it the way the app's own screens would leave things.
 * The store outlives each test, so everything a test uses is made new by it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {
    public static final String PASSWORD = "12345678";
    /** The screens a test opened, closed last first after it (destroying unregisters EventBus and device callbacks). */
    protected final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    protected Store store;

    @Before
    public void startCloud() {
        Cloud.start();
        store = Cloud.store();
        // callbacks of the screens of earlier tests
        Cloud.stateCallbacks.clear();
        Cloud.messageCallbacks.clear();
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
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

    /** Starts the screen that the intent asks for, as Android would, and keeps it among the screens. */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Taps the view on the screen and opens the screen that it starts. */
    protected <T extends Activity> T from(Activity screen, int id, Class<T> cls) {
        click(screen.findViewById(id));
        return open(cls, shadowOf(screen).getNextStartedActivity());
    }

    /** As the app starts: Splash, 3 s, then the screen that it opens for the signed-in user. */
    protected MainActivity openMain() {
        SplashActivity splash = open(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The views of that class in the tree under v, in order. */
    protected static <V extends View> List<V> find(View v, Class<V> cls, List<V> out) {
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), cls, out);
        }
        return out;
    }

    /** The RecyclerView inside the screen's EasyRecyclerView, after a layout pass. */
    protected static RecyclerView list(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return find(activity.findViewById(R.id.recyclerView), RecyclerView.class, new ArrayList<>()).get(0);
    }
}
