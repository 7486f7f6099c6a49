/*
 * Streams synthesized speech segment by segment to a player. open resets the state and picks the
 * source: LocalSource or HttpTtsSource. Sources are created on the main thread and report back
 * through the SourceListener callbacks. Those callbacks drop anything whose suffix isn't current,
 * or that arrives after close. current and closed, guarded by this object's lock, coordinate open,
 * onCompleted, requestMore, seek and cancel.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.musicplayer.Segment;
import com.iflytek.musicplayer.stream.DataSource2;
import com.iflytek.musicplayer.stream.DataSourceListener;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 分段合成语音的数据源：逐段向合成服务器请求语音（HttpTtsSource），把收到的数据交给播放器或文件。
 * 允许使用缓存且从第一段播放全部分段时，若整段文本的合成结果已缓存，则直接读取缓存文件（LocalSource）。
 * 不自动续段时，一段读完后等播放端请求更多数据（requestMore）才合成下一段。
 */
public class SynthesisPlayer extends DataSource2 implements SourceListener {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SynthInfo synthInfo;
    // 合成的分段数，0 表示全部
    private int maxItems = 0;
    // 起始分段
    private int index = 0;
    // 一段读完后自动合成下一段
    private boolean autoAdvance = false;

    private String serverUrl;
    private int bufferSize;
    private SynthesisSource source;
    /**
     * Index of the segment being fetched, and the suffix that callbacks must carry to be accepted.
     */
    private int current = 0;
    /**
     * Set when a segment finishes without autoAdvance, and consumed by requestMore.
     */
    private boolean waitingForNext = false;
    /**
     * True when one cached file covers all segments. This disables seek and makes a single
     * completion end the stream.
     */
    private boolean fromCache = false;
    /**
     * Starts true, so callbacks arriving before open are ignored.
     */
    private boolean closed = true;

    public SynthesisPlayer(Context context) {
        this.context = context;
    }

    public void setSynthInfo(SynthInfo synthInfo) {
        this.synthInfo = synthInfo;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    /**
     * 分段为空时合成整段文本
     */
    private synchronized ArrayList<Segment> getItems() {
        // With no segments, a new one-item list labelled with the whole speaking text is built on
        // each call.
        if (segments == null || segments.isEmpty()) {
            ArrayList<Segment> items = new ArrayList<Segment>();
            Segment segment = new Segment();
            segment.label = synthInfo != null ? synthInfo.speaking_text : null;
            items.add(segment);
            return items;
        }
        return segments;
    }

    private int getLimit() {
        int count = getItems().size();
        // With 5 segments and maxItems 3 the limit is 3; with maxItems 0 it is 5.
        return maxItems > 0 ? Math.min(maxItems, count) : count;
    }

    /**
     * @param path      合成服务器地址
     * @param chunkSize 每次读取的最大长度
     * @param cache     是否允许读取已缓存的合成结果
     */
    @Override
    public void open(String path, int chunkSize, boolean cache) throws IOException {
        if (StringUtils.isBlank(path) || synthInfo == null) {
            throw new IOException("no synthesis server or text");
        }
        synchronized (this) {
            serverUrl = path;
            bufferSize = chunkSize;
            closed = false;
            waitingForNext = false;
            // A negative start index is clamped to 0.
            current = Math.max(0, index);
            String cacheFile = CreateWorkPresenter.buildCacheKey(synthInfo.speaking_text,
                    synthInfo.speaker_no, synthInfo.speaking_rate);
            // With maxItems 2 of 5 segments the limit is 2, not 5, so the network is used. A
            // missing cache file has length 0, which also rules out the cache.
            fromCache = cache && current == 0 && getLimit() == getItems().size()
                    && new File(cacheFile).length() > 0;
            if (listener != null) {
                listener.onStart();
            }
            if (fromCache) {
                startCached(cacheFile);
            } else {
                fetch(current);
            }
        }
    }

    private void startCached(final String cacheFile) {
        // The runnable re-checks closed, because cancel may run between posting and execution.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SynthesisPlayer.this) {
                    if (closed) {
                        return;
                    }
                    LocalSource local = new LocalSource(context, SynthesisPlayer.this, bufferSize, synthInfo);
                    local.suffix_ = current;
                    source = local;
                    if (callback != null) {
                        callback.onSourceOpened(cacheFile);
                    }
                    local.startFile(cacheFile);
                }
            }
        });
    }

    /**
     * 在主线程中开始合成一段
     */
    private void fetch(final int segment) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SynthesisPlayer.this) {
                    // A mismatched segment means a later seek or open replaced this fetch, so it
                    // is dropped.
                    if (closed || segment != current) {
                        return;
                    }
                    // Requesting a segment past the limit ends the stream instead of opening a
                    // source.
                    if (segment >= getLimit()) {
                        if (listener != null) {
                            listener.onStreamEnd();
                        }
                        return;
                    }
                    String text = getItems().get(segment).label;
                    HttpTtsSource http = new HttpTtsSource(context, serverUrl, SynthesisPlayer.this,
                            bufferSize, synthInfo);
                    http.suffix_ = segment;
                    source = http;
                    if (callback != null) {
                        callback.onSourceOpened(text);
                    }
                    // A null label is sent as an empty string.
                    http.start(text != null ? text : "");
                }
            }
        });
    }

    private void stopSource() {
        if (source != null) {
            source.stop();
            source = null;
        }
    }

    @Override
    public void onRequestNext(int suffix) {
        requestMore();
    }

    @Override
    public void onData(int suffix, byte[] data, int len) {
        DataSourceCallback cb;
        synchronized (this) {
            // The callback is read under the lock but invoked outside it, so data delivery doesn't
            // hold the player's lock.
            if (closed || suffix != current) {
                return;
            }
            cb = callback;
        }
        if (cb != null) {
            cb.onDataReceived(data, len);
        }
    }

    @Override
    public synchronized void onError(int suffix, int errorCode) {
        if (closed || suffix != current) {
            return;
        }
        // An error stops the source without advancing, so no further segment is fetched on this
        // path.
        stopSource();
        if (errorListener != null) {
            errorListener.onNetworkError(errorCode);
        }
    }

    @Override
    public synchronized void onCompleted(int suffix) {
        if (closed || suffix != current) {
            return;
        }
        source = null;
        int limit = getLimit();
        // A cached file covers every segment, so completion jumps straight to the limit.
        int next = fromCache ? limit : suffix + 1;
        if (listener != null) {
            // With limit 4 and segment 0 done, next is 1, so the reported progress is 1*100/4 =
            // 25.
            listener.onBufferLow(Math.min(next, limit) * 100 / Math.max(1, limit));
        }
        if (next >= limit) {
            if (listener != null) {
                listener.onStreamEnd();
            }
        } else if (autoAdvance) {
            current = next;
            fetch(next);
        } else {
            waitingForNext = true;
        }
    }

    @Override
    public synchronized void requestMore() {
        if (!closed && waitingForNext) {
            waitingForNext = false;
            // Advances one segment only when a completion is pending; calls at any other time do
            // nothing.
            current++;
            fetch(current);
        }
    }

    /**
     * @param percent 跳到全部分段的该百分比处
     */
    @Override
    public synchronized boolean seek(int percent) {
        // Seeking is refused while closed or while reading the cached file.
        if (closed || fromCache) {
            return false;
        }
        int limit = getLimit();
        // With limit 10, 35 percent gives 3; 100 gives 10, clamped to 9; a negative percent clamps
        // to 0.
        int target = limit * percent / 100;
        if (target >= limit) {
            target = limit - 1;
        }
        if (target < 0) {
            target = 0;
        }
        // The old source is stopped before current moves, so its remaining callbacks are ignored.
        stopSource();
        waitingForNext = false;
        current = target;
        fetch(target);
        return true;
    }

    @Override
    public synchronized int getCurrentIndex() {
        return current;
    }

    @Override
    public void close() throws IOException {
        cancel();
    }

    /**
     * 停止合成，之后不再通知
     */
    public void cancel() {
        DataSourceListener l;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            waitingForNext = false;
            stopSource();
            l = listener;
        }
        // Drops any posted fetch or cache start; onStop is then called outside the lock.
        mainHandler.removeCallbacksAndMessages(null);
        if (l != null) {
            l.onStop();
        }
    }

    @Override
    public boolean matches(DataSource2 other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SynthesisPlayer)) {
            return false;
        }
        SynthesisPlayer that = (SynthesisPlayer) other;
        // autoAdvance and the server address are not compared. A null synthInfo on this instance
        // never matches another player.
        return maxItems == that.maxItems && index == that.index
                && synthInfo != null && synthInfo.isSame(that.synthInfo);
    }
}
