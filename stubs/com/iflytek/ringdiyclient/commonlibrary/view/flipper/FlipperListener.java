/*
 * Replacement for the flipper library's FlipperListener (an outside library, not in the tree). Its users name
 * the page-change and click callbacks in several ways; the flipper calls every page-change form when the page
 * changes and every click form on a tap. The boolean says whether a user's touch caused the change.
 */
package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.view.View;

public interface FlipperListener {
	default void onPageChanged(int position, boolean byUser) {
	}

	default void onPageSelected(int position, boolean byUser) {
	}

	default void onFlipped(int position, boolean byUser) {
	}

	default void onFlipChanged(int position, boolean byUser) {
	}

	default boolean onItemClick(View view, int position) {
		return false;
	}

	default boolean onFlipItemClick(View view, int position) {
		return false;
	}

	default boolean onBannerClick(View view, int position) {
		return false;
	}
}
