/*
 * Base class for audio sources that forward data, errors and completion to a SourceListener. Each
 * notification is tagged with suffix_, so the listener can discard stale segments. After stop sets
 * finished, all three emit methods stay silent. Subclasses do the actual reading into buffer.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.domain.bean.SynthInfo;

/**
 * 合成语音数据的来源（网络合成或本地文件），把读到的数据交给监听者
 */
public abstract class SynthesisSource {

    protected Context context;
    protected SourceListener listener;
    protected SynthInfo synthInfo;
    // 读数据的缓冲
    protected byte[] buffer;
    // 已结束（被停止）
    protected boolean finished = false;
    // 来源类型：0 网络，1 本地文件
    protected int index = 0;
    // 正在读取的分段索引
    protected int suffix_ = 0;

    public SynthesisSource(Context context, SourceListener listener, int bufferSize, SynthInfo synthInfo) {
        this.context = context;
        this.listener = listener;
        this.synthInfo = synthInfo;
        // A non-positive size falls back to a 4096-byte buffer.
        this.buffer = new byte[bufferSize > 0 ? bufferSize : 4096];
    }

    protected void emitData(byte[] data, int len) {
        // Reads of zero or negative length are not forwarded.
        if (listener != null && !finished && len > 0) {
            listener.onData(suffix_, data, len);
        }
    }

    /**
     * 报告错误
     *
     * @param code 错误码
     */
    protected void emitProgress(int code) {
        if (listener != null && !finished) {
            listener.onError(suffix_, code);
        }
    }

    protected void emitCompleted() {
        if (listener != null && !finished) {
            listener.onCompleted(suffix_);
        }
    }

    /**
     * 停止读取，之后不再通知
     */
    public void stop() {
        finished = true;
    }

    /**
     * @return 是否正在读取
     */
    public abstract boolean isFinished();
}
