package com.iflytek.domain;

public final class ResourceIds {

    /** 内置配音员 */
    public static final class TtsRes {
        public static final int tts_speakers = 2131689476;
    }


    /** 内置铃声 */
    public static final class AdsRes {
        public static final int adsring = 2131230720;
    }
}
