/*
 * Placeholder page that shows an empty FrameLayout with a blank title while details load. Its
 * result, cancel and timeout hooks do nothing, so it never reacts to dialogs or returned
 * activities.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;

/**
 * 加载中的空白页面（详情加载完成前占位）
 */
public class LoadingPage extends AnimationPageBase {

	public LoadingPage(AnimationActivity activity) {
		super(activity);
	}

	@Override
	protected View createView() {
		// An empty frame keeps the page area blank without adding any child views.
		return new FrameLayout(activity);
	}

	@Override
	public CharSequence getTitle() {
		return "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onTimedOut(LoadingDialog loadingDialog, int tag) {
	}
}
