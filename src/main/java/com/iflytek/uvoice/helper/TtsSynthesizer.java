/*
 * Turns one SynthInfo into a PCM file in three asynchronous steps. start checks the input and
 * creates the engine. onInit sets voice, speed, pitch and volume, and starts synthesis into a .tmp
 * file next to the target. onCompleted moves that file into place or deletes it. destroy sets a
 * flag that turns every later engine callback into a no-op, so a run can be abandoned at any step.
 * A run reports its outcome through one of onMerged, onFinished or onError.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.musicplayer.TtsPlayer2;

import java.io.File;

/**
 * 用讯飞语音合成引擎（云端或本地，按 engineType）把整段文本合成为 PCM 文件（16kHz、单声道、16位），
 * 写到 synthInfo.cacheFilePath
 */
public class TtsSynthesizer {

    public interface TtsListener {
        /**
         * 合成结束但没有得到语音
         */
        void onFinished();

        void onProgress(int progress);

        /**
         * 合成完成，文件已写好
         */
        void onMerged();

        void onError();
    }

    private final Context context;
    private final TtsListener listener;
    private SpeechSynthesizer synthesizer;
    private SynthInfo synthInfo;
    /**
     * Cleared by start and set by destroy. Callbacks that arrive while it is set return early.
     */
    private boolean destroyed = false;

    public TtsSynthesizer(Context context, TtsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start(SynthInfo info) {
        // Missing text or a missing target path fails at once, before any engine is created.
        if (info == null || StringUtils.isBlank(info.speaking_text) || StringUtils.isBlank(info.cacheFilePath)) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        this.synthInfo = info;
        destroyed = false;
        // The engine reports readiness through initListener, which is where synthesis actually
        // begins.
        synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
    }

    private final InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (destroyed) {
                return;
            }
            if (code != 0 || synthesizer == null) {
                destroy();
                if (listener != null) {
                    listener.onError();
                }
                return;
            }
            // Clearing params first keeps settings from an earlier run from carrying over.
            synthesizer.setParameter("params", null);
            // Only the exact value local selects the offline engine with its resource path; any
            // other value, including null, uses the cloud engine.
            if ("local".equals(synthInfo.engineType)) {
                synthesizer.setParameter("engine_type", "local");
                synthesizer.setParameter("tts_res_path", synthInfo.ttsResPath);
            } else {
                synthesizer.setParameter("engine_type", "cloud");
            }
            synthesizer.setParameter("voice_name", synthInfo.speaker_mscname);
            synthesizer.setParameter("speed", synthInfo.speaking_rate);
            // A pitch of 0 is taken as unset and replaced by 50.
            synthesizer.setParameter("pitch", String.valueOf(synthInfo.default_pitch == 0 ? 50 : synthInfo.default_pitch));
            synthesizer.setParameter("volume", TtsPlayer2.scaleVolume(synthInfo.speaking_volumn));
            File target = new File(synthInfo.cacheFilePath);
            // Creates parent directories so the .tmp file can be written. A bare file name has no
            // parent, so nothing is created for it.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            // Writing under a .tmp name keeps a partial or failed result from appearing at
            // cacheFilePath, which receives the file only through the rename in onCompleted.
            int ret = synthesizer.synthesizeToUri(synthInfo.speaking_text, synthInfo.cacheFilePath + ".tmp", synthListener);
            // A nonzero return is treated as a failure to start: the engine is released and
            // onError is reported.
            if (ret != 0) {
                destroy();
                if (listener != null) {
                    listener.onError();
                }
            }
        }
    };

    private final SynthesizerListener synthListener = new SynthesizerListener() {
        public void onSpeakBegin() {
        }

        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            if (!destroyed && listener != null) {
                listener.onProgress(percent);
            }
        }

        public void onSpeakPaused() {
        }

        public void onSpeakResumed() {
        }

        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        public void onCompleted(SpeechError error) {
            if (destroyed) {
                return;
            }
            // The engine is released before the outcome is reported. synthInfo is left intact, so
            // the paths stay usable afterwards.
            File temp = new File(synthInfo.cacheFilePath + ".tmp");
            destroy();
            if (listener == null) {
                return;
            }
            // The checks run in order. An engine error wins. Otherwise an empty file means no
            // speech was produced and gives onFinished. Otherwise a failed rename is an error. For
            // example, a run that writes 0 bytes with no error ends in onFinished.
            if (error != null) {
                temp.delete();
                listener.onError();
            } else if (temp.length() <= 0) {
                temp.delete();
                listener.onFinished();
            } else if (temp.renameTo(new File(synthInfo.cacheFilePath))) {
                listener.onMerged();
            } else {
                temp.delete();
                listener.onError();
            }
        }

        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Can be called more than once. After the first call, synthesizer is null, so later calls only
     * set the flag again.
     */
    public void destroy() {
        destroyed = true;
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
            synthesizer = null;
        }
    }
}
