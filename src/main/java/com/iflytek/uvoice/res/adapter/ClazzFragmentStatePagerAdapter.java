/*
 * Pages are given as a list of fragment classes. The page count is the list size, and each page is
 * a new instance of the class at that position.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.iflytek.uvoice.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ClazzFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private final List<Class<? extends Fragment>> fragmentClasses =
			new ArrayList<Class<? extends Fragment>>();

	public ClazzFragmentStatePagerAdapter(FragmentManager manager, Context context,
			List<Class<? extends Fragment>> fragments) {
		super(manager, context);
		// The classes are copied into this adapter's own list, so later changes to the caller's
		// list do not affect the pages. A null or empty list gives zero pages.
		if (!CollectionUtils.isEmpty(fragments)) {
			this.fragmentClasses.addAll(fragments);
		}
	}

	@Override
	protected Fragment createFragment(final Context context, final int position) {
		// The fragment is created without arguments, so each class needs a public no-argument
		// constructor.
		return Fragment.instantiate(context,
				fragmentClasses.get(position).getName());
	}

	@Override
	public int getCount() {
		return fragmentClasses != null && !fragmentClasses.isEmpty() ? fragmentClasses.size()
				: 0;
	}
}
