/*
 * Carries the settings of one synthesis request, namely speaker, text, rate, volume, background
 * music, VIP flag and pitch, together with file paths, volumes and labels used while the audio is
 * processed. It also defines three sets of bracketed strings for pauses of 0.5, 1 and 2 seconds.
 * The copy constructor duplicates only the request settings. isSame compares almost the same
 * subset, so a copy taken earlier can be compared with the current object to tell whether any of
 * those settings differ. Paths, volumes, sample ids and the other processing fields are neither
 * copied nor compared.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class SynthInfo implements Serializable {

    public String speaker_no;
    public String speaking_text;
    public String bgmusic_no;
    public String speaking_rate;
    public String speaking_volumn;
    public String bgmusic_name;
    public String speaker_name;
    public String speaker_img_url;
    public String speaker_mscname;
    public String engineType;
    public int speaker_vip;
    public int default_pitch;

    // 文本标签
    public static final String TEXT_HALFSECD = "[0.5秒]";
    /**
     * The TEXT_, P_ and DD_ constants express the same three pause lengths in three notations, and
     * each set is ordered half second, one second, two seconds.
     */
    public static final String TEXT_SECD = "[1秒]";
    public static final String TEXT_TWOSECD = "[2秒]";
    // 参数
    public static final String P_HALFSECD = "[p500]";
    public static final String P_SECD = "[p1000]";
    public static final String P_TWOSECD = "[p2000]";

    /**
     * 停顿
     */
    public static final String DD_HALFSECD = "[dd500]";
    public static final String DD_SECD = "[dd1000]";
    public static final String DD_TWOSECD = "[dd2000]";

    /**
     * RATE__500 and RATE_500 (-200 and 200) are mutable statics shared by every instance, while
     * RATE_0 is final.
     */
    public static int RATE__500 = -200;
    public static final int RATE_0 = 0;
    public static int RATE_500 = 200;

    /**
     * These bounds of 30 and 70 are also non-final statics, so an assignment anywhere changes them
     * for all users of the class.
     */
    public static int RATE_MSC_MIN = 30;
    public static int RATE_MSC_MAX = 70;

    public String defaultWorkName;

    public String mSampleId;
    public String mSampleName;
    /**
     * 素材类型
     */
    public int mSynthType;

    public String mTTSPcmPath;
    public String mTTSMp3Path;
    public String mBgMPcmPath;
    public String mBgMMp3Path;
    public long mBgMHeaderTime;
    public long mBgMEndTime;
    /**
     * overlay最终输出路径
     */
    public String outputUrl;

    public String mBgMusicUrl;

    public String cacheFilePath;
    public String cacheOutPutPath;
    public String cacheMixPath;

    public String bgMusicOutputUrl;

    public String ttsResPath;

    public Label mSpeakerLabel;

    public int mFromType;

    /**
     * 前台音量
     */
    public float mFgMVolume;
    /**
     * 背景音量
     */
    public float mBgMVolume;


    public SynthInfo() {

    }

    /**
     * Copies exactly twelve request fields; paths, volumes, label, sample ids, from type and the
     * other processing fields keep their defaults of null, 0 or 0f in the new object.
     */
    public SynthInfo(SynthInfo info) {
        speaker_no = info.speaker_no;
        speaking_text = info.speaking_text;
        bgmusic_no = info.bgmusic_no;
        speaking_rate = info.speaking_rate;
        speaking_volumn = info.speaking_volumn;
        bgmusic_name = info.bgmusic_name;
        speaker_name = info.speaker_name;
        speaker_img_url = info.speaker_img_url;
        speaker_mscname = info.speaker_mscname;
        engineType = info.engineType;
        speaker_vip = info.speaker_vip;
        default_pitch = info.default_pitch;
    }

    /**
     * Returns false for a null argument. Each string check counts two nulls as equal and null
     * against non-null as different: "a" vs "a" passes, null vs null passes, null vs "a" fails.
     * Only speaker_no, speaking_text, speaking_rate, bgmusic_no, speaking_volumn, speaker_vip and
     * default_pitch are compared. Changing only speaker_name, bgmusic_name, the image url,
     * speaker_mscname or engineType still gives true.
     */
    public boolean isSame(SynthInfo oldSynthInfo) {
        if (oldSynthInfo == null) {
            return false;
        }

        // 发音人
        if (!(this.speaker_no != null && this.speaker_no.equals(oldSynthInfo.speaker_no)
                        || this.speaker_no == null && oldSynthInfo.speaker_no == null)) {
            return false;
        }
        // 文本
        if (!(this.speaking_text != null && this.speaking_text.equals(oldSynthInfo.speaking_text)
                        || this.speaking_text == null && oldSynthInfo.speaking_text == null)) {
            return false;
        }
        // 语速
        if (!(this.speaking_rate != null && this.speaking_rate.equals(oldSynthInfo.speaking_rate)
                        || this.speaking_rate == null && oldSynthInfo.speaking_rate == null)) {
            return false;
        }
        // 背景音乐
        if (!(this.bgmusic_no != null && this.bgmusic_no.equals(oldSynthInfo.bgmusic_no)
                        || this.bgmusic_no == null && oldSynthInfo.bgmusic_no == null)) {
            return false;
        }
        // 音量
        if (!(this.speaking_volumn != null && this.speaking_volumn.equals(oldSynthInfo.speaking_volumn)
                        || this.speaking_volumn == null && oldSynthInfo.speaking_volumn == null)) {
            return false;
        }
        // 发音人VIP
        if (!(this.speaker_vip == oldSynthInfo.speaker_vip)) {
            return false;
        }
        if (this.default_pitch != oldSynthInfo.default_pitch) {
            return false;
        }

        return true;
    }


}
