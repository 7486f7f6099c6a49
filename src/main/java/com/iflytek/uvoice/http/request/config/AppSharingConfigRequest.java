/*
 * Requests the sharing configuration for one content type from app_cfg_sharing. The content type
 * is put into query params before the base constructor runs, and it is also kept in a public
 * field.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.config.AppCfgSharingParser;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;

/**
 * 获取分享配置接口请求信息
 */
public class AppSharingConfigRequest extends ApiRequest {

	/**
	 * This is written after the query params are built, so changing it later does not change what
	 * is sent.
	 */
	public int contentType;

	public AppSharingConfigRequest(HttpCallback callback, int contentType) {
		super(callback, "app_cfg_sharing", buildQueryParams(contentType));
		this.contentType = contentType;
	}

	private static RequestParams buildQueryParams(int contentType) {
		RequestParams params = new RequestParams();
		params.put("content_type", contentType);
		return params;
	}

	@Override
	public HttpResponse2 createResult() {
		return new App_cfg_sharingResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new AppCfgSharingParser();
	}

}
