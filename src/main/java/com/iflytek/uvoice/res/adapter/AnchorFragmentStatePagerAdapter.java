/*
 * Builds one AnchorFragment per tag page and adds the anchor type to the arguments bundle that
 * TagFragmentStatePagerAdapter supplies under the "key_tag" key.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.res.AnchorFragment;

import java.util.List;

public class AnchorFragmentStatePagerAdapter extends TagFragmentStatePagerAdapter {
	private final int type;

	public AnchorFragmentStatePagerAdapter(FragmentManager manager, Context context,
			List<Tag> tagVec, final int type) {
		super(manager, context, tagVec, "key_tag");
		this.type = type;
	}

	@Override
	protected Fragment createFragment(Context context, final int position, final Bundle extras) {
		// Only types 1 and 2 are accepted, and the check runs when a page is created, not when the
		// adapter is built.
		if (type != 1
				&& type != 2)
			throw new IllegalArgumentException(String.format(
					"error type %s", type));
		extras.putInt("type", type);
		return Fragment.instantiate(context, AnchorFragment.class.getName(),
				extras);
	}

	/**
	 * The empty body means the base class's page removal does not run for this adapter.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
