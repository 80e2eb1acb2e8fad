// Stands in for the JPush Android client's cn.jpush.android.api.JPushInterface (not served): a registration id
// kept in this install's preferences, and deliver(), by which the stub cloud pushes a message to this install.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.EXTRA_MESSAGE";
    private static Context context;

    private JPushInterface() {
    }

    /** Starts the service for this install; called from Application.onCreate. */
    public static void init(Context context) {
        getRegistrationID(context);
    }

    /** Made once per install and kept. */
    public static synchronized String getRegistrationID(Context context) {
        JPushInterface.context = context.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    /** Stand-in only: broadcasts message to this install's receiver, on the main looper, if the id is its own. */
    public static void deliver(String registrationId, String message) {
        Context c;
        synchronized (JPushInterface.class) {
            c = context;
            if (c == null || !getRegistrationID(c).equals(registrationId)) return;
        }
        new Handler(Looper.getMainLooper()).post(() -> c.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED)
                .setPackage(c.getPackageName()).putExtra(EXTRA_MESSAGE, message)));
    }
}
