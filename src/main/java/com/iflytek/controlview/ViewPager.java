/*
 * A ViewPager for use in layouts that forwards both constructors to the support-library ViewPager,
 * so all paging behaviour comes from that class.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 布局中使用的 ViewPager(页面切换监听、页面变换等沿用 support ViewPager)
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
