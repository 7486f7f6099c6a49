/*
 * Uploads, one at a time, each image material in a video template that has a local edited image
 * but no uploaded address yet, and stores each returned URL in replaced_img. start builds the
 * queue and begins the first upload. Each success removes its image and starts the next one. The
 * run ends in one callback on the UI thread: onAllUploaded when the queue empties, or onError on
 * the first failure. A cancel stops further uploads and any pending result callback.
 */
package com.iflytek.uvoice.helper;

import android.app.Activity;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.VideoTemplate;

import java.util.ArrayList;

/**
 * 依次上传视频模板中用户替换过的图片素材，上传后的地址写入 replaced_img
 */
public class VideoImageUploader {

	public interface UploadCallback {
		/** 全部图片上传完成 */
		void onAllUploaded();

		/** 上传失败 */
		void onError();
	}

	private final VideoTemplate template;
	private final UploadCallback callback;
	private final ArrayList<ImageMaterial> pending = new ArrayList<ImageMaterial>();
	private Activity activity;
	private OssUploader uploader;
	private volatile boolean cancelled;

	public VideoImageUploader(VideoTemplate template, UploadCallback callback) {
		this.template = template;
		this.callback = callback;
	}

	/**
	 * 开始上传
	 *
	 * @return 没有需要上传的图片时返回 false
	 */
	public boolean start(Activity activity) {
		this.activity = activity;
		pending.clear();
		if (template != null && template.materials != null) {
			for (Material material : template.materials) {
				if (material instanceof ImageMaterial) {
					ImageMaterial image = (ImageMaterial) material;
					// Images that already hold replaced_img are skipped. Calling start again after
					// a failure therefore resumes with the images not yet uploaded.
					if (StringUtils.isNotBlank(image.mDesImgPath) && StringUtils.isBlank(image.replaced_img)) {
						pending.add(image);
					}
				}
			}
		}
		if (pending.isEmpty()) {
			return false;
		}
		cancelled = false;
		uploadNext();
		return true;
	}

	public void cancelUpload() {
		cancelled = true;
		if (uploader != null) {
			uploader.cancel();
			uploader = null;
		}
	}

	private void uploadNext() {
		if (cancelled) {
			return;
		}
		if (pending.isEmpty()) {
			notifyResult(true);
			return;
		}
		final ImageMaterial image = pending.get(0);
		uploader = new OssUploader(new OssUploader.UploadListener() {
			@Override
			public void onFailure() {
				notifyResult(false);
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onSuccess(String url) {
				image.replaced_img = url;
				pending.remove(image);
				uploadNext();
			}
		});
		uploader.upload(image.mDesImgPath, "video_material");
	}

	private void notifyResult(final boolean success) {
		// Cancellation is checked both before posting and inside the posted task, so a cancel that
		// lands between the two still silences the callback.
		if (cancelled || callback == null || activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				if (success) {
					callback.onAllUploaded();
				} else {
					callback.onError();
				}
			}
		});
	}
}
