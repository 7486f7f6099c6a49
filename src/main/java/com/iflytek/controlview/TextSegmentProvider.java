/*
 * Lazily created process-wide singleton; each getter ignores its context and returns an empty
 * string.
 */
package com.iflytek.controlview;

import android.content.Context;

/**
 * MultiLineTextView 各布局模式追加的文字段。
 * 目前没有配置任何文字段，各段均为空。
 */
public class TextSegmentProvider {

	private static TextSegmentProvider instance;

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized TextSegmentProvider getInstance() {
		if (instance == null) {
			instance = new TextSegmentProvider();
		}
		return instance;
	}

	private TextSegmentProvider() {
	}

	public CharSequence getHeader(Context context) {
		return "";
	}

	public CharSequence getBody(Context context) {
		return "";
	}

	public CharSequence getFooter(Context context) {
		return "";
	}

	public CharSequence getNote(Context context) {
		return "";
	}

	public CharSequence getExtra(Context context) {
		return "";
	}
}
