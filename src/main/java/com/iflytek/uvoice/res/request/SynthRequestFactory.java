/*
 * Builds and sends the synthesis, payment-order and draft-save requests with the stored context,
 * returning each request after it is sent. The synthesis request adds the device UUID, and each
 * payment order gets a newly generated UUID. It also reads the "advance_help" flag from
 * "common_sp_name", which defaults to true and is never cleared here.
 */
package com.iflytek.uvoice.res.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.common.util.PrefsUtils;
import com.iflytek.common.util.UuidUtils;
import com.iflytek.domain.b.DeviceInfo;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.user.UserDraftsSaveRequest;

import java.util.ArrayList;

public class SynthRequestFactory {
	private Context context;
	
	public SynthRequestFactory(Context context) {
		this.context = context;
	}

	public WorksSynthAddRequest createWorksSynthRequest(HttpCallback callback,
														ArrayList<SynthInfo> synthInfos,
														int worksType,
														String draftId,
														String imgUrl,
														boolean isShop,
														int shareToCommunity) {
		// The device UUID comes from the DeviceInfo singleton, so every synthesis request from the
		// same device carries the same value.
		WorksSynthAddRequest request = new WorksSynthAddRequest(
				callback, synthInfos, worksType, draftId, DeviceInfo.getInstance().getDeviceUuid(),
				imgUrl, isShop, shareToCommunity);
		request.send(context);
		return request;
	}
	
	public PayOrderGenRequest createPayOrderRequest(HttpCallback callback,
			String product_name,
			String orderId,
			int work_type,
			ArrayList<PayOrderSpeaker> speakerVec,
			int pay_type,
			int improve_flag) {
		// A new UUID is generated on each call, so two orders with the same orderId still carry
		// different UUIDs.
		PayOrderGenRequest request = new PayOrderGenRequest(callback, product_name, orderId, UuidUtils.generateUuid(), 
				work_type, speakerVec, pay_type, improve_flag);
		request.send(context);
		return request;
	}
	
	public UserDraftsSaveRequest createDraftSaveRequest(HttpCallback callback, String p_work_id,String work_name, String work_text,
			int speaker_type, int bgm_class, int work_type) {
		// Same request and field order as CreateRequestFactory.createDraftsSaveRequest.
		UserDraftsSaveRequest request = new UserDraftsSaveRequest(
				callback, p_work_id, work_name, work_text, speaker_type, bgm_class, work_type);
		request.send(context);
		return request;
	}
	
	public boolean isAdvanceHelpShown() {
		SharedPreferences sp = PrefsUtils.getSharedPreferences(context,
				"common_sp_name");
		// The default of true means a fresh install reports true until something stores false
		// under "advance_help".
		return sp.getBoolean("advance_help", true);
	}
}
