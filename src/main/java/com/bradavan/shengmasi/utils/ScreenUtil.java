/*
 * Converts dp to whole pixels, rounding to the nearest by adding 0.5 before truncating: at density
 * 1.5, 15 dp gives 22.5 + 0.5, which becomes 23.
 */
package com.bradavan.shengmasi.utils;

import android.content.Context;

public class ScreenUtil {

    //dp 转 px
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
