/*
 * Creates a SampleFragment per tag page and gives every page the same RecycledViewPool, so lists
 * on different pages can share recycled item views.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.res.SampleFragment;

import java.util.List;

public class AudioFragmentStatePagerAdapter extends TagFragmentStatePagerAdapter {
	/**
	 * One pool per adapter instance, shared by all the pages it creates.
	 */
	private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

	public AudioFragmentStatePagerAdapter(FragmentManager manager, Context context, List<Tag> tagVec) {
		super(manager, context, tagVec, "tag");
	}

	@Override
	protected Fragment createFragment(Context context, int position, Bundle extras) {
		// The cast holds because the class name passed is SampleFragment's own.
		SampleFragment fragmnet = (SampleFragment)Fragment.instantiate(context, SampleFragment.class.getName(), extras);
		fragmnet.setRecycledViewPool(recycledViewPool);
		return fragmnet;
	}

	/**
	 * The empty body means the base class's page removal does not run for this adapter.
	 */
	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
	}
}
