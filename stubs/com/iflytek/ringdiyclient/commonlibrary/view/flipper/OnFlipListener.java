/*
 * Replacement for the flipper library's OnFlipListener (an outside library, not in the tree): page change
 * (the boolean says whether a user's touch caused it) and tap on the shown page.
 */
package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.view.View;

public interface OnFlipListener {
	void onPageSelected(int position, boolean byUser);

	boolean onItemClick(View view, int position);
}
