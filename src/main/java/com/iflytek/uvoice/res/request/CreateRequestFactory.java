/*
 * Builds and immediately sends the create module's HTTP requests with the stored context, then
 * returns each request to the caller; results arrive through the given HttpCallback. It also reads
 * and clears two one-time flags in SharedPreferences: "create_help" in "common_sp_name" and
 * "key_audiocreate_tip" in "audio_create_tip". Both read as true until the matching mark method
 * stores false.
 */
package com.iflytek.uvoice.res.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.common.util.PrefsUtils;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.SceneQryRequest;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.TextSegmentRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.config.AppSynthServerConfigRequest;
import com.iflytek.uvoice.http.user.UserDraftsDelRequest;
import com.iflytek.uvoice.http.user.UserDraftsSaveRequest;

import java.util.ArrayList;

/**
 * create模块request
 * 
 */
public class CreateRequestFactory {
	/**
	 * Used both to send requests and to open the preference files.
	 */
	private Context context;
	
	public CreateRequestFactory(Context context) {
		this.context = context;
	}
	
	public AppSynthServerConfigRequest createSynthServerRequest(HttpCallback callback, String ver) {
		AppSynthServerConfigRequest request = new AppSynthServerConfigRequest(callback, ver);
		// The request is already sent when it is returned, so callers must not send it again.
		request.send(context);
		return request;
	}
	
	public UserVipInfoRequest createUserVipInfoRequest(HttpCallback callback) {
		UserVipInfoRequest request = new UserVipInfoRequest(callback);
		request.send(context);
		return request;
	}
	
	public UserDraftsDelRequest createDraftsDeleteRequest(HttpCallback callback, ArrayList<String> pDraftVec) {
		// The id list is handed to the request as given.
		UserDraftsDelRequest request = new UserDraftsDelRequest(callback, pDraftVec);
		request.send(context);
		return request;
	}
	
	public UserDraftsSaveRequest createDraftsSaveRequest(HttpCallback callback,
			String p_work_id, String p_work_name, String p_work_text, int p_speaker_type, int p_bg_class, int p_work_type) {
		// The draft fields go straight to the request, in the same order as the parameters.
		UserDraftsSaveRequest request = new UserDraftsSaveRequest(
				callback, p_work_id,p_work_name, p_work_text, p_speaker_type, p_bg_class, p_work_type);
		request.send(context);
		return request;
	}
	
	public SceneQryRequest createSceneQueryRequest(HttpCallback callback, int type) {
		// The type value is passed through unchanged.
		SceneQryRequest request = new SceneQryRequest(callback, type);
		request.send(context);
		return request;
	}
	
	/**
	 * 是否第一次进入创建页面
	 */
	public boolean isCreateHelpShown() {
		// The default of true means a fresh install reports true until markCreateHelpShown has
		// run.
		SharedPreferences sp = PrefsUtils.getSharedPreferences(context,
				"common_sp_name");
		return sp.getBoolean("create_help", true);
	}
	
	/**
	 * 是否需要显示音频制作提示
	 */
	public boolean isAudioCreateTipShown() {
		// Returns true until markAudioCreateTipShown stores false under the same file and key.
		SharedPreferences sp = PrefsUtils.getSharedPreferences(context, "audio_create_tip");
		return sp.getBoolean("key_audiocreate_tip", true);
	}
	
	public void markAudioCreateTipShown() {
		SharedPreferences sp = PrefsUtils.getSharedPreferences(context, "audio_create_tip");
		// apply writes to disk asynchronously, but later reads in this process already see false.
		sp.edit().putBoolean("key_audiocreate_tip", false).apply();
	}
	
	public FreeWorksQueryRequest createFreeWorksQueryRequest(HttpCallback callback) {
		FreeWorksQueryRequest request = new FreeWorksQueryRequest(callback);
		request.send(context);
		return request;
	}
	
	public SpeakerQryRequest createSpeakerQueryRequest(HttpCallback callback, String scene_flag){
		// scene_flag is passed through unchanged to the speaker query.
		SpeakerQryRequest request = new SpeakerQryRequest(callback, scene_flag);
		request.send(context);
		return request;
	}
	
	public void markCreateHelpShown() {
		SharedPreferences sp = PrefsUtils.getSharedPreferences(context,
				"common_sp_name");
		SharedPreferences.Editor editor = sp.edit();
		// Clears the flag that isCreateHelpShown reads, in the same file and under the same key.
		editor.putBoolean("create_help", false).apply();
	}
	
	public SpeakerPriceListRequest createSpeakerPriceListRequest(HttpCallback callback, String speakerId) {
		// The last two arguments are fixed, so every call differs only by callback and speakerId.
		SpeakerPriceListRequest request = new SpeakerPriceListRequest(callback, speakerId, 20, 0);
		request.send(context);
		return request;
	}
	

	
	/**
	 * 句子分割
	 */
	public TextSegmentRequest createTextSegmentRequest(HttpCallback callback, String text){
		// Sends the whole text in one request; the callback receives the result.
		TextSegmentRequest request = new TextSegmentRequest(callback, text);
		request.send(context);
		return request;
	}
}
