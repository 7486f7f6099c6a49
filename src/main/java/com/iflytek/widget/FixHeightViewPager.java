/*
 * ViewPager that takes the height of its tallest attached page instead of the height its parent
 * offers.
 */
package com.iflytek.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class FixHeightViewPager extends ViewPager {
    public FixHeightViewPager(Context context) {
        super(context);
    }

    public FixHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured at the pager's width spec and the largest AT_MOST height
            // allowed, so it reports its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(1024 * 1024 * 1024 - 1,
                    MeasureSpec.AT_MOST));
            int h = child.getMeasuredHeight();
            if (h > height)
                height = h;
        }
        // With no children, or only zero-height ones, the parent's spec is used unchanged.
        // Otherwise pages 300 and 450 px tall make the pager exactly 450.
        if (height != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
