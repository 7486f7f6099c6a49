/*
 * Asks the system to install an APK by sending an ACTION_VIEW intent with the package-archive MIME
 * type. It returns silently on a null context, an empty path, a missing file, or when no activity
 * handles the intent.
 */
package com.iflytek.common.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.common.util.FileUriUtils;

import java.io.File;

/**
 * 调起系统安装器安装 apk
 *
 */
public class AppInstaller {

	public static void install(Context context, String apkPath) {
		if (context == null || TextUtils.isEmpty(apkPath)) {
			return;
		}
		File file = new File(apkPath);
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required when the context is not an Activity, and the read grant lets the
		// receiving installer open the file URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileUriUtils.getFileUri(context, file),
				"application/vnd.android.package-archive");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
