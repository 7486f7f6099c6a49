/*
 * Installs itself as the default uncaught-exception handler. It prints each crash's stack trace
 * and, when Logger.enabled is set, also writes it to the "exception" Logger file. It then hands
 * the crash to the handler that was installed before it.
 */
package com.iflytek.common.util.log;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private static CrashHandler instance = null;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {

    }

    // 单例模式
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first call installs the handler and keeps the context; later calls do nothing,
        // so the saved previous handler is never this instance.
        if (defaultHandler == null) {
            this.context = context;
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }


    private void handleException(Throwable throwable) {
        if (throwable == null) {
            return;
        }

        throwable.printStackTrace();
        if (Logger.enabled) {
            Logger exceptionHandler = Logger.getLogger(context, "exception");
            exceptionHandler.logException(throwable);
        }

    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        AppLogger.log("jdoe1","异常回调");
        // Any Throwable raised here is caught and printed. One thrown by handleException also
        // skips the call to the previous handler.
        try {
            // 处理未捕获到的异常信息
            handleException(exception);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, exception);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

}
