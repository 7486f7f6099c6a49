/*
 * Carries a video works through to a pay order. It can upload a local video to OSS first, then
 * saves the works with the template's fields, then requests an order at the chosen price level.
 * submitOrSave goes straight to the order when a works id already exists. startUpload saves with a
 * ready URL or uploads first. Server replies arrive in onResponse, which tells the save reply from
 * the order reply by comparing each with the request last sent. Upload results are moved onto the
 * UI thread before any callback or next step runs.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.UuidUtils;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SaveMaterial;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.OssUploader;
import com.iflytek.uvoice.http.request.VideoWorksSaveRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.Video_works_saveResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频作品保存：（需要时）上传本地视频，保存作品，再按所选档位生成支付订单
 */
public class VideoSaveTask implements HttpCallback {

	/**
	 * When the upload fails or there is no video to use, onCancelled is followed at once by
	 * onFailed. A failed save or order reports onFailed alone.
	 */
	public interface SaveCallback {
		/** 作品已保存 */
		void onWorksSaved(String worksId);

		/** 保存或下单失败 */
		void onFailed();

		/** 视频上传失败 */
		void onCancelled();

		/** 本地视频已上传 */
		void onUploaded(String localPath, String url);

		/** 订单已生成 */
		void onPayOrder(Pay_order_genResult result);
	}

	/** 订单的作品类型：视频 */
	private static final int WORKS_TYPE_VIDEO = 3;

	private final Activity activity;
	private final VideoTemplate template;
	private final VideoPrice price;
	private final boolean idleWay;
	private final String payType;
	private final int sceneNo;
	private final SaveCallback callback;

	/**
	 * Starts as the caller's id. It is replaced by the server's id when a save returns one, and is
	 * then used for the order.
	 */
	private String worksId;
	/**
	 * Used for the upload, for the onUploaded report, and for the video size sent with the save.
	 */
	private String localPath;
	private OssUploader uploader;
	/**
	 * Last save request and last order request sent. onResponse compares replies against these by
	 * identity and clears each one once its reply is handled.
	 */
	private VideoWorksSaveRequest saveRequest;
	private PayOrderGenRequest orderRequest;

	/**
	 * @param idleWay 闲时合成
	 * @param payType 支付方式：1 声币，2 支付宝，3 微信，可为空
	 * @param sceneNo 场景编号，-1 表示无
	 */
	public VideoSaveTask(Activity activity, VideoTemplate template, VideoPrice price, boolean idleWay,
			String payType, int sceneNo, SaveCallback callback) {
		this.activity = activity;
		this.template = template;
		this.price = price;
		this.idleWay = idleWay;
		this.payType = payType;
		this.sceneNo = sceneNo;
		this.callback = callback;
	}

	/**
	 * 已有作品时直接下单，否则先保存作品
	 */
	public void submitOrSave(String worksId) {
		this.worksId = worksId;
		// A non-blank id means the works already exists, so only the order is needed; otherwise
		// the works is saved with no video URL.
		if (StringUtils.isNotBlank(worksId)) {
			requestPayOrder();
		} else {
			saveWorks(null);
		}
	}

	/**
	 * 视频地址为空时先上传本地视频，然后保存作品并下单
	 */
	public void startUpload(String worksId, String localPath, String videoUrl) {
		this.worksId = worksId;
		this.localPath = localPath;
		// A ready URL skips the upload. Otherwise the local file must exist to be uploaded. With
		// neither, the task ends at once with onCancelled and then onFailed.
		if (StringUtils.isNotBlank(videoUrl)) {
			saveWorks(videoUrl);
		} else if (StringUtils.isNotBlank(localPath) && new File(localPath).exists()) {
			uploadVideo();
		} else {
			callback.onCancelled();
			callback.onFailed();
		}
	}

	private void uploadVideo() {
		uploader = new OssUploader(new OssUploader.UploadListener() {
			@Override
			public void onFailure() {
				// The upload listener may be called off the UI thread, so its result is handled on
				// the UI thread before callbacks or the next request run.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploader = null;
						callback.onCancelled();
						callback.onFailed();
					}
				});
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onSuccess(final String url) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploader = null;
						callback.onUploaded(localPath, url);
						// The works is saved only after a successful upload, with the uploaded URL
						// as its video address.
						saveWorks(url);
					}
				});
			}
		});
		uploader.upload(localPath, "video_works");
	}

	private void saveWorks(String videoUrl) {
		saveRequest = new VideoWorksSaveRequest(this);
		saveRequest.templateId = template.id;
		saveRequest.userId = UserManager.getInstance().getUserId();
		saveRequest.name = template.name;
		saveRequest.speakerNo = template.speaker_no;
		saveRequest.speakerName = template.speaker_name;
		saveRequest.bgmusicId = template.bgmusic_id;
		saveRequest.resolution = template.resolution;
		// template_type is held as a string and is sent as an int.
		saveRequest.templateType = NumberUtils.parseInt(template.template_type);
		saveRequest.videoUrl = videoUrl;
		saveRequest.videoDuration = template.video_duration;
		// The size is sent only when a local path was given. File.length gives 0 if that file no
		// longer exists.
		if (StringUtils.isNotBlank(localPath)) {
			saveRequest.videoSize = new File(localPath).length();
		}
		saveRequest.description = template.description;
		// Each material is wrapped in a SaveMaterial. A null material list leaves the field unset.
		if (template.materials != null) {
			saveRequest.materials = new ArrayList<SaveMaterial>();
			for (Material material : template.materials) {
				saveRequest.materials.add(new SaveMaterial(material));
			}
		}
		saveRequest.send(activity);
	}

	private void requestPayOrder() {
		// Each order gets a freshly generated UUID. The idle flag is sent as 2 for idle-time
		// synthesis and 1 otherwise.
		orderRequest = new PayOrderGenRequest(this, template.name, worksId,
				UuidUtils.generateUuid(), WORKS_TYPE_VIDEO, null, idleWay ? 2 : 1, sceneNo);
		orderRequest.videoTplId = template.id;
		// The price level and the pay type are optional, and each is sent only when present.
		if (price != null) {
			orderRequest.level = NumberUtils.parseInt(price.id);
		}
		if (StringUtils.isNotBlank(payType)) {
			orderRequest.payType = NumberUtils.parseInt(payType);
		}
		orderRequest.send(activity);
	}

	@Override
	public void onResponse(HttpResponse2 response, int errorType) {
		if (response == null) {
			return;
		}
		// A reply that matches neither the last save request nor the last order request is
		// ignored.
		if (response.getHttpRequest() == saveRequest) {
			saveRequest = null;
			Video_works_saveResult result = (Video_works_saveResult) response;
			// Success requires both a completed transport (errorType 0) and the server's success
			// flag.
			if (errorType == 0 && result.requestSuccess()) {
				// Keeps the caller's id when the server returns none.
				if (StringUtils.isNotBlank(result.works_id)) {
					worksId = result.works_id;
				}
				callback.onWorksSaved(worksId);
				// A successful save is always followed by an order request for the same works.
				requestPayOrder();
			} else {
				callback.onFailed();
			}
		} else if (response.getHttpRequest() == orderRequest) {
			orderRequest = null;
			Pay_order_genResult result = (Pay_order_genResult) response;
			if (errorType == 0 && result.requestSuccess()) {
				callback.onPayOrder(result);
			} else {
				callback.onFailed();
			}
		}
	}
}
