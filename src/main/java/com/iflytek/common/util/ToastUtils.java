/*
 * Shows short or timed toasts through the application context, at the default position or pinned
 * to the top or bottom with an offset scaled to screen height.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.iflytek.system.ScreenUtils;

/**
 * Toast工具
 *
 */

public class ToastUtils {
    /**
     * 显示Toast
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 居于顶部显示Toast
     */
    public static void showToastAtTop(Context context, String text, int duration){
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        // The offset is 70% of screen height down from the top, so a 1920px screen gives 1920*7/10
        // = 1344px.
        toast.setGravity(Gravity.TOP, 0, ScreenUtils.getScreenHeight(context)*7/10);
        toast.show();
    }

    public static void showShortToast(Context context, String text) {
        showToastAtTop(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 居于底部显示Toast
     */
    public static void showToastAtBottom(Context context, String text, int duration){
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        // The offset is a tenth of screen height above the bottom edge, e.g. 192px on a 1920px
        // screen.
        toast.setGravity(Gravity.BOTTOM, 0, ScreenUtils.getScreenHeight(context)/10);
        toast.show();
    }
}
