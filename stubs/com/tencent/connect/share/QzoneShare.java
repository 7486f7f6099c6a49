/*
 * Stand-in for the QQ SDK (com.tencent.connect), which is not present: a share to Qzone ends as cancelled
 * (IUiListener.onCancel on the main looper); it never completes.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QzoneShare {
	public QzoneShare(Context context, QQToken token) {
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		Tencent.cancel(listener);
	}
}
