/*
 * Serializable snapshot of the creation page's speaker, background music, synthesis text info and
 * rate. It can only be written out if those bean types are serializable themselves.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;

import java.io.Serializable;

/**
 * 本地草稿（退出制作页时保存的发音人、背景音乐、文本与语速）
 */
public class Draft implements Serializable {
    public Speaker speaker;
    public BgMusic bgMusic;
    public SynthInfo synthInfo;
    public int rate;

    public Draft(Speaker speaker, BgMusic bgMusic, SynthInfo synthInfo, int rate) {
        this.speaker = speaker;
        this.bgMusic = bgMusic;
        this.synthInfo = synthInfo;
        this.rate = rate;
    }
}
