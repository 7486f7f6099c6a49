/*
 * Sets up the app_upgrade API call with the installed app's version name as a request parameter,
 * and supplies the matching result object and parser for reading the reply.
 */
package com.iflytek.uvoice.http.request.config;

import com.iflytek.system.AppVersionUtils;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.config.AppUpgradeParser;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

/**
 * 检查更新接口请求信息
 */
public class AppUpgradeRequest extends ApiRequest {

	public AppUpgradeRequest(HttpCallback callback) {
		// The parameters come from a static helper because they must exist before the superclass
		// constructor runs, when no instance state is usable yet.
		super(callback, "app_upgrade", buildQueryParams());
	}

	private static RequestParams buildQueryParams() {
		RequestParams params = new RequestParams();
		// The version name is looked up through the application singleton, using the app's own
		// package name.
		params.put("app_version", AppVersionUtils.getAppVersionName(UVoiceApplication.getInstance(),
				UVoiceApplication.getInstance().getPackageName()));
		return params;
	}

	@Override
	public HttpResponse2 createResult() {
		return new App_upgradeResult();
	}

	@Override
	public HttpResponseParser<? extends HttpResponse2> createParser() {
		return new AppUpgradeParser();
	}

}
