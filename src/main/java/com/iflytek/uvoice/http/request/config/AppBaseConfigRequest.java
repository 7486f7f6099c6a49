/*
 * Asks app_base_config for the app's base configuration and sends a trimmed version string as
 * app_version.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.config.AppBaseConfigParser;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

/**
 * app_base_config 获取app基础配置接口请求
 */
public class AppBaseConfigRequest extends BaseRequest {
	private String appVersion;

	/**
	 * For example, "3.2.1" becomes "3.2". versionName must be non-null and contain a dot: with no
	 * dot, lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException from this
	 * constructor.
	 */
	public AppBaseConfigRequest(HttpCallback callback, String versionName) {
		super(callback, "app_base_config");
		// 去掉最后一个 "." 及其后的部分
		appVersion = versionName.substring(0, versionName.lastIndexOf("."));
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		// The only value sent, already trimmed at construction, so createBody does no string work
		// of its own.
		params.put("app_version", appVersion);
		return new ParamBuilder().toJsonBody(params);
	}

	@Override
	public HttpResponse2 createResult() {
		return new AppBaseConfigResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new AppBaseConfigParser();
	}

}
