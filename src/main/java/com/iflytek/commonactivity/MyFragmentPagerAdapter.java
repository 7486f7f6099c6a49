/*
 * Serves a prebuilt list of BaseFragment objects to a pager through FragmentPagerAdapter: the
 * pager reads getCount and then requests each position through getItem.
 */
package com.iflytek.commonactivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * BaseFragment 列表的分页适配器
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<BaseFragment> fragments;

    /** 页面类别标记，如 "bgmusic"、"myworks" */
    private final String type;

    public MyFragmentPagerAdapter(FragmentManager fragmentManager,
                                  ArrayList<BaseFragment> fragments, String type) {
        super(fragmentManager);
        this.fragments = fragments;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        // Requires a non-null list and a position in 0..size-1, because the list is indexed
        // directly.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return fragments == null ? 0 : fragments.size();
    }
}
