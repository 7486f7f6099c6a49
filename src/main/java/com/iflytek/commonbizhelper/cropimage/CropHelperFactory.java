/*
 * Returns a crop gesture helper chosen by platform level: a BaseTouchDetector below ECLAIR, a
 * MultiTouchDetector below GINGERBREAD, otherwise a ScaleCropHelper.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.content.Context;
import android.os.Build;

public final class CropHelperFactory {
    public static CropHelper createHelper(Context context, GestureCallback callback) {
        CropHelper helper;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            helper = new BaseTouchDetector(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            helper = new MultiTouchDetector(context);
        } else {
            helper = new ScaleCropHelper(context);
        }
        // The callback is attached here for whichever helper was chosen, before the helper is
        // returned.
        helper.setCallback(callback);
        return helper;
    }
}
