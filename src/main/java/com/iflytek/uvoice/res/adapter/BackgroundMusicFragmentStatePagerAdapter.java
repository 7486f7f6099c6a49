/*
 * Creates a BgMusicFragment for each tag page and passes it the page index and the caller's source
 * type in the "index" and "from_type" arguments.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.create.BgMusicFragment;

import java.util.List;

public class BackgroundMusicFragmentStatePagerAdapter extends TagFragmentStatePagerAdapter {
    private final int fromType;

    public BackgroundMusicFragmentStatePagerAdapter(FragmentManager manager, Context context,
                                                    List<Tag> tagVec,
                                                    final int fromType) {
        super(manager, context, tagVec, "tag");
        this.fromType = fromType;
    }

    @Override
    protected Fragment createFragment(Context context, int position,final Bundle extras) {
    	 // These keys are written into the extras bundle passed in, alongside the tag entry the
    	 // base class adds.
    	 extras.putInt("index", position);
    	 extras.putInt("from_type",fromType);
         return Fragment.instantiate(context, BgMusicFragment.class.getName(), extras);
    }
}
