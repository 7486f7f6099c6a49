/*
 * Puts text on the system clipboard as plain text with a fixed label; text that StringUtils deems
 * blank is ignored and the clipboard stays unchanged.
 */
package com.iflytek.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.iflytek.common.util.StringUtils;

public class ClipboardUtils {
	
	public static void copyToClipboard(Context context, String text) {
		if (StringUtils.isNotBlank(text)) {
			ClipData textdata = ClipData.newPlainText("label", text);
			ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setPrimaryClip(textdata);
		}
	}
}
