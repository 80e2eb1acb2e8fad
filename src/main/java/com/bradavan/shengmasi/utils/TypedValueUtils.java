/*
 * Converts a dp value to pixels using the context's display density and truncates the fraction: at
 * density 2.0, 10.6 dp gives 21.2, which becomes 21.
 */
package com.bradavan.shengmasi.utils;

import android.content.Context;
import android.util.TypedValue;

public class TypedValueUtils {

    public static int dipToPixel(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

}
