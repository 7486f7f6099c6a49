// Stand-in for the iFlytek cloud TTS SDK (MSC): synthesis and playback callbacks.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

    void onSpeakBegin();

    /**
     * @param percent 已合成的进度
     */
    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    /**
     * @param percent 已播放的进度
     */
    void onSpeakProgress(int percent, int beginPos, int endPos);

    /**
     * @param error null 表示成功结束
     */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
