/*
 * Builds a video from a template. It loads subtitle, layer and dubbing descriptions from the
 * template's material folder and swaps in the user's text and images by material id. If the MD5 of
 * all resource strings already names a non-empty file in the work directory, that file is reported
 * at once. Otherwise it writes working files through AppCache.post, synthesizes the dubbing clips
 * one by one through ClipSynthesizer if the dubbing was modified, then starts SynthVideoService
 * with a SynthParam. Service broadcasts and clip callbacks are turned into Handler messages (codes
 * 0 to 6) that update a shared progress value and drive the SynthCallback, and release stops
 * everything and deletes the work directory.
 */
package com.iflytek.uvoice.create.video.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.ProcessUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.UuidUtils;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.videocreate.Dubbing;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.domain.bean.videocreate.Subtitle;
import com.iflytek.domain.bean.videocreate.Video;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.system.StoragePaths;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.service.SynthVideoService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频合成(从音频合成到视频合成)
 */

public class VideoSynthesizer implements ClipSynthesizer.ClipListener {
    public interface SynthCallback {
        void onProgress(int progress);
        void onComplete(String outputPath);
        void onError();
    }

    private Context context;
    private VideoTemplate template;
    private String workDir;
    private String subtitleFile;
    private String videoFile;
    private String outputPath;
    private ClipSynthesizer clipSynthesizer;
    /**
     * Position of the dubbing clip being synthesized; reset to 0 by message 3 and advanced by
     * message 4.
     */
    private int clipIndex = 0;
    private int progressDelay;
    private int progressInterval;
    /**
     * Share of the bar (points out of 100) given to percentages reported by the service; stays 0
     * until a mediacodec "synthtype" broadcast sets it.
     */
    private int progressScale;
    /**
     * Running progress value shared by the handler, the receiver and prepareMaterials; 85 marks
     * the end of synthesis and 100 the end of mixing.
     */
    private int progress = 0;
    private boolean keepOriginal;
    public Poi_data poiData;

    private Dubbing dubbing;
    private Video video;
    private List<Subtitle> subtitles = new ArrayList<Subtitle>();
    private SynthCallback listener;

    public VideoSynthesizer(Context context, VideoTemplate template,
                            SynthCallback listener) {
        this.context = context;
        this.template = template;
        this.listener = listener;
        // Each instance gets its own directory (temp dir, template id, random UUID), ending in a
        // separator so file names can be appended directly.
        this.workDir = StoragePaths.getInstance().getVideoTempDir(this.context) + template.id
                + File.separator + UuidUtils.generateUuid() + File.separator;
        // mkdirs returns false when the directory already exists or cannot be made, and in that
        // case subtitleFile and videoFile stay null.
        if (new File(workDir).mkdirs()) {
            this.subtitleFile = workDir + "subtitle.txt";
            this.videoFile = workDir + "video.txt";
        }
        registerReceiver();
        // Dubbing has not been loaded yet, so the clip count used in this estimate is 0.
        setVideoDuration(template.video_duration);
    }

    /**
     * Any pending ticker is cancelled first; on success progress jumps to 85 and a new ticker
     * climbs toward 100, one step every progressDelay ms, until the mix result arrives.
     */
    private void handleSynthResult(int result) {
        handler.removeMessages(5);
        // A missing "result" extra reads as -1 and is treated as failure.
        if (result == 0) {
            progress = 85;
            handler.obtainMessage(1, progress).sendToTarget();
            handler.obtainMessage(5, 100, progressDelay).sendToTarget();
        } else {
            handler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * Mixing is the last stage, so success goes straight to completion (code 0).
     */
    private void handleMixResult(int result) {
        handler.removeMessages(5);
        if (result == 0) {
            handler.obtainMessage(0).sendToTarget();
        } else {
            handler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * Created with no looper argument, so it handles messages on the looper of the thread that
     * built this object; codes are 0 done, 1 progress, 2 error, 3 start clips, 4 clip finished, 5
     * ticker step, 6 start service directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (listener != null) {
                        listener.onComplete(outputPath);
                    }
                    stopSynthService();
                    break;
                case 1:
                    if (listener != null) {
                        listener.onProgress((Integer) msg.obj);
                    }
                    break;
                case 2:
                    // Any partial output file is removed before the error is reported.
                    FileHelper.deleteFile(outputPath);
                    if (listener != null) {
                        listener.onError();
                    }
                    stopSynthService();
                    break;

                case 3: // 先合成音频,再合成视频
                    progress = 1;
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                    clipIndex = 0;
                    if (!startNextClip()) {
                        startSynthService();
                    }
                    break;
                case 4:
                    clipIndex++;
                    if (listener != null) {
                        // Integer division gives a small growing step; with 4 clips the steps are
                        // 0, 1, 2, 3, so progress moves from 1 to 7.
                        progress += clipIndex * 3 / dubbing.clipSize();
                        listener.onProgress(progress);
                    }
                    // A false return means every clip is done (or there are none), so the video
                    // service is started next.
                    if (!startNextClip()) {
                        startSynthService();
                    }
                    break;
                case 5: {
                    // Incremented before the check, so the ticker from 85 toward 100 reports 86 to
                    // 99 and stops once progress reaches 100 without reporting it; it also stops
                    // when there is no listener.
                    progress++;
                    int pos = msg.arg1;
                    int interval = msg.arg2;
                    if (listener != null && progress < pos) {
                        listener.onProgress(progress);
                        sendMessageDelayed(Message.obtain(this, 5, pos, interval), interval);
                    }
                    break;
                }
                case 6: // 直接合成视频
                    startSynthService();
                    break;

                default:
                    break;
            }
        }
    };

    // 处理视频合成相关消息
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("synthvideo".equals(action)) {
                handleSynthResult(intent.getIntExtra("result",-1));
            } else if ("mix".equals(action)) {
                handleMixResult(intent.getIntExtra("result",-1));
            } else if ("synthtype".equals(action)) {
                // Without mediacodec the service sends no percentages, so a simulated ticker
                // climbs to 85 at progressInterval; with it, the remaining points up to 85 are
                // reserved for the service's own reports.
                boolean mediacodec = intent.getBooleanExtra("mediacodec", false);
                if (!mediacodec) {
                    handler.obtainMessage(5, 85, progressInterval).sendToTarget();
                } else {
                    progressScale = 85 - progress;
                }
            } else if ("updateprogress".equals(action)) {
                // This local shadows the field; the field is reached as
                // VideoSynthesizer.this.progress below.
                int progress = intent.getIntExtra("progress", 0);
                if (progress > 0 && listener != null) {
                    // Maps the service percentage into the reserved range; for example, progress
                    // 7, scale 78 and reported 50 give 7 + 50*78/100 = 46.
                    listener.onProgress(VideoSynthesizer.this.progress + progress * progressScale / 100);
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("synthvideo");
        filter.addAction("mix");
        filter.addAction("synthtype");
        filter.addAction("updateprogress");
        // API 33 and later take an explicit not-exported flag; older versions instead require
        // senders to hold the package-scoped permission.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void unregisterReceiver() {
        // Nulling the field makes a second call a no-op instead of unregistering twice.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * poiData is built only when a POI file is named, its content is non-blank and there are
     * materials; it pairs the JSON with each ImageMaterial's poi_data in material order.
     */
    private void loadPoiData(VideotmpConfig config) {
        if (config != null && StringUtils.isNotBlank(config.poi_data_file)) {
            String content = FileUtils.readFileToString(template.mMaterialFilePath + config.poi_data_file);
            if (StringUtils.isNotBlank(content) && config.materialSize() > 0) {
                List<String> poiList = new ArrayList<>();
                for (Material m : config.materials) {
                    if (m instanceof ImageMaterial) {
                        poiList.add(((ImageMaterial)m).poi_data);
                    }
                }
                JSONObject jsonObject = JSON.parseObject(content);
                this.poiData = new Poi_data(poiList, jsonObject);
            }
        }
    }

    private void loadSubtitles() {
        String subtitleFile = template.mMaterialFilePath + "subtitle.txt";
        try {
            if (StringUtils.isNotBlank(subtitleFile)) {
                // Reads one Subtitle per line and stops at the first blank line, so later lines
                // are ignored; an IOException keeps whatever was read before it.
                FileReader reader = new FileReader(subtitleFile);
                BufferedReader br = new BufferedReader(reader);
                String line = "";
                while ((line = br.readLine()) != null) {
                    if (StringUtils.isBlank(line)) {
                        break;
                    }
                    subtitles.add(new Subtitle(line));
                }
                br.close();
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadVideo() {
        String content = FileUtils.readFileToString(template.mMaterialFilePath + "video.txt");
        if (StringUtils.isNotBlank(content)) {
            video = JSON.parseObject(content, Video.class);
            if (video != null) {
                video.parserVideo();
            }
        }
    }

    /**
     * The parsed dubbing gets its background music and voice paths resolved against the template
     * folder.
     */
    private void loadDubbing() {
        String content = FileUtils.readFileToString(template.mMaterialFilePath + "dubbing.txt");
        if (StringUtils.isNotBlank(content)) {
            dubbing = JSON.parseObject(content, Dubbing.class);
            if (dubbing != null) {
                dubbing.parser();
                if (template != null) {
                    dubbing.setBgmPath(template.mMaterialFilePath);
                    dubbing.setVoicePath(template.mMaterialFilePath);
                }
            }
        }
        // When dubbing.txt is missing, blank or unparseable, an empty Dubbing with default bgm.mp3
        // and voice.mp3 paths is used instead.
        if (dubbing == null) {
            dubbing = new Dubbing();
            dubbing.mBgmPath = template.mMaterialFilePath + "bgm.mp3";
            dubbing.mVoicePath = template.mMaterialFilePath + "voice.mp3";
        }
    }

    /**
     * Sets outputPath as a side effect, which prepareMaterials, the error path and buildSynthParam
     * rely on. Because workDir holds a fresh UUID, a cache hit can only come from an earlier run
     * on this same instance.
     */
    private boolean isSynthesized() {
        String name = "";
        if (subtitles != null && !subtitles.isEmpty()) {
            for (Subtitle sub : subtitles) {
                name += sub.targetStr;
            }
        }
        if (video != null && video.layerSize() > 0) {
            for (Video.Layer layer : video.layers) {
                name += layer.resource;
            }
        }
        if (dubbing != null && dubbing.clipSize() > 0) {
            for (Dubbing.Clip clip : dubbing.clips) {
                name += clip.resource;
            }
        }
        outputPath = workDir + Md5Utils.md5(name) + ".mp4";
        File file = new File(outputPath);
        return file.exists() && file.length() > 0;
    }

    private void prepareMaterials() {
        // The file work runs inside a Runnable given to AppCache; the next stage is signalled
        // through handler messages, so callbacks still run on the handler's thread.
        AppCache.post(new Runnable() {

            @Override
            public void run() {
                // 删除之前的视频文件
                FileHelper.deleteFile(outputPath);

                // 写入subtitle.txt
                saveSubtitles();

                // 写入video.txt
                if (video != null) {
                    FileUtils.writeStringToFile(videoFile, JSON.toJSONString(video));
                    if (video.layerSize() > 0) {
                        for (Video.Layer layer : video.layers) {
                            // A default image is copied into the work directory only when the
                            // layer still uses it and no copy exists yet; copy failures are
                            // ignored.
                            if (layer.resource != null && layer.resource.equals(layer.defaultimage)) {
                                if (!FileHelper.exists(workDir + layer.defaultimage)) {
                                    try {
                                        FileHelper.copyFile(template.mMaterialFilePath + layer.defaultimage,
                                                workDir + layer.defaultimage);
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }
                }
                // Progress restarts at 0 here, although message 3 later sets it to 1; only
                // modified dubbing goes through clip synthesis (code 3), otherwise the service
                // starts directly (code 6).
                progress = 0;
                if (dubbing != null && dubbing.hasModify()) {
                    handler.obtainMessage(3).sendToTarget();
                } else {
                    handler.obtainMessage(6).sendToTarget();
                }
            }
        });
    }

    private void saveSubtitles() {
        if (subtitles != null && !subtitles.isEmpty()) {
            try {
                // Passing false overwrites any earlier subtitle file, and null entries are
                // skipped.
                FileWriter fileWriter = new FileWriter(subtitleFile, false);
                BufferedWriter bw = new BufferedWriter(fileWriter);
                int size = subtitles.size();
                for (int index = 0; index < size; index++) {
                    Subtitle item = subtitles.get(index);
                    if (item != null) {
                        String line = item.getLine();
                        bw.write(line);
                        bw.newLine();
                    }
                }
                bw.flush();
                bw.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when dubbing is null or clipIndex is past the last clip, which callers treat
     * as "clips finished". The ClipSynthesizer is created on first use with this object as its
     * listener.
     */
    private boolean startNextClip() {
        boolean ok = false;
        if (dubbing != null && clipIndex >= 0 && clipIndex < dubbing.clipSize()) {
            if (clipSynthesizer == null) {
                clipSynthesizer = new ClipSynthesizer(context, this);
            }
            clipSynthesizer.synthesize(dubbing.getClip(clipIndex));
            ok = true;
        }
        return ok;
    }

    private void startSynthService() {
        Intent intent = new Intent(context, SynthVideoService.class);
        intent.putExtra("action", "synth");
        intent.putExtra("synthparam", buildSynthParam());
        context.startService(intent);
    }

    private void stopSynthService() {
        if (context != null) {
            Intent intent = new Intent(context, SynthVideoService.class);
            context.stopService(intent);
            // Besides stopping the service, the ":synthvideo" process is killed by pid.
            Process.killProcess(ProcessUtils.getPidByProcessName(context,
                    context.getPackageName() + ":synthvideo"));
        }
    }

    /**
     * File names are relative to outputDir; mixDuration carries the output file path.
     */
    private SynthParam buildSynthParam() {
        SynthParam param = new SynthParam();
        param.name = template.name;
        param.configFile = "config.txt";
        param.videoFile = "video.txt";
        param.subtitleFile = "subtitle.txt";

        param.outputDir = workDir;
        param.dubbing = dubbing;
        param.subtitles = subtitles;
        param.video = video;
        param.fontPath = StoragePaths.getInstance().getRootDir() + "simhei.ttf";
        param.templatePath = template.mMaterialFilePath;
        param.mixDuration = outputPath;
        param.useWatermark = keepOriginal;
        return param;
    }

    /**
     * Called by ClipSynthesizer when a clip finishes; posting code 4 advances to the next clip on
     * the handler's thread.
     */
    @Override
    public void onComplete() {
        handler.obtainMessage(4).sendToTarget();
    }

    /**
     * Example with duration 20000 and no clips: interval = 250*20000/10000 = 500, then 500*180/85
     * = 1058; delay = 2000*20000/10000 = 4000. Results at or below 0 or above 30000 fall back to
     * 1000 and 2000.
     */
    public void setVideoDuration(long duration) {
        if (duration > 0) {
            int clipSize = 0;
            if (dubbing != null) {
                clipSize = dubbing.clipSize();
            }

            // 按视频时长估算进度刷新间隔
            int max = 180;
            int part = 85 - clipSize * 2;
            progressInterval = (int) (250L * duration / 10000L) * max / part;
            progressDelay = (int) (2000L * duration / 10000L);
        }

        if (progressInterval <= 0 || progressInterval > 30000) {
            progressInterval = 1000;
        }
        if (progressDelay <= 0 || progressDelay > 30000) {
            progressDelay = 2000;
        }
    }

    /**
     * Must run before startSynthesis, which looks up the subtitles, layers and clips loaded here
     * by material id.
     */
    public void loadMaterials(VideotmpConfig config) {
        loadPoiData(config);
        loadSubtitles();
        loadVideo();
        loadDubbing();
    }

    /**
     * Returns without any callback when config is null or has no materials. Text materials update
     * the first subtitle and the first dubbing clip with the same id; image materials set the
     * matching layer's resource to the file name after the last '/', or to its default image when
     * no path is given.
     */
    public void startSynthesis(VideotmpConfig config, boolean keep) {
        if (config == null) {
            return;
        }

        keepOriginal = keep;
        int size = config.materialSize();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Material material = config.materials.get(i);
                if (material instanceof TextMaterial
                        && StringUtils.isNotBlank(material.id)) {
                    String text = ((TextMaterial) material).destinate;
                    if (subtitles != null && !subtitles.isEmpty()) {
                        for (Subtitle item : subtitles) {
                            if (material.id.equals(item.id)) {
                                item.targetStr = text;
                                break;
                            }
                        }
                    }
                    if (dubbing != null && dubbing.clipSize() > 0) {
                        for (Dubbing.Clip item : dubbing.clips) {
                            if (material.id.equals(item.mId)) {
                                item.setResource(text);
                                break;
                            }
                        }
                    }
                } else if (material instanceof ImageMaterial
                        && StringUtils.isNotBlank(material.id)) {
                    if (video != null && video.layerSize() > 0) {
                        for (Video.Layer layer : video.layers) {
                            if (material.id.equals(layer.mId)) {
                                if (StringUtils.isNotBlank(((ImageMaterial) material).mDesImgPath)) {
                                    int index = ((ImageMaterial) material).mDesImgPath
                                            .lastIndexOf("/");
                                    layer.resource = ((ImageMaterial) material).mDesImgPath
                                            .substring(index + 1);
                                } else {
                                    layer.resource = layer.defaultimage;
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // 判断缓存视频是否存在
            if (!isSynthesized()) {
                prepareMaterials();
            } else {
                // On a cache hit completion is reported directly on the caller's thread, with no
                // progress updates.
                if (listener != null) {
                    listener.onComplete(outputPath);
                }
            }
        }
    }

    /**
     * A clip failure takes the same path as a service failure (code 2).
     */
    @Override
    public void onError() {
        handler.obtainMessage(2).sendToTarget();
    }

    public String getWorkDir() {
        return workDir;
    }

    public void stopSynthesis() {
        if (clipSynthesizer != null) {
            clipSynthesizer.release();
        }
        stopSynthService();
        // Clears every pending message, including a running progress ticker.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Also deletes the work directory, which removes any cached output made by this instance.
     */
    public void release() {
        stopSynthesis();
        unregisterReceiver();
        FileHelper.deleteDirectory(workDir);
    }
}
