/*
 * RelativeLayout that reports large height-only size changes, such as the soft keyboard opening or
 * closing, to a single listener together with the height delta.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局：软键盘弹出或收起(高度明显变化)时通知监听者
 */
public class ResizeLayout extends RelativeLayout {

    public interface OnSizeChangedListener {
        /**
         * @param delta         高度减少量(键盘收起时为负)
         * @param keyboardShown 键盘是否弹出
         */
        void onSizeChanged(int w, int h, int oldw, int oldh, int delta, boolean keyboardShown);
    }

    /** 高度变化超过该值(dp)才视为键盘弹出或收起 */
    private static final int KEYBOARD_MIN_DP = 100;

    private OnSizeChangedListener listener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout, where the old size is zero, and any change in width, such as a
        // rotation.
        if (listener == null || oldw == 0 || oldh == 0 || w != oldw) {
            return;
        }
        int delta = oldh - h;
        int threshold = (int) (KEYBOARD_MIN_DP * getResources().getDisplayMetrics().density);
        // At density 2 the threshold is 200 px, so a drop from 1800 to 1100 px gives delta 700 and
        // keyboardShown true, while a 150 px change is ignored.
        if (Math.abs(delta) > threshold) {
            listener.onSizeChanged(w, h, oldw, oldh, delta, delta > 0);
        }
    }
}
