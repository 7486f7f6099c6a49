package com.iflytek.commonbizhelper.cropimage;

/**
 * 裁剪手势回调
 */
public interface GestureCallback {
    /**
     * 单指拖动
     */
    void drag(float dx, float dy);

    /**
     * 双指缩放
     */
    void scale(float scaleFactor, float focusX, float focusY);
}
