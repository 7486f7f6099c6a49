/*
 * Converts dp to whole pixels using the display density; every method here delegates to dip2px.
 */
package com.iflytek.common.util;

import android.content.Context;

/**
 * dp 与像素换算
 *
 */
public class DensityUtils {

    public static int dip2px(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(float dp, Context context) {
        return dip2px(dp, context);
    }

    public static int dpToPx(float dp, Context context) {
        return dip2px(dp, context);
    }

    public static int dipToPx(float dp, Context context) {
        return dip2px(dp, context);
    }

    public static int convertDpToPixelInt(float dp, Context context) {
        return dip2px(dp, context);
    }
}
