/*
 * Plain serializable holder for every input the video synthesis needs: working file names and
 * directories, the dubbing, subtitle and video beans, and the renderer settings. It has no
 * behavior. Being Serializable lets it travel as an Intent extra, but writing it only succeeds if
 * the referenced bean types are serializable too.
 */
package com.iflytek.uvoice.create.video.media;

import com.iflytek.domain.bean.videocreate.Dubbing;
import com.iflytek.domain.bean.videocreate.Subtitle;
import com.iflytek.domain.bean.videocreate.Video;

import java.io.Serializable;
import java.util.List;

/**
 * 视频合成参数，随 Intent 传给合成服务
 */
public class SynthParam implements Serializable {

    // 模板名称
    public String name;
    // 工作目录下的配置、视频、字幕描述文件名
    public String configFile;
    public String videoFile;
    public String subtitleFile;
    // 工作目录（中间文件的输出目录）
    public String outputDir;
    // 模板素材目录
    public String templatePath;
    public String fontPath;
    // 最终输出的视频文件
    public String mixDuration;

    public Dubbing dubbing;
    public List<Subtitle> subtitles;
    public Video video;

    // 渲染器参数
    public String configText;
    public String imageDir;
    public String subtitleText;
    public String effectPath;
    public String imagePaths;
    public String frameDir;
    public int frameCount;
    public String bgmPath;
    public String videoOptions;
    public boolean useWatermark;
}
