/*
 * GridView that ignores the height its parent offers and measures as tall as all of its rows need.
 */
package com.iflytek.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class FixHeightGridView extends GridView {

    public FixHeightGridView(Context context) {
        super(context);
    }

    public FixHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixHeightGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 1024*1024*1024-1 is 2^30-1, the largest size a MeasureSpec's 30 size bits can hold.
        // Under AT_MOST, GridView sums the heights of its rows, so the grid neither cuts off rows
        // nor scrolls inside itself.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(1024 * 1024 * 1024 - 1,
                MeasureSpec.AT_MOST));
    }
}
