/*
 * Shows or hides the soft keyboard for an EditText through the InputMethodManager taken from the
 * field's own context.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 *
 */
public class KeyboardUtils 
{
	/**
	 * 显示软键盘
	 */
	public static void showSoftInput(Context context, EditText input) {
		// The context argument is only null-checked, and the service comes from input's context.
		if (context != null && input != null) {
			InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(input, 0);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static boolean hideSoftInput(EditText input) {
		InputMethodManager imm = (InputMethodManager) input.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
}
