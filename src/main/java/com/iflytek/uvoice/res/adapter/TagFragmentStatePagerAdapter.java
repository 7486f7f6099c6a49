/*
 * Pager adapter base giving one page per tag, with page count and titles taken from its own copy
 * of the tag list. Each page's bundle carries its tag under the subclass-supplied key, then goes
 * to the three-argument createFragment for the subclass to add to and build the fragment.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.iflytek.uvoice.util.CollectionUtils;
import com.iflytek.domain.bean.Tag;

import java.util.ArrayList;
import java.util.List;

public abstract class TagFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private final List<Tag> tags = new ArrayList<Tag>();
	private final String bundleKey;
	public TagFragmentStatePagerAdapter(FragmentManager fm, Context context, List<Tag> tags, String bundleKey) {
		super(fm,context);
		this.bundleKey = bundleKey;
		// A null or empty list leaves the adapter with zero pages rather than failing.
		if(!CollectionUtils.isEmpty(tags)) {
			this.tags.addAll(tags);
		}
	}

	@Override
    protected final Fragment createFragment(Context context, int position) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(bundleKey, tags.get(position));
	    return createFragment(context, position, bundle);
    }
	
	protected abstract Fragment createFragment(Context context, int position, Bundle bundle);
	
	@Override
	public int getCount() {
		return tags.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
	    return tags.get(position).getTagName();
	}
}
