/*
 * Creates fragments from a class list and gives each one a type argument based on its tab
 * position.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class AnchorTabFragmentPagerAdapter extends ClazzFragmentStatePagerAdapter {
	public AnchorTabFragmentPagerAdapter(FragmentManager manager, Context context,
			final List<Class<? extends Fragment>> fragmentsVec) {
		super(manager, context, fragmentsVec);
	}

	@Override
	protected Fragment createFragment(final Context context, final int position) {
		final Bundle args = new Bundle();
		// Position 0 gets type 1 and every other position gets type 2. The value is stored as a
		// Serializable Integer.
		args.putSerializable("type",
				(position == 0 ? 1 : 2));
		Fragment result = super.createFragment(context, position);
		// This replaces the arguments from super.createFragment, which instantiates the class
		// without any.
		result.setArguments(args);
		return result;
	}
}
