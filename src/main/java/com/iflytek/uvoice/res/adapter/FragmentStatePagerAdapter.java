/*
 * Base pager adapter that stores a Context and routes the support library's getItem to
 * createFragment with that context.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	private final Context context;

	public FragmentStatePagerAdapter(FragmentManager manager, Context context) {
		super(manager);
		this.context = context;
	}

	@Override
	public final Fragment getItem(final int position) {
		// getItem is final, so subclasses supply their pages only through createFragment.
		return createFragment(context, position);
	}

	protected abstract Fragment createFragment(final Context context,
			final int position);
}
