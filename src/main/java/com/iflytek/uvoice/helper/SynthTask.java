/*
 * Creates a work by first synthesizing speech with SpeechCacheTask and then preparing the
 * background music: downloading it if needed, then converting it with ffmpeg to 16 kHz mono raw
 * signed 16-bit PCM. startSynthesis starts the process. When synthesis completes, onComplete(id,
 * name) records the speaker and calls prepareAudio, which reports success at once, converts an
 * existing file, or downloads one first. Progress is one bar: synthesis fills 0..startProgress,
 * download fills startProgress..endProgress, and conversion ticks up from endProgress. cancel sets
 * a flag that each phase checks on entry, and stops the synthesizer, the download and the tick
 * timer.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.BatchCallback;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.TaskListener;
import com.iflytek.commonbizhelper.download.source.UrlSource;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.ffmpeg.FFMPEGCoder;
import com.iflytek.musicplayer.Segment;
import com.iflytek.system.NetworkUtils;
import com.iflytek.system.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * 负责作品的创建过程，合成作品的完整业务逻辑处理<br/>
 * 包括：<br/>
 * 1.语音合成<br/>
 * 2.下载背景音乐<br/>
 * 3.将背景音乐转换成pcm格式<br/>
 */
public class SynthTask implements BatchCallback, SpeechCacheTask.SynthCallback
{
    private Context context;
    private SynthInfo synthInfo;
    private BgMusic bgMusic;
    private SynthListener listener;

    private String inputPath; // 下载后的音乐文件地址
    private String pcmPath; // 转换后的pcm文件地址

    private SpeechCacheTask synthesizer;
    private UrlSource downloadTask;

    /**
     * Both bounds are static, so every instance shares them; startSynthesis rewrites startProgress
     * to 100 when there is no music and to 50 otherwise.
     */
    public static int startProgress = 50;
    public static int endProgress = 70;
    /**
     * Set only by cancel(); startDownload, prepareAudio and startConversion each return early once
     * it is true.
     */
    private boolean cancelled;
    /**
     * Filled by the synthesis completion callback and passed through unchanged to every onSuccess
     * call.
     */
    private String sourceId;
    private String sourceName;
    private int tickCount;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs SynthTask, so that
     * thread must have one.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // Simulates conversion progress by adding one per tick to endProgress, capped at
                // 99 so that only real completion reports 100; the 35th tick gives 70+35=105,
                // which becomes 99. The message then reschedules itself every 1000 ms until
                // removed.
                case 0:
                    if(listener != null)
                    {
                        tickCount++;
                        int curProgress = endProgress + tickCount;
                        if(curProgress < 100)
                        {

                        }
                        else
                        {
                            curProgress = 99;
                        }

                        listener.onProgress(curProgress);
                    }
                    sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }

    };

    /**
     * @param context
     * @param synthInfo 合成信息类
     * @param bgMusic 背景音乐信息
     * @param listener 制作过程中的各阶段状态返回接口
     */
    public SynthTask(Context context, SynthInfo synthInfo, BgMusic bgMusic, SynthListener listener)
    {
        super();
        this.context = context;
        this.synthInfo = synthInfo;
        this.bgMusic = bgMusic;
        this.listener = listener;

    }

    /**
     * 下载开始
     */
    private void startDownload()
    {
        if(cancelled)
        {
            return;
        }

        if(!NetworkUtils.isNetworkAvailable(context))
        {
            // 没有网络连接
            if(listener != null)
            {
                // Error code 3 means no network; synthesis error 2 is mapped to the same code in
                // onError(int).
                listener.onError(3);
            }
            return;
        }

        if(bgMusic == null || !StringUtils.isNotBlank(bgMusic.audio_url))
        {
            return;
        }

        // Drops any earlier download so that downloadTask always refers to the current one, whose
        // path onComplete rebuilds. Passing this makes SynthTask the BatchCallback that receives
        // progress, error and completion.
        cancelDownload();
        downloadTask = new UrlSource(bgMusic.music_id, bgMusic.audio_url, bgMusic.getFileName(), bgMusic.getFileDir());
        DownloadManager.getInstance().start(context, downloadTask, this, null);
    }

    /**
     * 取消下载
     */
    private void cancelDownload()
    {
        if(downloadTask != null)
        {
            DownloadManager.getInstance().cancel(downloadTask);
            downloadTask = null;
        }
    }

    private void prepareAudio()
    {
        if(cancelled)
        {
            return;
        }

        if(hasNoAudioUrl())
        {
            // 背景音乐为空，直接合成
            if(listener != null)
            {
                listener.onProgress(100);
                listener.onSuccess(sourceId, sourceName, inputPath, pcmPath);
            }
        }
        else
        {
            inputPath = bgMusic.getFilePath();
            // The PCM file name is the MD5 of the input path, so the same music file always maps
            // to the same cached PCM file.
            pcmPath = StoragePaths.getInstance().getBgMusicDir() + Md5Utils.md5(inputPath);
            if(FileHelper.exists(pcmPath) && FileHelper.exists(inputPath))
            {
                // 背景音乐已经转化完成，开始合成
                if(listener != null)
                {
                    listener.onProgress(100);
                    listener.onSuccess(sourceId, sourceName, inputPath, pcmPath);
                }
            }
            else
            {
                // 判断原始音频文件是否存在
                File file = new File(inputPath);
                // A file of 5 KB (5120 bytes) or less is treated as incomplete, so it is deleted
                // and downloaded again.
                if(file.exists() && file.length() > 5 * 1024)
                {
                    startConversion();
                }
                else
                {
                    if(file.exists())
                    {
                        file.delete();
                    }

                    startDownload();
                }
            }
        }
    }

    private boolean hasNoAudioUrl()
    {
        return bgMusic == null || StringUtils.isBlank(bgMusic.audio_url);
    }

    public static void runFfmpeg(String inVideoFile, String audioPcmFile, String sampleRate, int numberOfChannels)
    {
        // Arguments: -y overwrites the output, -ar sets the sample rate, -ac sets the channel
        // count, and pcm_s16le with -f s16le writes headerless little-endian 16-bit samples. The
        // string is split into an argv-style array, with its length passed separately.
        String commend = "ffmpeg -y -i " + inVideoFile + " -ar " + sampleRate + " -ac " + numberOfChannels + " -acodec pcm_s16le -f s16le " + audioPcmFile;
        String[] arg = commend.split(" ");
        FFMPEGCoder.ffmpegcore(Integer.valueOf(arg.length), arg);
    }

    private void startConversion()
    {
        if(cancelled)
        {
            return;
        }

        // 模拟进度条
        if(listener != null)
        {
            // Jumps straight to endProgress, because a conversion that skips the download would
            // otherwise leave the bar at the synthesis value.
            listener.onProgress(endProgress);
        }

        // The runnable starts the tick, blocks in ffmpeg, stops the tick, and only then reports
        // 100 and success.
        AppCache.post(new Runnable()
        {
            @Override
            public void run()
            {
                handler.sendEmptyMessage(0);
                runFfmpeg(inputPath, pcmPath, "16k", 1);
                handler.removeMessages(0);

                if(listener != null)
                {
                    listener.onProgress(100);
                    listener.onSuccess(sourceId, sourceName, inputPath, pcmPath);
                }
            }
        });
    }

    /**
     * 取消作品创建过程
     */
    public void cancel()
    {
        // The flag is set first so that any phase reached afterwards returns without starting
        // work.
        cancelled = true;
        if(synthesizer != null)
        {
            synthesizer.release();
            synthesizer = null;
        }

        cancelDownload();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onError(int errorCode)
    {
        if(listener != null)
        {
            // Maps synthesizer errors: 2 becomes 3, and every other code becomes 2.
            listener.onError(errorCode == 2 ? 3 : 2);
        }
    }

    @Override
    public void onError(DownloadBatch downloadBatch, int code, TaskListener taskListener)
    {
        if(listener != null)
        {
            // Any download failure is reported as code 1, the same code used for a bad downloaded
            // file.
            listener.onError(1);
        }
    }

    @Override
    public void onProgress(DownloadBatch downloadBatch, long current, long end, TaskListener taskListener)
    {
        // Maps download progress into the middle band; 30 of 60 bytes gives 50%, then
        // 50*(70-50)/100+50 = 60.
        int progress = (int)(((float)current / end) * 100);
        if(listener != null)
        {
            listener.onProgress(progress * (endProgress - startProgress) / 100 + startProgress);
        }
    }

    @Override
    public void onStart(DownloadBatch downloadBatch, TaskListener taskListener)
    {
    }

    @Override
    public void onComplete(String id, String name)
    {
        // This is the synthesis completion callback; it is distinct from the download onComplete
        // overload below.
        sourceId = id;
        sourceName = name;
        if(listener != null)
        {
            listener.onProgress(startProgress);
        }

        prepareAudio();
    }

    public void startSynthesis(boolean isStream)
    {
        // Without background music, synthesis fills the whole bar because no download or
        // conversion phase follows.
        if(hasNoAudioUrl())
        {
            startProgress = 100;
        }
        else
        {
            startProgress = 50;
        }

        ArrayList<Segment> lrcItems = LrcParser.parseLrc(synthInfo.speaking_text);

        // 启动语音合成
        synthesizer = new SpeechCacheTask(context, synthInfo, lrcItems, "local".equals(synthInfo.engineType) || isStream, this);
        synthesizer.start();
    }

    @Override
    public void onProgress(int progress)
    {
        if(listener != null)
        {
            // Scales synthesis progress into 0..startProgress; for example, 40 with startProgress
            // 50 reports 20.
            listener.onProgress(startProgress * progress / 100);
        }
    }

    @Override
    public void onComplete(DownloadBatch downloadBatch, TaskListener taskListener)
    {
        // Rebuilds the downloaded file's path from the tracked task; if cancelDownload has already
        // cleared it, the path stays null and error 1 is reported.
        String url = null;
        if(downloadTask != null)
        {
            url = downloadTask.buildFullUrl();
        }
        if(StringUtils.isNotBlank(url))
        {
            File file = new File(url);
            // Uses the same 5 KB threshold as prepareAudio before converting.
            if(file.exists() && file.length() > 5 * 1024)
            {
                startConversion();

                return;
            }
        }

        // 下载的背景音乐有问题
        if(listener != null)
        {
            listener.onError(1);
        }
    }

    /**
     * 背景音乐制作时的状态回调接口
     */
    public interface SynthListener
    {
        /**
         * 合成完成事件
         * @param sourceId 发音人id
         * @param sourceName 发音人名称
         * @param bgMusicPath 背景音乐地址
         * @param pcmPath 背景音乐转换后pcm文件地址
         */
        void onSuccess(String sourceId, String sourceName, String bgMusicPath, String pcmPath);

        /**
         * 出错事件
         * @param errorCode 错误代码
         */
        void onError(int errorCode);

        /**
         * 进度事件
         * @param progress 进度百分比
         */
        public void onProgress(int progress);
    }
}
