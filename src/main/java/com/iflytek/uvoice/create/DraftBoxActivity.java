/*
 * Draft-box screen on a titled base activity whose title bar is a DraftBoxFragment. The activity
 * switches the left nav between icon and label and the right label between "编辑" and "删除" by edit
 * mode; back finishes only when neither edit mode nor the fragment's exit result holds.
 */
package com.iflytek.uvoice.create;

import android.os.Bundle;
import android.view.View;

import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.uvoice.user.DraftBoxFragment;

/**
 * 草稿箱
 */
public class DraftBoxActivity extends BaseTitleActivity {

	/**
	 * Only setEditMode writes this; onCreate sets it false so the right label starts as "编辑".
	 */
	private boolean editMode = false;

	@Override
	protected int getLayoutId() {
		return 2;
	}

	@Override
	protected AnimationPageBase createTitleBar() {
		return new DraftBoxFragment(this);
	}

	@Override
	protected void onLeftNavClick() {
		// Shows the label instead of the icon, then has the fragment reload its data.
		leftNavIcon.setVisibility(View.GONE);
		leftNavLabel.setVisibility(View.VISIBLE);
		if (titleBar != null) {
			((DraftBoxFragment) titleBar).refreshData();
		}
	}

	@Override
	public void onBackClick() {
		// The fragment leaves edit mode on every back press, before the finish decision; a true
		// result keeps the activity open and restores the icon.
		boolean isEmpty = ((DraftBoxFragment) titleBar).exitEditMode();
		if (editMode || isEmpty) {
			leftNavIcon.setVisibility(View.VISIBLE);
			leftNavLabel.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	public void setEditMode(boolean isEdit) {
		editMode = isEdit;
		if (editMode) {
			rightNavLabel.setText("删除");
		} else {
			rightNavLabel.setText("编辑");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEditMode(false);
	}
}
