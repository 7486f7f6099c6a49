/*
 * Holds a single resource ID constant for a built-in ringtone, nested under AdsRes.
 */
package com.iflytek.domain;

public final class ResourceIds {

    /** 内置铃声 */
    public static final class AdsRes {
        public static final int adsring = 2131230720;
    }
}
