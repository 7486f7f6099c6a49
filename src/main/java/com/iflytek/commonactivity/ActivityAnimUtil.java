package com.iflytek.commonactivity;

import android.app.Activity;
import android.content.Intent;

/**
 * 带动画启动 activity 的工具类，退出动画ID放入 intent，由 AnimationActivity.finish() 使用
 */
public abstract class ActivityAnimUtil {
	/**
	 * 默认的开启activity的动画
	 * 
	 * @param intent
	 * @param enAni 启动activity的进入动画
	 * @param exAni 结束activity时的退出动画
	 */
	public static void startWithAnim(Activity activity, Intent intent,
			int enAni, int exAni) {
		startWithAnimTag(activity, intent, enAni, exAni, null);
	}

	/**
	 * 默认的开启activity结果的动画
	 * 
	 * @param intent
	 * @param requestCode
	 * @param enAni 启动activity的进入动画
	 * @param exAni 结束activity时的退出动画
	 */
	public static void startForResultWithAnim(Activity activity, Intent intent,
			int requestCode, int enAni, int exAni) {
		startForResultWithAnimTag(activity, intent, requestCode, enAni, exAni,
				null);
	}

	/**
	 * 将退出动画ID放在到intent里，在finish中调用，以保持一致
	 * 
	 * @param intent
	 * @param requestCode
	 * @param enAni
	 * @param exAni
	 * @param tag
	 */
	public static void startForResultWithAnimTag(Activity activity, Intent intent,
			int requestCode, int enAni, int exAni, String tag) {
		intent.putExtra("r_finish_anim_id", exAni);
		activity.startActivityForResult(intent, requestCode);
		if (enAni != -1) {
			activity.overridePendingTransition(enAni, R.anim.ani_none);
		}
	}

	/**
	 * 将退出动画ID放在到intent里，在finish中调用，以保持一致
	 * 
	 * @param intent
	 * @param enAni
	 * @param exAni
	 * @param tag
	 */
	public static void startWithAnimTag(Activity activity, Intent intent,
			int enAni, int exAni, String tag) {
		intent.putExtra("r_finish_anim_id", exAni);
		activity.startActivity(intent);
		if (enAni != -1) {
			activity.overridePendingTransition(enAni, R.anim.ani_none);
		}
	}
}
