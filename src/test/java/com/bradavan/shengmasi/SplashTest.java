/*
 * Robolectric tests that start SplashActivity and run the main looper for 2900 ms, asserting that
 * nothing has started yet, then run it 100 ms more and assert that the splash is finishing and
 * which screen it started. The screen depends on the User row saved with TYPE_CURRENT_USER before
 * the splash is built. No row, or a row whose token is null, leads to LoginActivity. A row with a
 * token leads to MainActivity. storeUser saves that row through save().
 */
package com.bradavan.shengmasi;

import android.app.Activity;

import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.ui.activity.LoginActivity;
import com.bradavan.shengmasi.ui.activity.MainActivity;
import com.bradavan.shengmasi.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Splash waits 3 s, then opens LoginActivity or MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static void storeUser(String uid, String token) {
        User user = new User();
        user.uid = uid;
        user.token = token;
        user.type = User.TYPE_CURRENT_USER;
        user.save();
    }

    private static String screenAfterSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling only to 2900 ms, then expecting a null intent, shows that nothing is launched
        // early; the next 100 ms reaches the 3000 ms mark.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutUserOpensLogin() {
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void signedInUserOpensMain() {
        storeUser("1", "token");
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void userWithoutTokenOpensLogin() {
        // A stored uid with a null token still counts as signed out.
        storeUser("1", null);
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }
}
