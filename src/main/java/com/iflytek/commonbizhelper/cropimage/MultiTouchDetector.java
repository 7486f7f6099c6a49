/*
 * Tracks which finger drives a drag so coordinates keep coming from one pointer while other
 * fingers touch and lift. handleTouchEvent updates the active pointer id on down, up, cancel and
 * secondary-pointer-up, turns that id into an index for the current event, and then passes the
 * event to the base class. getTouchX and getTouchY read coordinates at that index.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

@TargetApi(5)
public class MultiTouchDetector extends BaseTouchDetector {
    /**
     * Id of the finger whose coordinates are reported; INVALID_POINTER_ID after the gesture ends.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Index of the active pointer in the current event, refreshed by handleTouchEvent before the
     * base class runs.
     */
    private int pointerIndex = 0;

    public MultiTouchDetector(Context context) {
        super(context);
    }

    @Override
    float getTouchX(MotionEvent ev) {
        // findPointerIndex gives -1 when the id is absent, and an out-of-range index makes getX
        // throw, so the first pointer's coordinate is used instead.
        try {
            return ev.getX(pointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float getTouchY(MotionEvent ev) {
        // Same fallback to the first pointer as getTouchX.
        try {
            return ev.getY(pointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = TouchCompat.getActionIndex(action);
                int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // If the active finger lifts, the other finger takes over (index 0 hands off
                    // to 1, any other to 0), and the last touch point is moved to it so the drag
                    // does not jump.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                }
                break;
        }
        // With no active pointer, pointer id 0 is looked up instead.
        pointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        return super.handleTouchEvent(ev);
    }
}
