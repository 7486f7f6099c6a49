/*
 * Static log helpers that write to android.util.Log only while Logger.enabled is true, which is
 * checked on every call; log and debug both use the debug level.
 */
package com.iflytek.common.util.log;

import android.util.Log;

/**
 * 静态日志输出(android.util.Log)，受 Logger.enabled 控制
 *
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(String tag, String msg) {
        if (Logger.enabled) {
            // String.valueOf turns a null tag or message into "null" instead of passing null to
            // Log.
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (Logger.enabled) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (Logger.enabled) {
            Log.i(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (Logger.enabled) {
            Log.e(String.valueOf(tag), String.valueOf(msg));
        }
    }
}
