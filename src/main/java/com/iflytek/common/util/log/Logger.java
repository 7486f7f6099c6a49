/*
 * Tagged loggers that print to logcat under "kuyin_logger" and, when given a file alias, also
 * append to a LogWriter file in the "Log" cache folder. Instances are pooled by tag, so each tag
 * maps to one Logger and one file for the life of the process. getLogger uses the tag as the
 * alias, while getDefault has no alias and logs to logcat only. The static enabled flag is checked
 * on every call.
 */
package com.iflytek.common.util.log;

import android.content.Context;
import android.util.Log;

import com.iflytek.common.util.StringUtils;

import java.util.Hashtable;

/**
 * 将信息写入sd卡
 * 
 */

public class Logger {
	private String tag;
	private LogWriter fileWriter;

	public static boolean enabled = true;

	private static Hashtable<String, Logger> pool = new Hashtable<String, Logger>();

	/**
	 * 默认输出
	 */
	public Logger() {

	}

	/**
	 * 创建一个以模块名命名的日志记录器
	 * 
	 * @param tag
	 *            模块名/类名
	 * @param prefix
	 *            日志别名
	 */
	private Logger(Context context, String tag, String prefix) {
		this.tag = tag;
		String text = StringUtils.trimOrEmpty(prefix);
		// The file writer is created only if logging is enabled at construction, so a pooled
		// Logger made while disabled never writes files. A blank prefix, as from getDefault, also
		// skips it, so getDefault's null context is never used.
		if (StringUtils.isNotBlank(text) && enabled) {
			fileWriter = new LogWriter(context, "Log", text);
		}
	}

	/**
	 * 获取默认记录器 Logger(输出到"@")
	 * 
	 * @return 记录器
	 */
	public static Logger getDefault() {
		return getOrCreate(null, "@", "");
	}

	/**
	 * 根据标签获取日志记录器
	 * 
	 * @param tag
	 *            标签
	 * @return 日志调试
	 */
	public static Logger getLogger(Context context, String tag) {
		return getOrCreate(context, tag, tag);
	}

	/**
	 * 获取或创建输出
	 */
	private static Logger getOrCreate(Context context, String key, String value) {
		Logger logger = pool.get(key);
		if (logger == null) {
			logger = new Logger(context, key, value);
			pool.put(key, logger);
		}
		return logger;
	}

	private String getCallerInfo() {
		String result = null;

		StackTraceElement[] elements = Thread.currentThread()
				.getStackTrace();
		if (elements != null) {
			for (StackTraceElement stackTraceElement : elements) {
				// Skips native frames, Thread's own frames and Logger's frames, so the first
				// remaining frame is the caller. It is formatted as tag[ thread: File.java:42
				// method ].
				if (!stackTraceElement.isNativeMethod()
						&& !stackTraceElement.getClassName().equals(
								Thread.class.getName())
						&& !stackTraceElement.getClassName().equals(
								this.getClass().getName())) {
					result = this.tag
							+ "[ "
							+ Thread.currentThread().getName()
							+ ": "
							+ stackTraceElement.getFileName()
							+ ":"
							+ stackTraceElement.getLineNumber()
							+ " "
							+ stackTraceElement.getMethodName()
							+ " ]";
					break;
				}
			}
		}
		return result;
	}

	public void info(Object message) {
		if (enabled) {
			String msg = getCallerInfo();
			if (msg != null) {
				Log.i("kuyin_logger", msg + " - " + message);
			} else {
				Log.i("kuyin_logger", message.toString());
			}
			if (fileWriter != null) {
				fileWriter.write("[i] " + message.toString());
			}
		}
	}

	public void logException(Throwable e) {
		if (enabled && fileWriter != null && e != null) {
			fileWriter.writeException(e);
		}
	}

	public void error(Object message) {
		if (enabled) {
			String msg = getCallerInfo();
			if (msg != null) {
				Log.e("kuyin_logger", msg + " - " + message);
			} else {
				Log.e("kuyin_logger", message.toString());
			}

			if (fileWriter != null) {
				fileWriter.write("[e] " + message.toString());
			}

		}
	}
}
