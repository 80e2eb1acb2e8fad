/*
 * A lazily created, process-wide wrapper around the private "config" preferences file. The
 * synchronized getter ensures there is only one instance, built from Init.context, which must be
 * non-null on the first call. getBoolean returns false for a key that is absent.
 */
package com.bradavan.shengmasi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 设置
 */
public class Sp {

    private static Sp instance;
    private final SharedPreferences preferences;

    private Sp(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static synchronized Sp getSpInstance() {
        if (instance == null) {
            instance = new Sp(Init.context);
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
