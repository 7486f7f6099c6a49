/*
 * Streams encoded audio from a data source, decodes it and plays the PCM through an Android
 * AudioTrack. Data source callbacks, chiefly onDataReceived, push raw chunks into rawQueue. A
 * DecodeThread drains rawQueue into decodedQueue: for decoder type 1 it polls chunks itself, and
 * for other decoders it attaches a RawDataInputStream and a DecodeOutputStream. PlayAudioThread
 * writes decodedQueue chunks to the AudioTrack, and spent chunks go into the rawItems and
 * decodedItems pools to be refilled. Public commands such as openAsync, prepareAsync, play, pause,
 * resume, reset and stopAsync run on one static single-thread executor, so they execute in
 * submission order. Stall and no-data timeouts arrive as PlayerHandler messages 100 and 101.
 */
package com.iflytek.musicplayer.stream;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iflytek.codec.AudioDecoder;
import com.iflytek.codec.AudioFormat;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.Segment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StreamAudioPlayer implements DataSource2.DataSourceErrorListener,
        DataSource2.DataSourceCallback, DataSourceListener {

    /**
     * Static, so every player instance queues its commands on the same single worker thread, and a
     * command that blocks (for example one joining a thread) delays the queued commands of every
     * other player.
     */
    private static ExecutorService executor = null;

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Receives state-change messages from setState (what 16, obj = the new state) and runs
     * onPlayFinished when the play thread ends on its own.
     */
    private Handler callbackHandler;

    /**
     * Set by onPlayTimeout; once true, onPlayFinished no longer calls completeListener.
     */
    private boolean finished = false;

    /**
     * Counts play-loop iterations, successful or not, since the play thread started or since
     * seekTo; empty polls start the stall timeout only after this passes 100.
     */
    private int loopCount = 0;
    /**
     * decodedQueue is capped at 16 chunks in initQueues; rawQueue has no capacity set and is
     * throttled only by the wait in enqueueRaw.
     */
    private ItemQueue decodedQueue;
    private ItemQueue rawQueue;

    private AudioFormat audioFormat;
    private AudioTrack audioTrack;

    private PlayAudioThread playThread;
    private DecodeThread decodeThread;

    private PlayListener playListener;
    private TimeListener timeListener;
    private PauseListener pauseListener;
    private CompleteListener completeListener;
    private PrepareListener prepareListener;
    private ResetListener resetListener;
    private CompletionListener completionListener;
    private BufferListener bufferListener;
    private ErrorListener errorListener;

    /**
     * Maximum number of input bytes per decode call; 0 means not yet known, in which case
     * initBuffers takes the decoder's size and openDataSource falls back to 4096.
     */
    private int pcmChunkSize = 0;
    private String sourcePath;
    private int durationMs = 0;
    private long currentTimestamp = 0;
    /**
     * Trails currentTimestamp by one chunk: the play thread copies the previous chunk's timestamp
     * here before taking the new one, and getPosition returns this value.
     */
    private long playbackPosition = 0;
    private MusicPlayer.PlayerState state = MusicPlayer.PlayerState.UNINIT;
    // 文件长度
    private long fileLength;
    // 文件源是否开启
    private boolean isOpen = false;
    /**
     * Set when reset is requested before the source is open; prepare then performs the reset
     * instead of entering PREPARE. play and resume clear it.
     */
    private boolean startPending = false;
    // ---------------------------------------------------------------------------------------------------
    private boolean dataComplete = false; // 数据接收完成
    /**
     * Set when a decode loop ends; the play thread then polls without its two-chunk cushion and
     * can reach its end-of-stream check.
     */
    private boolean decodeComplete = false; // 解码完成
    /**
     * Stays true after stopPlayThread until startPlayThread clears it; while true, enqueueRaw also
     * drops incoming chunks once the format is known.
     */
    private boolean stopRequested = false;
    /**
     * Stops the decode loops, the input stream reads and DecodeOutputStream writes;
     * startDecodeThread clears it before starting a new thread.
     */
    private boolean decodeCancelled = false;
    private ChunkListener audioListener = null;
    // ---------------------------------------------------------------------------------------------------
    private AudioDecoder decoder = null; // 直接解码器对象
    private FormatResolver formatResolver = null; // 格式解析器对象
    private int sourceType = 0; // 源类型
    private byte[] pcmBuffer = null; // PCM数据缓存
    private byte[] readBuffer;
    private boolean cacheEnabled = true; // 开启缓存
    /**
     * True right after a chunk is written and false after every empty poll, so isPlaying reports
     * false while playback is starved.
     */
    private boolean hasPlayed = false;
    private boolean receiving = true;
    private boolean receiveFinished = false;

    // ----------------------------------------------------
    // 当前声道音量
    private float volumeLeft = 5.0f;
    private float volumeRight = 5.0f;
    // 原始数据队列的上限，超过后等待
    private int minChunkSize = 256;
    /**
     * When header detection keeps failing, onDataReceived gives up after more than this many bytes
     * (1 MiB) are queued.
     */
    private int maxFileSize = 1024 * 1024;
    // 输出流
    private OutputStream cacheStream = null;
    private boolean cacheWriteFailed = false;
    // 超时消息处理
    private PlayerHandler playerHandler;
    /**
     * While true and no decoder exists, the next onDataReceived picks the codec from the first
     * bytes of data; play sets it back to true.
     */
    private boolean needsHeader = true;
    /**
     * Keeps at most one no-data timeout (message 101) pending; onDataReceived clears it and
     * removes the message when data arrives.
     */
    private boolean timeoutScheduled = false;
    private DataSource2 dataSource;
    /**
     * Wall-clock time of the first chunk written in the current play thread; 0 until then.
     */
    private long playStartTime;
    /**
     * Accumulated playing time, increased when a play thread ends on its own and in pauseInternal.
     */
    private int playedMillis;
    // ---------------------------------------------------------------------------------------------------
    // 分段列表
    private ArrayList<Segment> playlist;
    /**
     * Pools of spent chunks reused through fillWith; decodedItems is kept sorted by chunk order by
     * insertDecoded.
     */
    private List<AudioChunk> rawItems = new ArrayList<AudioChunk>();
    private List<AudioChunk> decodedItems = new ArrayList<AudioChunk>();
    /**
     * Set by seekTo; while true, onStreamEnd does not call completionListener.
     */
    private boolean seeking = false;

    /**
     * Builds a player whose timeout handler is bound to the calling thread's Looper; one is
     * prepared first because a Handler created without a Looper throws.
     */
    public StreamAudioPlayer(Handler callbackHandler) {
        // Timeout messages 100 and 101 are delivered on this thread's Looper, so they are handled
        // only if that Looper is running.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        this.playerHandler = new PlayerHandler(this);
        this.callbackHandler = callbackHandler;
        dataComplete = false;
        initQueues();
        if (Build.VERSION.SDK_INT >= 14) {
            minChunkSize = 1024 * 10;
        }
    }

    private void resetPlayback() {
    }

    /**
     * 启动解码线程
     */
    private void startDecodeThread() {
        // Starts a thread only when none exists, or when the previous one was cancelled while a
        // decoder is set; flags are cleared first so the new loop does not stop at once.
        if (decodeThread == null || (decodeCancelled && decoder != null)) {
            decodeComplete = false;
            decodeCancelled = false;
            decodeThread = new DecodeThread();
            decodeThread.start();
        }
    }

    /**
     * 启动解码线程和播放线程
     */
    private void startPlaybackThreads() {
        resetPlayback();
        startDecodeThread();
        Log.e("StreamAudioPlayer", "启动播放线程");
        startPlayThread();

    }

    // 停止播放线程
    private void stopPlayThread() {
        // The field is cleared before joining so a later startPlayThread creates a new thread; the
        // join blocks the caller until the play loop notices stopRequested or the interrupt.
        Thread thread = playThread;
        playThread = null;

        if (thread != null) {
            stopRequested = true;
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearPending() {
    }

    // 停止解码线程
    private void stopDecodeThread() {
        // The decoder is closed before the decode thread is interrupted and joined;
        // decodeCancelled makes either decode loop exit.
        if (decoder != null) {
            decoder.close();
        }

        Thread td = decodeThread;
        decodeThread = null;

        if (td != null) {
            decodeCancelled = true;
            td.interrupt();
            try {
                td.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on callbackHandler after the play thread ends without a stop request; state is assigned
     * directly, so no state message is sent for READY here.
     */
    private void onPlayFinished() {
        state = MusicPlayer.PlayerState.READY;
        reset(true);

        pcmBuffer = null;
        readBuffer = null;
        System.gc();

        if (completeListener != null) {
            // 播放超时结束后不再通知完成
            if (!finished) {
                completeListener.onComplete(this);
            }
        }
    }

    private void resolveFormat() {
        // Only for resolvers that report isAvailable, where the decoder itself supplies the
        // format; it takes effect once, while audioFormat is still null.
        if (formatResolver != null && formatResolver.isAvailable() && audioFormat == null) {
            AudioFormat ft = decoder.getFormat();
            if (ft != null) {
                onFormatReady(ft);
            }
        }
    }

    /**
     * 创建PCM数据缓存
     */
    private void initBuffers() {
        // A decoder's own chunk size is used only when none has been set; pcmBuffer is sized by
        // the decoder for one input chunk's output, and readBuffer holds one input slice, for
        // example 4096 bytes when pcmChunkSize is 4096.
        if (pcmChunkSize == 0) {
            pcmChunkSize = decoder.getChunkSize();
        }
        pcmBuffer = new byte[decoder.getOutputBufferSize(pcmChunkSize)];
        readBuffer = new byte[pcmChunkSize];
    }

    // 数据异常时重置并通知错误
    private void reportFailure() {
        reset();
        notifyError(9, -1);
    }

    private void closeDataSource() {
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dataSource = null;
        }
    }


    /**
     * 打开源
     */
    private int openDataSource() {
        // Returns 0 once open succeeds and -1 when the factory returns null or open throws
        // IOException; a source already set through setDataSource is reused.
        int result = -1;
        if (dataSource == null) {
            dataSource = DataSourceFactory.getInstance().create(sourcePath);
        }
        // Receive flags are reset and this player is registered for all three callbacks before
        // open, so callbacks fired during open already reach it.
        if (dataSource != null) {
            // 设置缓冲状态
            cacheWriteFailed = false;
            dataComplete = false;
            receiving = true;
            receiveFinished = false;
            dataSource.setListener(this);
            dataSource.setCallback(this);
            dataSource.setErrorListener(this);
            dataSource.setSegments(playlist);  // 设置分段列表
            try {
                Log.e("StreamAudioPlayer", "正在缓冲:" + sourcePath);
                if (pcmChunkSize == 0) {
                    pcmChunkSize = 4096;
                }

                dataSource.open(sourcePath, pcmChunkSize, cacheEnabled);
                // Starts the 20 s no-data timer; the first onDataReceived cancels it.
                scheduleDataTimeout();
                result = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void initQueues() {
        rawQueue = new ItemQueue();
        decodedQueue = new ItemQueue();
        decodedQueue.setCapacity(16);
    }

    /**
     * Decoder type 1 path: pulls raw chunks itself and decodes each into pcmBuffer, queueing one
     * decoded chunk per successful decode call with the decoder's current timestamp.
     */
    private void decodeLoop() {
        if (decoder != null) {
            while (!decodeCancelled) {
                // A raw chunk is taken only when decodedQueue has room, so a full output queue
                // also holds input back in rawQueue.
                if (!decodedQueue.isFull() && !rawQueue.isEmpty()) {
                    AudioChunk ad = rawQueue.poll();
                    if (ad != null) {
                        byte[] head = ad.getData();
                        if (head != null && head.length > 0) {
                            // Chunks that fit one decode call go straight to the decoder; larger
                            // ones are cut into pcmChunkSize slices through readBuffer, for
                            // example 10000 bytes with a size of 4096 gives slices of 4096, 4096
                            // and 1808.
                            if (head.length <= pcmChunkSize) {
                                final int ret = this.decoder
                                        .decode(head, head.length, pcmBuffer, false);
                                if (pcmBuffer != null && ret > 0) {
                                    resolveFormat();
                                    AudioChunk dad = obtainDecodedChunk(pcmBuffer, ret);
                                    dad.setTimestamp(decoder.getTimestamp());
                                    // Retries every 100 ms while decodedQueue is full; an
                                    // interrupt during the sleep cancels decoding instead of
                                    // dropping the chunk silently.
                                    while (!decodeCancelled) {
                                        if (!decodedQueue.add(dad)) {
                                            Log.e("StreamAudioPlayer", "填充满了，正在等待");
                                            if (!sleepInterruptible(100)) {
                                                decodeCancelled = true;
                                                break;
                                            }
                                            continue;
                                        }
                                        break;
                                    }
                                }
                            } else {
                                int start = 0;
                                int outputOffset = 0;
                                boolean hasMore = true;
                                while (start < head.length && hasMore) {
                                    // 每次最多解码pcmChunkSize个字节
                                    int bufferLen = head.length - start;
                                    if (bufferLen > pcmChunkSize) {
                                        bufferLen = pcmChunkSize;
                                    }
                                    // 填充pcmChunkSize个字节
                                    System.arraycopy(head, start, readBuffer, 0, bufferLen);
                                    start += bufferLen;
                                    if (start >= head.length) {
                                        hasMore = false;
                                    }
                                    // Each slice is decoded separately and, when it yields output,
                                    // queued as its own decoded chunk.
                                    final int rc = this.decoder.decode(readBuffer, bufferLen,
                                            pcmBuffer, false);
                                    if (rc > 0) {
                                        resolveFormat();
                                        outputOffset += rc;
                                        AudioChunk dad = obtainDecodedChunk(pcmBuffer, rc);
                                        dad.setTimestamp(decoder.getTimestamp());
                                        while (!decodeCancelled) {
                                            if (!decodedQueue.add(dad)) {
                                                Log.e("StreamAudioPlayer", "填充满了，正在等待");
                                                if (!sleepInterruptible(100)) {
                                                    decodeCancelled = true;
                                                    break;
                                                }
                                                continue;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The raw chunk returns to the pool after decoding; once dataComplete is set
                    // it is dropped instead.
                    recycleChunk(ad);
                } else {
                    // Nothing to do: the loop ends for good only after the source finished and
                    // rawQueue is drained, otherwise it sleeps 100 ms and checks again.
                    if (dataComplete && rawQueue.isEmpty()) {
                        decodeCancelled = true;
                        break;
                    }
                    sleepInterruptible(100);
                }
            }
            // Reached on cancel or end of data; setting this lets the play thread drain
            // decodedQueue and finish.
            decodeComplete = true;
            Log.d("StreamAudioPlayer", "DecodeThread complete...");
        }
    }

    /**
     * Non-type-1 decoders read input from RawDataInputStream and deliver output to
     * DecodeOutputStream; decodeComplete is set only after getResult returns.
     */
    private void runDecoderLoop() {
        if (decoder != null) {
            decoder.setInputStream(new RawDataInputStream());
            decoder.setOutputStream(new DecodeOutputStream());
            Log.e("StreamAudioPlayer", "startDecoderLoop返回值：" + decoder.getResult());
            decodeComplete = true;
            Log.d("StreamAudioPlayer", "DecodeThread complete...");
        }
    }

    private void notifyError(int error, int extra) {
        if (errorListener != null) {
            errorListener.onError(this, error, extra);
        }
    }

    /**
     * Stores the format, computes duration from fileLength (0 if onLength has not yet reported)
     * and creates the AudioTrack; if creation throws, error -1 is reported and prepareListener is
     * not called.
     */
    private void onFormatReady(AudioFormat af) {
        audioFormat = af;
        // 获取时间长度
        durationMs = formatResolver.computeDuration(audioFormat, fileLength);
        Log.e("StreamAudioPlayer", "Duration: " + durationMs);
        try {
            Log.e("StreamAudioPlayer", "创建AudioTrack");
            createAudioTrack();
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-1, -1);
            return;
        }
        if (prepareListener != null) {
            prepareListener.onDecoderReady(this);
        }
    }

    // 回收
    private void recycleChunk(AudioChunk chunk) {
        // Pooling stops once dataComplete is set, so no chunks are held for data that will not
        // arrive.
        if (chunk != null && !dataComplete) {
            synchronized (rawItems) {
                // 加入等待列表
                rawItems.add(chunk);
            }
        }
    }

    /**
     * Synchronized on this, the same lock detectFormat uses; every change goes to callbackHandler
     * as message 16.
     */
    private synchronized void setState(MusicPlayer.PlayerState state) {
        this.state = state;
        if (callbackHandler != null) {
            callbackHandler.obtainMessage(16, 0, 0, this.state).sendToTarget();
        }
    }

    // 按顺序插入解码数据池
    private void insertDecoded(AudioChunk chunk) {
        // Keeps decodedItems sorted by ascending order, inserting before the first entry whose
        // order is equal or larger: orders [2, 5] plus 4 gives [2, 4, 5]. Chunks with order 0, or
        // arriving after decoding completed, are not pooled.
        if (chunk != null && chunk.getOrder() != 0 && !decodeComplete) {
            synchronized (decodedItems) {
                int count = decodedItems.size();
                int order = chunk.getOrder();
                for (int i = 0; i < count; i++) {
                    AudioChunk existed = decodedItems.get(i);
                    if (existed.getOrder() >= order) {
                        decodedItems.add(i, chunk);
                        return;
                    }
                }
                decodedItems.add(chunk);
            }
        }
    }

    // 重置
    private void reset(boolean complete) {
        // Both modes stop the play thread and drop pending timeout messages; complete also stops
        // the decode thread and empties queues and pools, which pause avoids so decoded data
        // survives until resume.
        stopPlayThread();
        clearPending();

        this.playerHandler.removeCallbacksAndMessages(null);

        if (complete) {
            stopDecodeThread();
            rawQueue.clear();
            decodedQueue.clear();
            // 清空缓冲池
            rawItems.clear();
            decodedItems.clear();
        }
    }

    private void writeCache(byte[] data, int len) {
        if (cacheStream != null) {
            try {
                cacheStream.write(data, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
                cacheWriteFailed = true;
            }
        }
    }

    /**
     * Returns false when interrupted; the InterruptedException clears the thread's interrupt flag,
     * so callers act on the return value.
     */
    private boolean sleepInterruptible(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Reuses the first pooled chunk whose fillWith accepts the data and removes it from the pool;
     * otherwise a new chunk is made.
     */
    private AudioChunk obtainRawChunk(byte[] data, int len) {
        synchronized (rawItems) {
            int count = rawItems.size();

            for (int i = 0; i < count; i++) {
                AudioChunk ad = rawItems.get(i);

                if (ad.fillWith(data, len)) {
                    rawItems.remove(i);
                    return ad;
                }
            }
        }

        return new AudioChunk(data, len);
    }

    /**
     * Format is resolved once from the bytes queued in rawQueue, when at least 8192 bytes are
     * queued or dataLen is negative (stream end); with 5000 bytes queued nothing happens yet.
     */
    private void detectFormat(int dataLen) throws IOException {
        synchronized (this) {
            if (audioFormat == null) {
                // 数据足够或已接收完毕时，从原始数据队列中解析音频格式
                if (dataLen < 0 || (dataLen >= 0 && dataLen >= 8192)) {
                    // A null result means the queued bytes have no usable header; the IOException
                    // lets onDataReceived decide whether to keep waiting.
                    AudioFormat af = formatResolver.resolve(rawQueue.peekBytes());
                    if (af == null) {
                        throw new IOException("文件被破坏");
                    } else {
                        onFormatReady(af);
                    }
                }
            }
        }
    }

    /**
     * Same reuse rule as obtainRawChunk, but for the decoded pool.
     */
    private AudioChunk obtainDecodedChunk(byte[] data, int len) {
        synchronized (decodedItems) {
            int count = decodedItems.size();

            for (int i = 0; i < count; i++) {
                AudioChunk dad = decodedItems.get(i);

                if (dad.fillWith(data, len)) {
                    decodedItems.remove(i);
                    return dad;
                }
            }
        }

        AudioChunk dad = new AudioChunk(data, len);

        return dad;
    }

    private void notifyTime(int playedMillis) {
        if (this.timeListener != null) {
            this.timeListener.onTime(this, playedMillis);
        }
    }


    /**
     * Handles message 100, sent after 10 s of starved playback: marks data and decoding complete
     * and drops queued raw data so the play thread can end, closes the source, and reports error
     * 2.
     */
    private void onPlayTimeout() {
        Log.e("StreamAudioPlayer", "onPlayTimeOut: ");
        dataComplete = true;
        decodeComplete = true;
        // Suppresses the completeListener call in onPlayFinished after the timeout.
        finished = true;
        if (rawQueue != null) {
            rawQueue.clear();
        }
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (IOException e) {
            }
        }
        notifyError(2, -1);
    }

    private void schedulePlayTimeout() {
        playerHandler.sendEmptyMessageDelayed(100, 10 * 1000L);
    }

    /**
     * Handles message 101, sent when no data arrives within 20 s of opening; resets the player and
     * reports error 9.
     */
    private void onDataTimeout() {
        reset();
        notifyError(9, -1);
    }

    /**
     * 设置下载超时
     */
    private void scheduleDataTimeout() {
        // Later calls do nothing until onDataReceived clears the flag.
        if (!timeoutScheduled) {
            timeoutScheduled = true;
            playerHandler.sendEmptyMessageDelayed(101, 20 * 1000L);
        }
    }

    /**
     * 开始播放，必要时启动解码线程和播放线程
     */
    private boolean startPlaying() {
        // Returns true whenever the source is open, even if the state was neither PREPARE nor
        // PAUSED and no thread was started.
        boolean result = false;
        try {
            if (this.isOpen) {
                Log.e("StreamAudioPlayer", "开始播放 = " + this.state);
                switch (this.state) {
                    // PREPARE clears the timestamps and then falls through to PAUSED, so both
                    // states switch to PLAYING and start the decode and play threads.
                    case PREPARE:
                        currentTimestamp = 0;
                        playbackPosition = 0;
                    case PAUSED:
                        setState(MusicPlayer.PlayerState.PLAYING);
                        // 启动播放线程
                        startPlaybackThreads();
                        break;
                }

                if (playListener != null) {
                    playListener.onPlay(this);
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 重新开始播放
     */
    private boolean resumeInternal() {
        // Acts only in PAUSED; only the play thread is restarted because pauseInternal leaves the
        // decode thread and queues running.
        boolean result = false;
        try {
            if (this.isOpen) {
                Log.e("StreamAudioPlayer", "重新开始播放 = " + this.state);
                if (this.state == MusicPlayer.PlayerState.PAUSED) {
                    // 如果当前为暂停状态，则重置为播放状态
                    setState(MusicPlayer.PlayerState.PLAYING);
                    Log.e("StreamAudioPlayer", "重新启动播放线程");
                    startPlayThread();
                    if (playListener != null) {
                        playListener.onPlay(this);
                    }
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据音频格式创建AudioTrack
     *
     * @throws Exception
     */
    private void createAudioTrack() throws Exception {
        // Uses twice the platform minimum buffer in streaming mode; volumes are applied only when
        // both are non-negative.
        int sampleRate = audioFormat.getSampleRate();
        int channelConfig = audioFormat.getChannelConfig();
        int bits = audioFormat.getEncoding();
        int MAX_MIC_BUFFERSIZE = AudioTrack.getMinBufferSize(sampleRate, channelConfig, bits);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, bits,
                MAX_MIC_BUFFERSIZE * 2, AudioTrack.MODE_STREAM);
        if (volumeLeft >= 0f && volumeRight >= 0f) {
            audioTrack.setStereoVolume(volumeLeft, volumeRight);
        }
    }

    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    // 只有当线程未创建或者停止时才启动线程
    private void startPlayThread() {
        // stopRequested means the old thread was asked to stop, so a fresh thread is created and
        // the flag cleared before it starts.
        if (playThread == null || stopRequested) {
            stopRequested = false;
            playThread = new PlayAudioThread();
            playThread.start();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onNetworkError(int what) {
        Log.e("StreamAudioPlayer", "网络连接出错");
        // The error is reported only when nothing decoded is left to play.
        if (decodedQueue == null || decodedQueue.isEmpty()) {
            notifyError(0, -1);
        }
    }

    @Override
    public void onBufferLow(int bufferRate) {
    }

    @Override
    public void onStreamEnd() {
        // Marks the source finished, drops the raw pool, closes the cache stream and makes a last
        // format attempt with -1, which lifts the 8192-byte minimum.
        Log.v("StreamAudioPlayer", "onDataSourceEnd: 数据下载完成了");
        // 标记数据传输完毕
        dataComplete = true;
        receiving = false;
        receiveFinished = true;
        rawItems.clear();
        closeOutput();
        try {
            // 检查格式
            detectFormat(-1);
        } catch (IOException e) {
            e.printStackTrace();
            reportFailure();
        }

        // Completion is reported only when every cache write succeeded and no seek has happened.
        if (completionListener != null) {
            if (!cacheWriteFailed) {
                if (!seeking) {
                    completionListener.onCompletion(this);
                }
            }
        }
    }

    @Override
    public void onLength(long l) {
        fileLength = l;
        Log.e("StreamAudioPlayer", "文件长度：" + fileLength);
    }

    /**
     * 设置文件源
     * @param ds 文件源对象
     */
    public void setDataSource(DataSource2 ds) {
        this.dataSource = ds;
    }

    public void setChunkListener(ChunkListener l) {
        this.audioListener = l;
    }

    public void setTimeListener(TimeListener l) {
        this.timeListener = l;
    }

    public void setCompleteListener(CompleteListener l) {
        this.completeListener = l;
    }

    public void setBufferListener(BufferListener l) {
        this.bufferListener = l;
    }

    public void setErrorListener(ErrorListener l) {
        this.errorListener = l;
    }

    public void setPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    public void setPrepareListener(PrepareListener l) {
        this.prepareListener = l;
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setResetListener(ResetListener resetListener) {
        this.resetListener = resetListener;
    }

    public void setCompletionListener(CompletionListener complete) {
        this.completionListener = complete;
    }

    /**
     * Any previous cache stream is closed before the new one replaces it.
     */
    public void setCacheOutput(OutputStream output) {
        if (cacheStream != null) {
            closeOutput();
        }
        cacheStream = output;
    }

    private void closeOutput() {
        if (cacheStream != null) {
            try {
                cacheStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                cacheStream = null;
            }
        }
    }

    /***********************************
     * 数据源回调
     ***********************************/

    @Override
    public void onSourceOpened(String name) {
        try {
            // Chooses the codec by source name when no resolver exists yet; type 4 sources skip
            // both creation and the failure check.
            if (sourceType != 4 && formatResolver == null) {
                // 根据当前解码器类型创建解码器对象
                CodecRegistry.CodecPair codecs = CodecRegistry.getInstance().findPair(name);
                decoder = codecs.getDecoder();
                formatResolver = codecs.getResolver();
                initBuffers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Error 10 is reported when either the decoder or the resolver is still missing.
        if (sourceType != 4) {
            // 解码器对象创建失败
            if (decoder == null || formatResolver == null) {
                //通知回调解码器创建失败
                Log.e("StreamAudioPlayer", "创建解码器失败");
                notifyError(10, -1);
            }
        }
    }

    /**
     * 打开音频文件路径
     *
     * @param path 需要在线播放的音频路径
     * @param type 音频编码类型
     */
    public void openAsync(String path, int type) {
        // Runs openSource on the shared executor, so a later prepareAsync or play queued from the
        // same thread sees the chosen codec.
        executor.execute(new OpenSourceRunnable(path, type));
    }

    /**
     * 设置播放列表
     *
     * @param playlist 分段列表
     */
    public void setPlaylist(ArrayList<Segment> playlist) {
        this.playlist = playlist;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    public void onDataReceived(byte[] data, int len) {
        // Any data counts as activity and cancels the pending no-data timeout.
        if (this.timeoutScheduled) {
            playerHandler.removeMessages(101);
            timeoutScheduled = false;
        }
        // The cache receives len bytes before len is clamped to the array length below.
        writeCache(data, len);
        if (len > data.length) {
            len = data.length;
        }
        // needsHeader 为 true 说明第一次传输数据，只第一次获取头文件数据
        if (needsHeader && decoder == null) {
            // Codec detection from the header runs only on the first data after play() and only
            // when no decoder was chosen earlier.
            needsHeader = false;
            try {
                // When the first eight bytes differ from the fixed pattern tested here, source
                // type 3 is used; otherwise the type given to openSource is kept.
                if (data.length > 8) {
                    // 数据头不是 00 00 00 20 'ftyp' 时使用类型3
                    if (data[0] != 0x00 || data[1] != 0x00 || data[2] != 0x00
                            || data[3] != 0x20 || data[4] != 0x66 || data[5] != 0x74
                            || data[6] != 0x79 || data[7] != 0x70) {
                        sourceType = 3;
                    }
                    // 清0
                    pcmChunkSize = 0;
                    // 创建解码器和格式解析器
                    CodecRegistry.CodecPair codecs = CodecRegistry.getInstance().findPair(sourceType);
                    // pcmChunkSize was zeroed above so initBuffers adopts the new decoder's chunk
                    // size.
                    if (codecs != null) {
                        formatResolver = codecs.getResolver();
                        decoder = codecs.getDecoder();
                        initBuffers();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 判断解码器是否创建成功
            if (decoder == null || formatResolver == null) {
                Log.e("StreamAudioPlayer", "创建解码器失败");
                notifyError(10, -1);
            }

            // The decode thread starts here even if creation failed; DecodeThread does nothing
            // without a decoder.
            startDecodeThread();
        }

        // May block in enqueueRaw until the decoder drains rawQueue, which slows the data source
        // callback.
        enqueueRaw(data, len);
        int qs = rawQueue.totalBytes();
        // Raw-header detection runs only while the format is unknown and the resolver is not
        // available, meaning it must parse the format from raw bytes.
        if (audioFormat == null && this.formatResolver != null && !this.formatResolver.isAvailable()) {
            try {
                detectFormat(qs);
            } catch (IOException e) {
                e.printStackTrace();
                // Failure is final only when the whole file is queued (queued bytes reach a known
                // fileLength) or more than maxFileSize bytes are queued; with fileLength 0 and
                // 9000 bytes queued, detection is retried on the next chunk.
                if ((qs >= fileLength && fileLength > 0) || qs > maxFileSize) {
                    if (dataSource != null) {
                        try {
                            dataSource.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Log.e("tester", "文件没有有效头");
                    notifyError(-1, -1);
                }
            }
        }

    }

    /**
     * 查找对应的分段索引值
     * 时间戳相差500ms以内视为匹配
     *
     * @param timestamp 时间戳
     * @return 索引值，未找到时为-1
     */
    public int findTrackIndex(long timestamp) {
        // Returns the first segment whose timestamp lies within 500 ms of the given one: for
        // segments at 0, 30000 and 60000, timestamp 29700 gives index 1.
        int start = -1;
        if (playlist != null && playlist.size() > 0) {
            int count = playlist.size();
            for (int i = 0; i < count; i++) {
                Segment item = playlist.get(i);
                // The absolute difference is cast to int before the comparison.
                int diff = (int) Math.abs(item.timestamp - timestamp);
                if (diff <= 500) {
                    start = i;
                    return i;
                }
            }
        }
        return start;
    }

    /**
     * 打开文件源
     *
     * @param path     文件路径
     * @param sourceId 源文件类型
     */
    public void openSource(String path, int sourceId) {
        try {
            sourcePath = path;
            sourceType = sourceId;
            pcmChunkSize = 0; // 清0
            // 类型为0或4时不在此创建解码器
            if (sourceType != 0 && sourceType != 4) {
                // Types 0 and 4 leave codec choice to onSourceOpened or onDataReceived; other
                // types pick the codec here.
                CodecRegistry.CodecPair codecs = CodecRegistry.getInstance().findPair(sourceType);

                if (codecs != null) {
                    formatResolver = codecs.getResolver();
                    decoder = codecs.getDecoder();
                    initBuffers();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加进缓冲池
     * 读满了会自行等待
     *
     * @param data 音频数据
     * @param len  数据长度
     */
    public void enqueueRaw(final byte[] data, final int len) {
        // 格式检测完毕后，队列超过上限时等待
        if (audioFormat != null) {
            // 当读满过后，线程一直停在以下代码，等待播放线程读取
            int size = rawQueue.size();
            // Waits in 100 ms steps while more than minChunkSize chunks are queued; the wait ends
            // early on a stop request or interrupt, and Thread.interrupted clears the flag it
            // reads.
            while (!stopRequested && !Thread.interrupted() && size > minChunkSize) {
                Log.e("StreamAudioPlayer", "超标，正在等待：addRawDataItem::size=" + size);
                if (!sleepInterruptible(100)) {
                    break;
                }
                size = rawQueue.size();
            }
            // After a stop request the chunk is discarded rather than queued.
            if (!stopRequested) {
                rawQueue.add(obtainRawChunk(data, len));
            }
            return;
        }

        // Before the format is known chunks are always queued so detectFormat can see enough
        // bytes.
        rawQueue.add(obtainRawChunk(data, len));
    }


    // ***********************************************************************************************
    // 内部线程类
    // ***********************************************************************************************
    class DecodeThread extends Thread {

        public void run() {
            if (decoder != null) {
                // Type 1 decoders are driven chunk by chunk in decodeLoop; any other type uses the
                // stream-based loop.
                if (decoder.getType() == 1) {
                    decodeLoop();
                } else {
                    runDecoderLoop();
                }
            }
        }

    }

    class RawDataInputStream extends InputStream {

        /**
         * The chunk being consumed and the read position inside it, kept across read and skip
         * calls.
         */
        private AudioChunk currentChunk;
        private int chunkOffset = 0;

        @Override
        public int read() throws IOException {
            return 0;
        }

        @Override
        public int read(final byte[] buffer) throws IOException {
            // Fills the whole buffer unless decoding is cancelled, the thread is interrupted or
            // the finished source runs dry, and returns the number of bytes copied, which can be
            // 0.
            if (rawQueue == null) {
                return 0;
            }
            // 第一次读取时设置帧大小
            if (!receiveFinished && audioFormat != null) {
                // Done on the first read after the format is known, because receiveFinished is set
                // right after and only openDataSource clears it.
                rawQueue.setFrameSize(audioFormat.getFrameSize());
                if (bufferListener != null) {
                    bufferListener.onBuffer(dataSource.getCurrentIndex());
                }
            }

            receiveFinished = true;

            int offset = 0;
            int length = buffer.length;
            // Thread.interrupted clears the interrupt flag, so an interrupt stops this read but
            // not the caller's later checks.
            while (offset < length && !decodeCancelled && !Thread.interrupted()) {
                if (currentChunk == null || chunkOffset >= currentChunk.getLength()) {
                    // 取出第一个元素
                    currentChunk = rawQueue.poll();
                    // 根据队首时间戳通知当前分段
                    int ms = findTrackIndex(rawQueue.peekTimestamp());
                    // Reports the segment of the next queued chunk; index 0 and not-found (-1) are
                    // not reported.
                    if (ms > 0 && bufferListener != null) {
                        bufferListener.onBuffer(ms);
                    }

                    // With an empty queue the source is asked for more and the read waits 100 ms
                    // and retries; once the source finished, or the sleep is interrupted, it
                    // returns the bytes copied so far.
                    if (currentChunk == null) {
                        dataSource.requestMore();
                        if (!dataComplete && sleepInterruptible(100)) {
                            continue;
                        }
                        return offset;
                    }
                    chunkOffset = 0;
                    // Asks the source for more data while 50 or fewer chunks remain queued.
                    if (rawQueue.size() <= 50) {
                        dataSource.requestMore();
                    }
                }

                int availableLength = currentChunk.getLength() - chunkOffset;
                // The chunk covers the rest of the buffer: with buffer 4096, offset 1000 and 5000
                // bytes left in the chunk, 3096 bytes are copied, chunkOffset advances by 3096 and
                // 4096 is returned.
                if (availableLength >= length - offset) {
                    System.arraycopy(currentChunk.getData(), chunkOffset,
                            buffer, offset, length - offset);
                    if (availableLength == length - offset) {
                        recycleChunk(currentChunk);
                        currentChunk = null;
                        chunkOffset = 0;
                    } else {
                        chunkOffset += length - offset;
                    }
                    offset += length - offset;
                    return offset;
                } else {
                    // The chunk is used up: copy what is left, recycle it and continue with the
                    // next one.
                    System.arraycopy(currentChunk.getData(), chunkOffset, buffer, offset, availableLength);
                    offset += availableLength;
                    chunkOffset = 0;
                    recycleChunk(currentChunk);
                    currentChunk = null;
                }
            }
            return offset;
        }

        @Override
        public long skip(final long skipped) throws IOException {
            // Discards bytes across chunks, waiting 100 ms whenever the queue is empty; returns 0
            // on cancel or interrupt even if some bytes were already skipped.
            long count = 0;
            while (count < skipped) {
                if (decodeCancelled || Thread.interrupted()) {
                    return 0;
                }

                if (currentChunk == null || chunkOffset >= currentChunk.getLength()) {
                    currentChunk = rawQueue.poll();

                    if (currentChunk == null) {
                        if (!sleepInterruptible(100)) {
                            return 0;
                        }
                        continue;
                    }
                    chunkOffset = 0;
                }

                int canSkip = currentChunk.getLength() - chunkOffset;

                // With 2000 bytes left in the current chunk and 3000 to skip, the chunk is
                // consumed (count 2000) and the next one's offset then moves by 1000, returning
                // 3000.
                if (canSkip + count < skipped) {
                    count += canSkip;
                    chunkOffset = 0;
                    recycleChunk(currentChunk);
                    currentChunk = null;
                } else {
                    if (canSkip + count == skipped) {
                        chunkOffset = 0;
                        recycleChunk(currentChunk);
                        currentChunk = null;
                    } else {
                        chunkOffset += skipped - count;
                    }
                    return skipped;
                }
            }
            return count;
        }
    }

    // ***********************************************************************************************
    // 接口回调类
    // ***********************************************************************************************

    public interface CompleteListener {
        void onComplete(StreamAudioPlayer mp);
    }

    public interface TimeListener {
        void onTime(StreamAudioPlayer mp, int playedMillis);
    }

    public interface PrepareListener {
        void onDecoderReady(StreamAudioPlayer player);
    }

    public interface PauseListener {
        void onPause(StreamAudioPlayer player);
    }

    public interface PlayListener {
        void onPlay(StreamAudioPlayer player);
    }

    public interface ResetListener {
        void onReset(StreamAudioPlayer player);
    }

    public interface CompletionListener {
        void onCompletion(StreamAudioPlayer mp);
    }

    public interface BufferListener {
        void onBuffer(int i);
    }

    public interface ErrorListener {
        /**
         * Within this class the what codes passed are 0, 2, 9, 10 and -1, with extra always -1.
         */
        void onError(StreamAudioPlayer player, int what, int extra);
    }

    // 处理播放中引发的异常
    class PlayAudioThread extends Thread {

        /**
         * Writes decoded chunks to the AudioTrack until stopped, until the stream is exhausted or
         * until a write fails.
         */
        public void run() {
            try {
                audioTrack.play();
                loopCount = 0;
                playStartTime = 0;
                boolean needNotify = false;
                boolean triggered = false;

                int noDataCount = 0;

                // 播放结束标志
                boolean endPlay = false;
                while (!stopRequested && !endPlay) {
                    loopCount++;

                    try {
                        // Polls only after decoding completed or while more than two chunks are
                        // queued, keeping a small cushion during streaming.
                        AudioChunk dad = decodeComplete || decodedQueue.size() > 2 ? decodedQueue.poll() : null;
                        // 判断是否获取到有效数据
                        if (dad == null || (dad.getData() == null)) {
                            // 如果数据进入完成并且数据已经解码完毕
                            if (dataComplete && rawQueue.isEmpty() && decodeComplete) {
                                // 多次取不到数据则结束播放
                                noDataCount++;
                                // End of stream: the thread ends the fourth time this branch is
                                // reached with data received, raw queue empty and decoding
                                // complete.
                                if (noDataCount > 3) {
                                    Log.d("StreamAudioPlayer", "PlayAudioThread exit...");
                                    if (audioListener != null) {
                                        audioListener.onStreamEnd();
                                    }
                                    endPlay = true;
                                }
                            } else {
                                // 循环次数超过100
                                if (loopCount > 100) {
                                    // After more than 100 total iterations, an empty poll starts
                                    // the 10 s stall timeout once; it is cancelled when a chunk is
                                    // next written.
                                    if (!triggered) {
                                        schedulePlayTimeout();
                                        triggered = true;
                                    }
                                    // Right after playing, time 0 is reported and the thread waits
                                    // 3 s, then tells playListener when data resumes; otherwise it
                                    // waits 100 ms.
                                    if (hasPlayed) {
                                        notifyTime(0);
                                        sleep(3000);
                                        needNotify = true;
                                    } else {
                                        sleep(100);
                                    }
                                }
                            }
                            // 设置未播放
                            hasPlayed = false;
                            // Before 100 iterations an empty poll retries immediately without
                            // sleeping.
                            continue;
                        }

                        if (playStartTime == 0) {
                            playStartTime = System.currentTimeMillis();
                        }

                        hasPlayed = true;
                        state = MusicPlayer.PlayerState.PLAYING;

                        if (needNotify) {
                            if (playListener != null) {
                                playListener.onPlay(StreamAudioPlayer.this);
                            }
                            needNotify = false;
                        }

                        // The new chunk's timestamp becomes current and the previous one becomes
                        // the reported position.
                        playbackPosition = currentTimestamp;
                        currentTimestamp = dad.getTimestamp();
                        if (audioListener != null) {
                            audioListener.onChunkBefore(dad);
                        }

                        // In streaming mode this write blocks until the AudioTrack has room, which
                        // paces the loop to playback speed.
                        audioTrack.write(dad.getData(), 0, dad.getData().length);

                        if (audioListener != null) {
                            audioListener.onChunkAfter(dad);
                        }

                        // After writing, the chunk goes back to the ordered decoded pool for
                        // reuse.
                        insertDecoded(dad);
                        if (triggered) {
                            // 音频播放已恢复，取消超时回调
                            playerHandler.removeMessages(100);
                            triggered = false;
                        }
                    } catch (Exception e) {
                        // Any failure in one iteration ends the loop after onPlayComplete resets
                        // the player.
                        e.printStackTrace();
                        onPlayComplete();
                        break;
                    }
                }

                if (audioTrack != null) {
                    audioTrack.stop();
                }
                // Only a natural end adds elapsed time and posts onPlayFinished; a stop request
                // skips both.
                if (!stopRequested) {
                    playedMillis += System.currentTimeMillis() - playStartTime;
                    callbackHandler.post(new Runnable() {
                        public void run() {
                            onPlayFinished();
                        }
                    });
                }
                Log.d("StreamAudioPlayer", "PlayAudioThread complete...");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                notifyError(9, -1);
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(9, -1);
            }
        }
    }

    class DecodeOutputStream extends OutputStream {
        @Override
        public void write(int oneByte) throws IOException {
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            // Output arriving after cancel or interrupt, or before queues and decoder exist, is
            // dropped.
            if (decodeCancelled || Thread.interrupted() || decoder == null || decodedQueue == null) {
                return;
            }

            // Duration is filled from the decoder when still unknown; if the decoder returns -6
            // and the format is known, it is computed from the format and fileLength instead.
            if (durationMs <= 0) {
                durationMs = (int) decoder.getDuration();
                if (durationMs == -6 && audioFormat != null) {
                    durationMs = formatResolver.computeDuration(audioFormat, fileLength);
                }
            }
            resolveFormat();

            // Each write becomes one decoded chunk stamped with the decoder's current timestamp.
            AudioChunk ad = obtainDecodedChunk(buffer, buffer.length);
            ad.setTimestamp(decoder.getTimestamp());

            // Retries every 100 ms while decodedQueue is full and gives up silently on cancel or
            // interrupt.
            while (!decodeCancelled && !Thread.interrupted()) {

                if (!decodedQueue.add(ad)) {

                    if (!sleepInterruptible(100)) {
                        return;
                    }
                    continue;
                }
                return;
            }
        }
    }

    class OpenSourceRunnable implements Runnable {

        String path;
        int type;

        OpenSourceRunnable(String path, int type) {
            this.path = path;
            this.type = type;
        }

        @Override
        public void run() {
            openSource(path, type);
        }
    }

    class PlayRunnable implements Runnable {

        @Override
        public void run() {
            startPlaying();
        }
    }

    class PauseRunnable implements Runnable {

        @Override
        public void run() {
            pauseInternal();
        }
    }

    class ResumeRunnable implements Runnable {

        @Override
        public void run() {
            resumeInternal();
        }
    }

    class PrepareRunnable implements Runnable {

        @Override
        public void run() {
            prepare();
        }
    }

    class ResetRunnable implements Runnable {
        @Override
        public void run() {
            resetInternal(true);
        }
    }

    class StopRunnable implements Runnable {

        @Override
        public void run() {
            release();
        }
    }

    /**
     * Static with a weak reference so delayed messages do not keep a discarded player reachable;
     * messages for a collected player are ignored.
     */
    private static class PlayerHandler extends Handler {

        private WeakReference<StreamAudioPlayer> owner;

        public PlayerHandler(StreamAudioPlayer player) {
            this.owner = new WeakReference<StreamAudioPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner != null && owner.get() != null) {
                switch (msg.what) {
                    case 100:
                        owner.get().onPlayTimeout();
                        break;

                    case 101:
                        owner.get().onDataTimeout();
                        break;
                }
            }
        }
    }

    /***********************************
     * 开放接口
     ***********************************/

    /**
     * 获取音频数据总时长
     * @return 时长 ms
     */
    public int getDuration() {
        return this.durationMs;
    }

    /**
     * 获取当前播放进度
     * @return ms
     */
    public int getPosition() {
        // Returns the timestamp of the chunk before the one last written, truncated to int.
        return (int) playbackPosition;
    }


    public boolean prepareAsync() {
        // Queued behind any openAsync on the shared executor and always returns true; the real
        // result comes from prepare.
        executor.execute(new PrepareRunnable());
        return true;
    }

    // 准备
    public boolean prepare() {
        boolean result = false;
        try {
            // Requires a source path and both queues; otherwise false is returned and nothing is
            // opened.
            if (sourcePath != null && rawQueue != null && decodedQueue != null) {
                result = true;
                playbackPosition = 0;
                // Opening happens once per open cycle; an already open player just returns true.
                if (!this.isOpen) {
                    if (openDataSource() != 0) {
                        result = false;
                    } else {
                        this.isOpen = true;
                        // A reset requested before the source opened runs now, and prepare reports
                        // false instead of entering PREPARE.
                        if (startPending) {
                            this.startPending = false;
                            reset();
                            result = false;
                        } else {
                            setState(MusicPlayer.PlayerState.PREPARE);
                            // Resolvers that report isAvailable do not need raw header bytes, so
                            // decoding can start now; otherwise the decode thread starts from
                            // onDataReceived.
                            if (this.formatResolver != null) {
                                if (this.formatResolver.isAvailable()) {
                                    startDecodeThread();
                                }
                            }
                        }
                    }
                } else {
                    result = true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 跳转到指定位置
     * @param seek 跳转位置
     * @return 数据源是否跳转成功
     */
    public boolean seekTo(int seek) {
        boolean result = false;
        if (dataSource != null) {
            // Acts only when the data source accepts the seek; queued and pooled data from the old
            // position are dropped and the cache stream is closed, so no later bytes are written
            // to it.
            if (dataSource.seek(seek)) {
                loopCount = 0;
                dataComplete = false;
                seeking = true;
                // 清空数据池
                rawQueue.clear();
                decodedQueue.clear();
                rawItems.clear();
                decodedItems.clear();
                // 关闭写出流
                closeOutput();
                // A stalled or paused player is asked to resume, which has effect only from
                // PAUSED.
                if (!this.isPlaying()) {
                    resume();
                }
                if (bufferListener != null) {
                    bufferListener.onBuffer(dataSource.getCurrentIndex());
                }
                result = true;
            }
        }
        return result;
    }

    public boolean play() {
        this.startPending = false;
        // Lets the next onDataReceived choose the codec from its header if no decoder exists yet.
        this.needsHeader = true;
        executor.execute(new PlayRunnable());
        return true;
    }

    public boolean pause() {
        boolean result = false;

        if (!this.isOpen) {
            result = false;
        } else {
            result = true;
            // Returns true for any open player, but queues the pause only when the state is
            // PLAYING at the time of the call.
            if (this.state == MusicPlayer.PlayerState.PLAYING) {
                executor.execute(new PauseRunnable());
            }

        }

        return result;
    }

    public boolean pauseInternal() {
        boolean result = false;
        try {
            if (this.isOpen) {
                if (this.state == MusicPlayer.PlayerState.PLAYING) {
                    // Adds the time played since the play thread's first written chunk before
                    // switching to PAUSED.
                    playedMillis += System.currentTimeMillis() - playStartTime;
                    setState(MusicPlayer.PlayerState.PAUSED);

                    // Only the play thread stops; decode thread, queues and pools stay so resume
                    // can continue.
                    reset(false);

                    if (pauseListener != null) {
                        pauseListener.onPause(this);
                    }
                }
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean resume() {
        this.startPending = false;
        executor.execute(new ResumeRunnable());
        return true;
    }

    public boolean reset() {
        boolean result = true;
        // Before opening, the reset is deferred to prepare and false is returned.
        if (!this.isOpen) {
            this.startPending = true;
            result = false;
        } else {
            executor.execute(new ResetRunnable());
        }

        return result;
    }

    public boolean resetInternal(boolean clear) {
        boolean result = false;
        try {
            if (!this.isOpen) {
                this.startPending = true;
            } else {
                // Full reset: stop both threads, empty queues and pools, notify the listener, drop
                // buffers and close the source and cache; the source must be prepared again before
                // playing.
                setState(MusicPlayer.PlayerState.READY);
                reset(true);
                if (resetListener != null) {
                    resetListener.onReset(this);
                }
                pcmBuffer = null;
                readBuffer = null;
                closeDataSource();
                closeOutput();
                System.gc();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean stopAsync() {
        executor.execute(new StopRunnable());
        return true;
    }

    public boolean release() {
        try {
            // Runs while isOpen is still true so the full reset happens; isOpen is cleared only
            // afterwards, then the AudioTrack and decoder are released.
            resetInternal(false);
            releaseAudioTrack();
            closeDataSource();
            this.isOpen = false;
            setState(MusicPlayer.PlayerState.UNINIT);
            if (decoder != null) {
                decoder.destroy();
                decoder = null;
            }
            closeOutput();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public MusicPlayer.PlayerState getState() {
        return this.state;
    }

    public boolean isPlaying() {
        // Needs a chunk written since the last empty poll, so a PLAYING or PREPARE player starved
        // of data reports false.
        return this.hasPlayed && (this.state == MusicPlayer.PlayerState.PLAYING
                || this.state == MusicPlayer.PlayerState.PREPARE);
    }

    public void onPlayComplete() {
        // Stops threads and empties queues, then returns to PREPARE unless paused; setState sends
        // the state message before the direct assignment.
        reset(true);
        if (this.state != MusicPlayer.PlayerState.PAUSED) {
            setState(MusicPlayer.PlayerState.PREPARE);
            this.state = MusicPlayer.PlayerState.PREPARE;
        }
        Log.d("StreamAudioPlayer", "PlayAudio onPlayComplete ...");

    }


}
