/*
 * Pager adapter that keeps the parent's fragment handling and only supplies page titles from a
 * parallel tag list.
 */
package com.iflytek.commonactivity;

import android.support.v4.app.FragmentManager;

import com.iflytek.domain.bean.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagMyFragmentPagerAdapter extends MyFragmentPagerAdapter {


    private final List<Tag> tags;

    public TagMyFragmentPagerAdapter(FragmentManager fragmentManager,
                                         ArrayList<BaseFragment> fragments, String type,List<Tag> tags) {
        super(fragmentManager, fragments, type);
        this.tags = tags;
    }

    // 页签标题取自对应 Tag 的名称
    @Override
    public CharSequence getPageTitle(int position) {

        // Tags must line up with fragments by index; a shorter list throws
        // IndexOutOfBoundsException.
        return tags.get(position).getTagName();
    }
}
