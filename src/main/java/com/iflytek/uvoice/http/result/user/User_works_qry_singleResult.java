/*
 * Holds one user works with its progress fields, plus a formatter for the seconds value.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.request.BaseResult;

/**
 * 我的作品详情（含合成进度）
 */
public class User_works_qry_singleResult extends BaseResult {

	public UserWorks user_works;
	/**
	 * 合成进度（百分比）
	 */
	public int percent;
	/**
	 * 预计剩余时间（秒）
	 */
	public int remaining_time;

	/**
	 * 把秒数转为“x分x秒”的形式
	 */
	public static String getTimeStr(int seconds) {
		if (seconds < 60) {
			return seconds + "秒";
		}
		// For example, 125 gives 2 and 5 and returns 2分5秒, while 120 drops the seconds and returns
		// 2分. Negative input stays in the first branch.
		int minutes = seconds / 60;
		int secs = seconds % 60;
		return secs > 0 ? minutes + "分" + secs + "秒" : minutes + "分";
	}
}
