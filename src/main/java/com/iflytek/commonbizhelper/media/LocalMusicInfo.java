package com.iflytek.commonbizhelper.media;

/**
 * 本地音乐信息(来自媒体库)
 */
public class LocalMusicInfo {
    /** 文件路径 */
    public String path;
    /** 标题 */
    public String title;
    /** 演唱者 */
    public String artist;
    /** 时长(毫秒) */
    public long duration;
    /** 文件大小(字节) */
    public long size;
}
