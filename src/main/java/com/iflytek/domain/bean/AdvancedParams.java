/*
 * Serializable holder of playback settings: loop and fade flags, background and foreground
 * volumes, a default 3000 ms gap between speech segments, start and end positions for background
 * music and speech, and a modified flag. It has no logic beyond toString.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 高级参数，播放用
 */
public class AdvancedParams implements Serializable {

    /** 是否循环 */
    public boolean isTextLoop;

    /** 是否渐变 */
    public boolean isBgmusicAlpha = true;

    /** 背景音乐音量 */
    public float bgmusicVolume;

    /** 前景音乐音量 */
    public float fgmusicVolume;

    /** 语音间隔（毫秒），默认3S */
    public long ttsDevideDur = 3000;

    /** 背景音锚点（开始） */
    public int bgmusicStartPos;

    /** 背景音锚点（结束） */
    public int bgmusicEndPos;

    /** 语音锚点（开始） */
    public int ttsStartPos;

    /** 语音锚点（结束） */
    public int ttsEndPos;

    /** 是否修改过 */
    public boolean isModified;

    @Override
    public String toString() {
        // Builds the log string field by field, so any new field must be added here to appear in
        // it.
        return "AdvancedParams{" +
                "isTextLoop=" + isTextLoop +
                ", isBgmusicAlpha=" + isBgmusicAlpha +
                ", bgmusicVolume=" + bgmusicVolume +
                ", fgmusicVolume=" + fgmusicVolume + "" +
                ttsDevideDur +
                ", bgmusicStartPos=" + bgmusicStartPos +
                ", bgmusicEndPos=" + bgmusicEndPos +
                ", ttsStartPos=" + ttsStartPos +
                ", ttsEndPos=" + ttsEndPos +
                ", isModified=" + isModified +
                '}';
    }
}
