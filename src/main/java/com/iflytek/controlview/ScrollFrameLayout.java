/*
 * FrameLayout moved horizontally by rewriting its leftMargin, which is clamped to a configurable
 * range. scrollLeft and scrollRight turn a pixel delta into an absolute margin and pass it to
 * scrollToPosition. scrollToPosition calls onScrollEnd only when the margin actually changes.
 * onLayout forwards changed bounds to the same listener. The layout moves only when its layout
 * params are MarginLayoutParams.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 通过修改 leftMargin 左右移动的布局，移动范围为 [minLeftMargin, maxLeftMargin]
 */
public class ScrollFrameLayout extends FrameLayout {

    public interface OnLayoutListener {
        /**
         * 一次移动完成
         */
        void onScrollEnd();

        /**
         * 布局位置变化
         */
        void onLayoutChanged(int l, int t, int r, int b);
    }

    private int minLeftMargin = 0;
    /**
     * Unbounded until set, so at first only the lower bound limits movement.
     */
    private int maxLeftMargin = Integer.MAX_VALUE;
    private OnLayoutListener listener;

    public ScrollFrameLayout(Context context) {
        super(context);
    }

    public ScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMinLeftMargin(int minLeftMargin) {
        this.minLeftMargin = minLeftMargin;
    }

    public void setMaxLeftMargin(int maxLeftMargin) {
        this.maxLeftMargin = maxLeftMargin;
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * 向左移动 dx 像素
     */
    public void scrollLeft(int dx) {
        // A smaller margin moves the view left; margin 50, dx 80 and min 0 land at 0.
        scrollToPosition(getLeftMargin() - dx);
    }

    /**
     * 向右移动 dx 像素
     */
    public void scrollRight(int dx) {
        scrollToPosition(getLeftMargin() + dx);
    }

    /**
     * 移动到指定 leftMargin(限制在移动范围内)
     */
    public void scrollToPosition(int position) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (!(params instanceof MarginLayoutParams)) {
            // Without margin params there is nothing to move and the listener is not called.
            return;
        }
        // If min exceeds max, min wins because it is applied last.
        int margin = Math.max(minLeftMargin, Math.min(maxLeftMargin, position));
        MarginLayoutParams marginParams = (MarginLayoutParams) params;
        if (marginParams.leftMargin != margin) {
            marginParams.leftMargin = margin;
            // Setting the params again requests a new layout, which is what makes the move take
            // effect.
            setLayoutParams(marginParams);
            if (listener != null) {
                listener.onScrollEnd();
            }
        }
    }

    private int getLeftMargin() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Reads 0 when there are no margin params.
        return params instanceof MarginLayoutParams ? ((MarginLayoutParams) params).leftMargin : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && listener != null) {
            listener.onLayoutChanged(left, top, right, bottom);
        }
    }
}
