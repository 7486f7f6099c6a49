/*
 * Shows a speaker list filtered by one tag from the launch URI. It does this by placing an
 * AnchorFragment inside an anonymous page whose title is that same tag.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Tag;

/**
 * 按音色标签跳转页面
 *
 */
public class VirtualSpeakerListActivity extends BaseTitleActivity
{

	@Override
	protected AnimationPageBase createTitleBar()
	{
		// Both createView and getTitle read getIntent().getData(), so the activity must be started
		// with a data URI or they throw a NullPointerException.
		AnimationPageBase content = new AnimationPageBase(this)
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data)
			{
			}

			@Override
			protected View createView()
			{
				View view = LayoutInflater.from(activity).inflate(
						R.layout.fragment_container, null);
				Fragment fragment = new AnchorFragment();
				Bundle bundle = new Bundle();
				Tag tag = new Tag();
				// Only the tag name is set; the fragment receives the tag under key_tag together
				// with type 1.
				tag.setTagName(getIntent().getData().getQueryParameter("tag"));
				bundle.putSerializable("key_tag", tag);
				bundle.putInt("type", 1);
				fragment.setArguments(bundle);
				// Plain commit throws if the activity has already saved its state, so this view
				// must be created before that point.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, fragment).commit();
				return view;
			}

			@Override
			public CharSequence getTitle()
			{
				return getIntent().getData().getQueryParameter("tag");
			}

			@Override
			public void onTimedOut(LoadingDialog loadingDialog, int state)
			{
			}
		};
		return content;
	}

	@Override
	protected int getLayoutId()
	{
		return 0;
	}

	@Override
	protected void onLeftNavClick()
	{
	}
}
