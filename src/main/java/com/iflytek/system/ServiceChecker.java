package com.iflytek.system;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 *  Check whether Service is running.
 */
public class ServiceChecker {

    /**
     * Asks ActivityManager for running services and reports true only when a service matches both
     * the class name and the package name exactly.
     */
    public static final boolean isServiceRunning(Context context, String className, String packageName) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit keeps the returned list from being cut short.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);

        if (serviceList.size() <= 0) {
            return false;
        }

        int size = serviceList.size();
        for (int i = 0; i < size; i++) {
            if (serviceList.get(i).service.getClassName().equals(className)
                    && serviceList.get(i).service.getPackageName().equals(packageName)) {
                return true;
            }
        }

        return false;
    }
}
