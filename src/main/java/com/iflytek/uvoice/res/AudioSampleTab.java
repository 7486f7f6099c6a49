/*
 * Hosts an AudioTabFragment inside a page and lets callers show or hide the page's background
 * view.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;

public class AudioSampleTab extends AnimationPageBase{
	private View bgView;
	
	public AudioSampleTab(AnimationActivity activity) {
		super(activity);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onTimedOut(LoadingDialog loadingDialog, int state) {
	}

	/**
	 * bgView is set only in createView, so this must not be called before the view has been
	 * created.
	 */
	public void setBackgroundVisible(boolean visible){
		if(visible){
			bgView.setVisibility(View.VISIBLE);
		}else{
			bgView.setVisibility(View.GONE);
		}
	}

	@Override
	protected View createView() {
		View rootView = View.inflate(activity, R.layout.activity_audiosample, null);
		
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		AudioTabFragment fragment = new AudioTabFragment();
		// commitAllowingStateLoss lets the swap run even after the activity has saved its state,
		// but then the swap may be lost when the activity is restored.
		fragmentManager.beginTransaction().replace(R.id.rl_container, fragment).commitAllowingStateLoss();
    		
    	bgView = rootView.findViewById(R.id.bgview);
		return rootView;
	}

	@Override
	public CharSequence getTitle() {
		return "音频配音";
	}
}
