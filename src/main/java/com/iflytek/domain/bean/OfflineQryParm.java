/*
 * Holder for the four string parameters of an offline works save: works id, audio URL, duration
 * and background music URL. The constructor stores each argument unchanged, and the duration stays
 * a string.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 保存作品，离线请求参数
 */
public class OfflineQryParm implements Serializable {

    public String works_id;                   // 作品号

    public String audio_url;                  // 作品音频地址

    public String audio_duration;             // 作品时长

    public String bgmusic_url;                // 背景音乐地址

    public OfflineQryParm(String works_id, String audio_url,String audio_duration,String bgmusic_url){
        this.works_id = works_id;
        this.audio_url = audio_url;
        this.audio_duration = audio_duration;
        this.bgmusic_url = bgmusic_url;
    }

}
