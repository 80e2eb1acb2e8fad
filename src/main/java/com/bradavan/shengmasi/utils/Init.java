/*
 * Holds process-wide static handles that the constructor fills in: a Context, a Handler, the
 * Vibrator and one reused Toast. The constructor must run before any other method, because each of
 * them reads these fields. All four toast methods share the single Toast, so a new message
 * replaces the text of the toast already showing instead of stacking another.
 */
package com.bradavan.shengmasi.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

public class Init {

    public static Context context;
    public static Handler handler;
    public static Toast toast;
    public static Vibrator vibrator;

    public Init(Context mContext) {
        context = mContext;
        // new Handler() binds to the Looper of the thread that runs this constructor, so post and
        // postDelayed run their Runnables on that thread.
        handler = new Handler();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void vibrate() {
        // Vibrates only when the stored "vibrate" preference is true, and each pulse lasts 100 ms.
        boolean vibrate = Sp.getSpInstance().getBoolean("vibrate");
        if (vibrate) {
            vibrator.vibrate(100);
        }
    }

    public static void showErrorToast(String errorStr) {
        if (toast == null) {
            // The first call creates the Toast with the static context, and later calls only
            // change its text.
            toast = Toast.makeText(context, errorStr, Toast.LENGTH_SHORT);
        } else {
            toast.setText(errorStr);
        }
        toast.show();
    }

    public static void showInfo(String str) {
        if (toast == null) {
            toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

    public static void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    public static void showSuccessToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    public static void showLog(String flag, String message) {
        // Writes at error level under a tag made of "MyLog---" plus flag; for example, flag "net"
        // gives the tag "MyLog---net".
        Log.e("MyLog---" + flag, message);
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    static long time = 0;
    static String str = "";

    static long itime = 0;
    static String istr = "";

    static long stime = 0;
    static String sstr = "";
}
