/*
 * Background music track, either online (mType TYPE_LINE, the default 0) or local (TYPE_LOCAL),
 * parsed from a JSON object or filled by hand. Fade times and target volume come from the server
 * fields but fall back to class defaults when they are missing or non-positive. Online tracks are
 * cached under the background music directory, named by an MD5 of name plus URL, while other
 * tracks use mFilePath. isDownload checks whether the relevant file exists on disk.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.NumberUtils;

import java.io.File;
import java.io.Serializable;

public class BgMusic implements Serializable {

    /**
     * Default target volume of 30 percent, used when bgmusic_fade_dest_percent is not positive.
     */
    public static final float BGM_VOLUME = 0.30f;                // 配音秀背景音乐0.3

    /**
     * Millisecond fallbacks for the head and end fade durations.
     */
    public static final long HEAD_FADETIME = 2000;         //  背景音循环之前有个渐变
    public static final long END_FADETIME = 1000;          //  背景音循环之后有个渐变

    /** 音乐来源 */
    public static final int TYPE_LINE = 0;
    public static final int TYPE_LOCAL = 1;

    public static final int ANIM_HIDE = 0;
    public static final int ANIM_SHOW = 1;

    public String music_id;
    public String music_name;              // 音乐名称
    public String audio_url;                 // 音乐url
    public int    audio_duration;
    public String img_url;
    public String used_times;
    public long head_fade_down_duration;
    public long end_fade_down_duration;
    public int  head_fade_start_percent;
    public int  bgmusic_fade_dest_percent;
    public String ext_field;

    public String author;

    public int damping_percent;

    /** 音乐来源 */
    public int mType;

    // 非接口字段
    public int mShowPlayAnim = -1;               // 播放标记（列表显示声音播放动画）
    public String mFilePath;
    public String mLocalSrcPath;
    public String mPcmPath;
    public String mSinger;                       // 歌手
    public long mSize;

    public BgMusic(){

        // The default of 30 applies to both constructors, since the JSON one calls this() first.
        damping_percent = 30;

    }
    public BgMusic( JSONObject json){
        this();

        if(json.containsKey("music_id"))
            music_id = json.getString("music_id");

        if(json.containsKey("music_name"))
            music_name = json.getString("music_name");

        if(json.containsKey("audio_url"))
            audio_url = json.getString("audio_url");

        // Numeric fields arrive as strings and are parsed through NumberUtils.
        if(json.containsKey("audio_duration"))
            audio_duration = NumberUtils.parseInt( json.getString("audio_duration"));

        if(json.containsKey("img_url"))
            img_url = json.getString("img_url");

        if(json.containsKey("used_times"))
            used_times = json.getString("used_times");

        if(json.containsKey("head_fade_down_duration"))
            head_fade_down_duration = NumberUtils.parseLong( json.getString("head_fade_down_duration"));

        if(json.containsKey("end_fade_down_duration"))
            end_fade_down_duration =  NumberUtils.parseLong( json.getString("end_fade_down_duration"));

        if(json.containsKey("head_fade_start_percent"))
            head_fade_start_percent = NumberUtils.parseInt( json.getString("head_fade_start_percent"));

        if(json.containsKey("bgmusic_fade_dest_percent"))
            bgmusic_fade_dest_percent = NumberUtils.parseInt(json.getString("bgmusic_fade_dest_percent"));

        if(json.containsKey("ext_field"))
            ext_field = json.getString("ext_field");

        if(json.containsKey("author"))
            author = json.getString("author");

        // Read directly as an integer, unlike the other numeric fields.
        if(json.containsKey("damping_percent"))
            damping_percent = json.getInteger("damping_percent");

    }

    public long getBgMEndTime(){
        // Non-positive or absent durations fall back to END_FADETIME (1000 ms); for example, 1500
        // is returned unchanged.
        if(end_fade_down_duration <= 0){
            return  END_FADETIME;     // 有问题用默认值
        }else{
            return  end_fade_down_duration;
        }
    }

    public long getBgMHeaderTime(){
        if(head_fade_down_duration <= 0){
            return  HEAD_FADETIME;     // 有问题用默认值
        }else{
            return  head_fade_down_duration;
        }
    }

    public float getBgMVolume(){
        // Converts a percent to a fraction. The float cast avoids integer division, so 45 gives
        // 0.45 rather than 0, and non-positive values give 0.30.
        if(bgmusic_fade_dest_percent <= 0){
            return  BGM_VOLUME;     // 有问题用默认值
        }else{
            return  (float)bgmusic_fade_dest_percent/100;
        }
    }

    public String getFileDir(){
        return StoragePaths.getInstance().getBgMusicDir();
    }

    public String getMusicId() { return music_id;}

    public String getFileName(){

        String fileName = null;

        // The MD5 of name plus URL gives an online track a stable cache name, and tracks that
        // differ in either value get different files.
        if( mType == BgMusic.TYPE_LINE)
            fileName = Md5Utils.md5( music_name + audio_url);
        else{
            // Any non-online type takes the last path segment of mFilePath; a null mFilePath
            // throws here.
            File f = new File( mFilePath);
            fileName =  f.getName();
        }

        return fileName;
    }

    public String getFilePath(){

        String filePath = "";

        // For online tracks the file name is appended directly to the directory string, with no
        // separator inserted.
        if( mType == BgMusic.TYPE_LINE)
            filePath = getFileDir() + getFileName();
        else
            filePath = mFilePath;

        return filePath;
    }

    public boolean isDownload(){
        // Local tracks are checked at mLocalSrcPath, not mFilePath; online ones at the cache path
        // from getFilePath.
        if( mType == BgMusic.TYPE_LOCAL)
            return FileHelper.exists(mLocalSrcPath);
        else
            return FileHelper.exists(getFilePath());
    }
}
