/*
 * Requests the synthesis server configuration for a province from app_cfg_synth_server.
 * province_name is passed as query params built before the base constructor runs, and
 * AppCfgSynthServerParser fills an App_cfg_synth_serverResult from the reply.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.config.AppCfgSynthServerParser;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

/**
 * 获取合成服务器配置接口请求信息
 */
public class AppSynthServerConfigRequest extends ApiRequest {

	public AppSynthServerConfigRequest(HttpCallback callback,
			String provinceName) {
		super(callback, "app_cfg_synth_server", buildQueryParams(provinceName));
	}

	/**
	 * This is static so it can be called in the super argument list, where no instance method can
	 * be reached yet.
	 */
	private static RequestParams buildQueryParams(String provinceName) {
		RequestParams params = new RequestParams();
		params.put("province_name", provinceName);
		return params;
	}

	@Override
	public HttpResponse2 createResult() {
		return new App_cfg_synth_serverResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new AppCfgSynthServerParser();
	}
}
