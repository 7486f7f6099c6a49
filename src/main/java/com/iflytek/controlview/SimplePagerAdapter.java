package com.iflytek.controlview;

import android.support.v4.view.PagerAdapter;

/**
 * 由调用方实现 getCount、instantiateItem、destroyItem、isViewFromObject 的 PagerAdapter
 */
public abstract class SimplePagerAdapter extends PagerAdapter {
}
