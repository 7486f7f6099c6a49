/*
 * Looks up process and service details through ActivityManager: a pid by process name, the current
 * process's name, and whether a service class is running. The current process name is found by
 * matching android.os.Process.myPid() against the running processes. It is then cached in a static
 * field shared by all callers.
 */
package com.iflytek.common.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * 获取当前进程名
 * 
 */
public class ProcessUtils {
	private static String processName = null;

	private ProcessUtils() {

	}

	/**
	 * 根据进程名获取对应进程的 pid
	 * 
	 * @return 找不到时,返回 -1
	 */
	public static int getPidByProcessName(Context context, String process) {
		int pid = -1;

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// This is a linear scan in which the first process with an equal name wins; otherwise -1
		// stays. process must not be null.
		for (RunningAppProcessInfo processInfo : appProcesses) {
			if (process.equals(processInfo.processName)) {
				pid = processInfo.pid;
				break;
			}
		}
		return pid;

	}

	/**
	 * 根据当前进程 id 获取进程名
	 * 
	 * @return 如果找不到当前的进程名,返回 null
	 */
	public static String getCurrentProcessName(Context context) {
		if (processName != null) {
			return processName;
		}

		synchronized (ProcessUtils.class) {
			// The second check inside the lock lets only one thread scan. If no entry matches, the
			// field stays null and the next call scans again.
			if (processName == null) {
				int pid = android.os.Process.myPid();

				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);

				List<RunningAppProcessInfo> processInfoList = am
						.getRunningAppProcesses();
				for (RunningAppProcessInfo processInfo : processInfoList) {
					if (processInfo.pid == pid) {
						processName = processInfo.processName;
						break;
					}
				}

			}
		}

		return processName;
	}

	/**
	 *  判断服务是否存在
	 */
	public static boolean isServiceRunning(Context context,
			String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		// Compares the fully qualified class name from each running service's ComponentName.
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

}
