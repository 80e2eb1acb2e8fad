/*
 * Keeps app-wide state in one Application object: a static handle to itself set in onCreate, the
 * current user loaded lazily from the local database, and the list of live activities. onCreate
 * sets up the libraries and registers lifecycle callbacks that add and remove activities, which
 * exitApp later finishes.
 */
package com.bradavan.shengmasi.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.activeandroid.ActiveAndroid;
import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.utils.Init;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class App extends Application {

    /**
     * Null until onCreate runs; getInstance() hands it to code that has no Context of its own.
     */
    private static App instance;
    private User currentUser;
    private final List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initialisers below, so anything they call can already use getInstance().
        instance = this;
        new Init(this);
        ActiveAndroid.initialize(this);
        JPushInterface.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * The row typed current, loaded once and kept; AppConfig.UID follows its uid.
     */
    public User getCurrentUser() {
        // If the database returns null the field stays null, so the lookup is tried again on the
        // next call.
        if (currentUser == null) {
            currentUser = User.getCurrentUser();
        }
        AppConfig.UID = currentUser == null ? null : currentUser.uid;
        return currentUser;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    //关闭所有界面
    public void exitApp() {
        // Loops over a copy, so the original list can change while the activities are being
        // finished.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
