/*
 * Wraps the common OSS uploader so that callers pass only a file and a target directory. Each
 * upload is posted as a task through AppCache. That task reads the OSS endpoint, bucket, keys and
 * URL prefix from the app's base config, and reports failure to the listener when the config is
 * missing. cancel sets a flag that stops a still-queued task and also cancels the inner uploader.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

/**
 * 上传文件到阿里云 OSS：读取应用配置中的 OSS 参数，在后台线程上传
 */
public class OssUploader {

	public interface UploadListener extends com.iflytek.commonbizhelper.oss.OssUploader.UploadListener {
	}

	private final UploadListener listener;
	private final com.iflytek.commonbizhelper.oss.OssUploader uploader;
	private volatile boolean cancelled;

	public OssUploader(UploadListener listener) {
		this.listener = listener;
		this.uploader = new com.iflytek.commonbizhelper.oss.OssUploader(listener);
	}

	/**
	 * @param localPath 本地文件
	 * @param targetDir OSS 上的目录
	 */
	public void upload(final String localPath, final String targetDir) {
		// Each new upload clears a cancel left over from an earlier one.
		cancelled = false;
		AppCache.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				AppBaseConfigResult config = AppCache.getAppBaseConfig();
				if (config == null) {
					if (listener != null) {
						listener.onFailure();
					}
					return;
				}
				uploader.upload(UVoiceApplication.getInstance(), localPath, targetDir,
						config.oss_END_POINT_INTERNET, config.oss_BUCKET_NAME,
						config.oss_ACCESS_KEY, config.oss_ACCESS_SECRET,
						config.oss_OSS_FILE_URL_PREFIX);
			}
		});
	}

	public void cancel() {
		cancelled = true;
		uploader.cancel();
	}
}
