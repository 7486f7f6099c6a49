/*
 * Extracts the pointer index packed into a multi-touch action code by masking its index bits and
 * shifting them down.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.view.MotionEvent;

public final class TouchCompat {
    /**
     * 取得 ACTION_POINTER_DOWN/UP 对应的触点序号
     */
    public static int getActionIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
