/*
 * Starts an app upgrade check. show() calls showDialog with silentCheck true and force false;
 * showDialog builds an AppUpgradeChecker from those flags and an UpgradeManager named after the
 * app, then attaches it with the given context and listener.
 */
package com.iflytek.uvoice.util;

import android.content.Context;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.system.StoragePaths;
import com.iflytek.commonbizhelper.upgrade.UpgradeManager;
import com.iflytek.uvoice.helper.AppUpgradeChecker;

/**
 * 版本更新检查入口
 */
public class SessionEventHub {
	public static SessionEventHub create() {
		return new SessionEventHub();
	}

	// 版本更新
	public void show(Context context,
			UpgradeManager.ManagerListener upgradeManagerListener) {
		showDialog(context, true, false,
				upgradeManagerListener);
	}

	public void showDialog(Context ctx,
			boolean silentCheck, boolean force,
			UpgradeManager.ManagerListener upgradeManagerListener) {

		AppUpgradeChecker wChecker = new AppUpgradeChecker(ctx,
							silentCheck, force);

		UpgradeManager wUpgradeManager = new UpgradeManager(
				ctx.getString(R.string.app_name),
				StoragePaths.getInstance().getAppSubDir());
		// The silent flag comes from force, not silentCheck, so show() runs the manager with
		// silent false.
		wUpgradeManager.setSilent(force);
		wUpgradeManager.setAppContext(ctx.getApplicationContext());
		wUpgradeManager.attach(ctx, wChecker,
				upgradeManagerListener);
	}
}
