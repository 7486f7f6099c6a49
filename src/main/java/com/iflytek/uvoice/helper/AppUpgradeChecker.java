/*
 * Sends an upgrade request and, on success, stores the result on the application helper. It then
 * passes the upgrade flag, url, tips and target version to the UpdateChecker listener. silentCheck
 * suppresses the failure toast and is also forwarded to the listener.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.commonbizhelper.upgrade.UpdateChecker;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.request.config.AppUpgradeRequest;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

/**
 * 应用版本更新检查：请求服务端升级信息，并把结果交给升级管理器
 */
public class AppUpgradeChecker extends UpdateChecker implements HttpCallback {

	// 不提示检查结果（无更新时不弹提示）
	private boolean silentCheck;
	// 强制检查
	private boolean force;

	private AppUpgradeRequest request;

	public AppUpgradeChecker(Context context, boolean silentCheck, boolean force) {
		super(context);
		this.silentCheck = silentCheck;
		this.force = force;
	}

	@Override
	public void doCheck() {
		// A check already in flight is cancelled, so only the latest request reports back.
		if (request != null) {
			request.cancel();
		}
		request = new AppUpgradeRequest(this);
		request.send(context);
	}

	@Override
	public void onResponse(HttpResponse2 response, int errorType) {
		// Cleared first, so a later doCheck doesn't cancel a request that has already finished.
		request = null;
		// A non-zero errorType, a result of another type, or a server-reported failure all count
		// as failure.
		if (errorType != 0 || !(response instanceof App_upgradeResult)
				|| !((App_upgradeResult) response).requestSuccess()) {
			if (!silentCheck) {
				showToast("检查更新失败，请稍后再试");
			}
			return;
		}
		App_upgradeResult result = (App_upgradeResult) response;
		UVoiceApplication.getInstance().getHelper().upgradeResult = result;
		if (listener != null) {
			listener.onCheckResult(silentCheck, result.is_need_upgrade, result.url,
					result.tips, result.target_version_no);
		}
	}
}
