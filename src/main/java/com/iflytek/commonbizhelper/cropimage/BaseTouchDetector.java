/*
 * Turns single-pointer touch events into drag offsets for a GestureCallback. ACTION_DOWN records
 * the start point, and each ACTION_MOVE reports the change since the previous event and then
 * stores the new point. All other actions are ignored.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 单指拖动处理
 */
public class BaseTouchDetector implements CropHelper {
    GestureCallback callback;
    float lastTouchX;
    float lastTouchY;

    public BaseTouchDetector(Context context) {
    }

    @Override
    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * Overridable hooks for the coordinates; every delta is measured with them.
     */
    float getTouchX(MotionEvent ev) {
        return ev.getX();
    }

    float getTouchY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean isScaleInProgress() {
        return false;
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = getTouchX(ev);
                lastTouchY = getTouchY(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = getTouchX(ev);
                float y = getTouchY(ev);
                if (!isScaleInProgress() && callback != null) {
                    callback.drag(x - lastTouchX, y - lastTouchY);
                }
                // Updated even when the drag is skipped, so the next delta starts from this point
                // instead of jumping.
                lastTouchX = x;
                lastTouchY = y;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this handler's view.
        return true;
    }
}
