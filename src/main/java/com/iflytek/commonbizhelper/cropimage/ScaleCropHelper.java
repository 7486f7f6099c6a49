/*
 * Adds pinch scaling to MultiTouchDetector for platform level 9 and above. Each touch event goes
 * first to a ScaleGestureDetector and then to the inherited handling, whose result is returned.
 * The detector's listener forwards finite scale factors and the gesture's focus point to the
 * inherited callback, and scale progress is reported from the detector.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(9)
public class ScaleCropHelper extends MultiTouchDetector {
    protected final ScaleGestureDetector scaleDetector;

    public ScaleCropHelper(Context context) {
        super(context);
        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                boolean success = true;
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is not forwarded, and onScale returns false for it.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    success = false;
                else
                    callback.scale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return success;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true keeps the detector delivering onScale calls for this gesture.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    @Override
    public boolean isScaleInProgress() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // The detector's own return value is ignored, so only the inherited handler decides the
        // result.
        scaleDetector.onTouchEvent(event);
        return super.handleTouchEvent(event);
    }
}
