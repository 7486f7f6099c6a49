/*
 * Concrete tag pager that builds each page as a VideoSampleFragment, whose arguments hold the tag
 * under "tag" and the page index under "position".
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.res.VideoSampleFragment;

import java.util.List;

public class VideoFragmentStatePagerAdapter extends TagFragmentStatePagerAdapter {

    public VideoFragmentStatePagerAdapter(FragmentManager fm, Context context, List<Tag> tags) {
        super(fm,context,tags,"tag");
    }

    @Override
    protected Fragment createFragment(Context context, int position, Bundle bundle) {
        bundle.putInt("position", position);
        // Fragment.instantiate attaches the bundle as the new fragment's arguments.
        return Fragment.instantiate(context, VideoSampleFragment.class.getName(), bundle);
    }

}
