// Stand-in for the iFlytek "sunflower" analytics SDK: accepts every call and records nothing.
package com.iflytek.sunflower;

import android.content.Context;

import com.iflytek.sunflower.entity.UserEntity;

import java.util.Map;

/**
 * Settings such as setChannel and setCaptureUncaughtException are ignored too, and flush sends
 * nothing, since every method body is empty.
 */
public class FlowerCollector {

    public enum UserState {
        Login, Logout, Register
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void setCollectWfEnable(boolean enable) {
    }

    public static void setChannel(String channel) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void setCaptureUncaughtException(boolean capture) {
    }

    public static void openPageMode(boolean pageMode) {
    }

    public static void updateOnlineConfig(Context context, Object listener) {
    }

    public static void setAutoLocation(boolean auto) {
    }

    public static void bindUser(Context context, UserState state, UserEntity user) {
    }

    public static void flush(Context context) {
    }
}
