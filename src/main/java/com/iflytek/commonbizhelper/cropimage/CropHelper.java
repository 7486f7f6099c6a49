/*
 * Contract for a touch handler that turns a view's MotionEvents into drag and scale calls on a
 * GestureCallback.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.view.MotionEvent;

/**
 * 裁剪手势处理(按系统版本选择实现，见 CropHelperFactory)
 */
public interface CropHelper {
    void setCallback(GestureCallback callback);

    boolean handleTouchEvent(MotionEvent ev);

    boolean isScaleInProgress();
}
