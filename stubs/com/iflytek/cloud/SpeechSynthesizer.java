// Stand-in for the iFlytek cloud TTS SDK (MSC) speech synthesizer: instead of a voice it synthesises a plain tone
// whose length follows the text (about 250 ms a character at normal speed), through the same listener calls.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SpeechSynthesizer {

    private static final int SAMPLE_RATE = 16000;
    private static final int MS_PER_CHAR = 250;
    private static final int BLOCK_MS = 100;
    private static final double TONE_HZ = 440.0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> params = new HashMap<String, String>();
    private Session session;

    private SpeechSynthesizer() {
    }

    /**
     * Each call makes a new synthesizer and always reports init code 0 on the main looper without
     * checking anything, whereas the iFlytek SDK hands out one shared synthesizer and reports the
     * engine's actual init result.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /**
     * "params" 为 null 时清空全部参数
     */
    public boolean setParameter(String key, String value) {
        synchronized (params) {
            if (value == null) {
                if ("params".equals(key)) {
                    params.clear();
                } else {
                    params.remove(key);
                }
            } else {
                params.put(key, value);
            }
        }
        // Returns true for any key, but only speed, volume and stream_type are ever read back, so
        // settings the SDK applies, such as voice_name or pitch, have no effect in this stub.
        return true;
    }

    /**
     * 合成并播放
     *
     * @return 0 表示成功
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        return start(new Session(text, listener, null));
    }

    /**
     * 合成到文件（16kHz、单声道、16位 PCM）
     *
     * @return 0 表示成功
     */
    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        return start(new Session(text, listener, uri));
    }

    /**
     * Always answers 0 and starts even on empty text, which still gives one character's length of
     * tone (250 ms at speed 50), whereas the SDK's call can return a nonzero error code when
     * synthesis cannot start.
     */
    private int start(Session next) {
        stopSpeaking();
        synchronized (this) {
            session = next;
        }
        new Thread(next, "SpeechSynthesizer").start();
        return 0;
    }

    public synchronized void pauseSpeaking() {
        final Session s = session;
        if (s != null && s.uri == null && !s.paused) {
            s.paused = true;
            s.post(new Runnable() {
                @Override
                public void run() {
                    s.listener.onSpeakPaused();
                }
            });
        }
    }

    public synchronized void resumeSpeaking() {
        final Session s = session;
        if (s != null && s.uri == null && s.paused) {
            s.paused = false;
            s.post(new Runnable() {
                @Override
                public void run() {
                    s.listener.onSpeakResumed();
                }
            });
        }
    }

    public void stopSpeaking() {
        Session old;
        synchronized (this) {
            old = session;
            session = null;
        }
        if (old != null) {
            old.cancelled = true;
        }
    }

    public synchronized boolean isSpeaking() {
        return session != null && session.uri == null;
    }

    /**
     * Only stops the current session and always returns true, so this object stays usable
     * afterwards, whereas the SDK's destroy releases its shared synthesizer.
     */
    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private synchronized void finish(Session s) {
        if (session == s) {
            session = null;
        }
    }

    private int param(String key, int def) {
        synchronized (params) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (Exception e) {
                return def;
            }
        }
    }

    /**
     * 生成一段正弦音
     *
     * @param startMs 起始时间，使相邻的段相位连续
     */
    private byte[] tone(int startMs, int ms, int volume) {
        int first = SAMPLE_RATE * startMs / 1000;
        int count = SAMPLE_RATE * ms / 1000;
        double amplitude = 32767 * 0.3 * Math.max(0, Math.min(100, volume)) / 100.0;
        byte[] pcm = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            short v = (short) (amplitude * Math.sin(2 * Math.PI * TONE_HZ * (first + i) / SAMPLE_RATE));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    private class Session implements Runnable {
        final String text;
        final SynthesizerListener listener;
        final String uri;
        volatile boolean cancelled = false;
        volatile boolean paused = false;

        Session(String text, SynthesizerListener listener, String uri) {
            this.text = text != null ? text : "";
            this.listener = listener != null ? listener : NO_LISTENER;
            this.uri = uri;
        }

        void post(final Runnable r) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        r.run();
                    }
                }
            });
        }

        @Override
        public void run() {
            // speed 0..100: half as fast .. twice as fast as at 50
            int speed = Math.max(0, Math.min(100, param("speed", 50)));
            int volume = param("volume", 50);
            final int length = text.trim().length();
            // Speed only stretches the tone here: 4 characters at speed 100 give 4 * 250 * 2^-1 =
            // 500 ms, and at speed 0 they give 4 * 250 * 2^1 = 2000 ms.
            final int totalMs = (int) (Math.max(1, length) * MS_PER_CHAR * Math.pow(2, (50 - speed) / 50.0));
            if (uri != null) {
                synthesizeToFile(totalMs, volume, length);
            } else {
                speak(totalMs, volume, length);
            }
        }

        private void synthesizeToFile(int totalMs, int volume, final int length) {
            SpeechError error = null;
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(uri);
                int lastPercent = 0;
                for (int done = 0; done < totalMs && !cancelled; ) {
                    int block = Math.min(BLOCK_MS, totalMs - done);
                    out.write(tone(done, block, volume));
                    done += block;
                    final int percent = done * 100 / totalMs;
                    if (percent >= lastPercent + 10 || done >= totalMs) {
                        lastPercent = percent;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBufferProgress(percent, 0, length, null);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                error = new SpeechError(10114, e.getMessage());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            complete(error);
        }

        private void speak(int totalMs, int volume, final int length) {
            AudioTrack track = null;
            try {
                int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                track = new AudioTrack(param("stream_type", AudioManager.STREAM_MUSIC), SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minSize, SAMPLE_RATE / 5) * 2, AudioTrack.MODE_STREAM);
                track.play();
            } catch (Exception e) {
                track = null;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBufferProgress(100, 0, length, null);
                    listener.onSpeakBegin();
                }
            });
            try {
                for (int played = 0; played < totalMs && !cancelled; ) {
                    if (paused) {
                        Thread.sleep(20);
                        continue;
                    }
                    int block = Math.min(BLOCK_MS, totalMs - played);
                    byte[] pcm = tone(played, block, volume);
                    long start = System.currentTimeMillis();
                    if (track != null) {
                        track.write(pcm, 0, pcm.length);
                    }
                    // a track that plays in real time has taken the block's time already
                    Thread.sleep(Math.max(0, block - (System.currentTimeMillis() - start)));
                    played += block;
                    final int percent = played * 100 / totalMs;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSpeakProgress(percent, 0, length);
                        }
                    });
                }
            } catch (InterruptedException e) {
                cancelled = true;
            } finally {
                if (track != null) {
                    try {
                        track.stop();
                    } catch (Exception e) {
                        // ignore
                    }
                    track.release();
                }
            }
            complete(null);
        }

        private void complete(final SpeechError error) {
            if (cancelled) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    finish(Session.this);
                    listener.onCompleted(error);
                }
            });
        }
    }

    private static final SynthesizerListener NO_LISTENER = new SynthesizerListener() {
        public void onSpeakBegin() {
        }

        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        public void onSpeakPaused() {
        }

        public void onSpeakResumed() {
        }

        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        public void onCompleted(SpeechError error) {
        }

        public void onEvent(int eventType, int arg1, int arg2, android.os.Bundle obj) {
        }
    };
}
