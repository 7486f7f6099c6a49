/*
 * Models a dubbing script: a voice track, a background track and an ordered list of clips whose
 * resource text may carry a ${id:default} placeholder. mOriginal is filled only by parser, which
 * also sets each clip's mId and drops clips that end up without an id. After that, a clip's
 * setResource swaps in new text or falls back to mOriginal, and hasModify reports whether any clip
 * now differs from mOriginal. setVoicePath and setBgmPath join a directory with the stored file
 * names, and setAdelay builds each clip's delay expression from its begin time.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class Dubbing implements Serializable{

    private String version;

    private String voice;

    private String bgm;

    /**
     * Null until assigned. clipSize and getClip treat null as an empty list.
     */
    public List<Clip> clips;

    /**
     * Set only by setVoicePath.
     */
    public String mVoicePath;

    /**
     * Set only by setBgmPath.
     */
    public String mBgmPath;

    private int duration;

    public Dubbing() {
    }

    /**
     * clipSize方法
     *
     * @return 返回int
     */
    public int clipSize() {
        return clips != null ? clips.size() : 0;
    }

    /**
     * 取得Bgm
     *
     * @return 返回String
     */
    public String getBgm() {
        return bgm;
    }

    /**
     * 取得Clip
     *
     * @param index index
     * @return 返回Clip
     */
    public Clip getClip(int index) {
        // A negative index, an out-of-range index, or any index while clips is null returns null
        // instead of throwing.
        if (index < 0 || index >= clipSize()) {
            return null;
        }
        return clips.get(index);
    }

    /**
     * 取得Duration
     *
     * @return 返回int
     */
    public int getDuration() {
        return duration;
    }

    /**
     * 取得Version
     *
     * @return 返回String
     */
    public String getVersion() {
        return version;
    }

    /**
     * 取得Voice
     *
     * @return 返回String
     */
    public String getVoice() {
        return voice;
    }

    /**
     * hasModify方法
     * <p>修改标示
     *
     * @return 返回boolean
     */
    public boolean hasModify() {
        if (clipSize() > 0) {
            for (Clip clip : clips) {
                // A clip counts as modified when its resource is non-blank and not equal to
                // mOriginal. For example, resource "Hi Ann" against mOriginal "Hi Tom" returns
                // true, while a blank resource is never counted.
                if (StringUtils.isNotBlank(clip.resource) && !clip.resource.equals(clip.mOriginal)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * parser方法
     * <p>解析为{clid:value}
     */
    public void parser() {
        if (clipSize() > 0) {
            for (int i = 0; i < clips.size(); i++) {
                Clip clip = clips.get(i);
                if (StringUtils.isNotBlank(clip.resource)) {
                    // Only the first "${" and the first "}" are used. A "}" that appears before
                    // "${" makes end smaller than begin, and the clip is left unparsed.
                    int begin = clip.resource.indexOf("${");
                    int end = clip.resource.indexOf("}");
                    if (begin >= 0 && end > begin) {
                        String find = clip.resource.substring(begin, end + 1);
                        // Example: resource "Hello ${n1:Tom}!" gives begin 6, end 14, find
                        // "${n1:Tom}" and vs ["n1","Tom"], so mId becomes "n1" and mOriginal
                        // becomes "Hello Tom!". Text after a second colon is ignored, and without
                        // a colon no id is taken.
                        String[] vs = clip.resource.substring(begin + 2, end).split(":");
                        if (vs.length > 1) {
                            clip.mId = vs[0];
                            clip.mOriginal = clip.resource.replace(find, vs[1]);
                        }
                    }
                }
                // Clips left with a blank mId are removed, and i is stepped back so the element
                // that shifts into slot i is not skipped. The list must therefore support removal.
                if (StringUtils.isBlank(clip.mId)) {
                    clips.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * 设置Bgm
     *
     * @param bgm bgm
     */
    public void setBgm(String bgm) {
        this.bgm = bgm;
    }

    /**
     * setBgmPath方法
     *
     * @param dir 参数
     */
    public void setBgmPath(String dir) {
        // Directory and name are joined with no separator, so dir must end with one; for example,
        // "/sdcard/a/" and "bg.mp3" give "/sdcard/a/bg.mp3".
        mBgmPath = dir + this.bgm;
    }

    /**
     * 设置Duration
     *
     * @param duration duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 设置Version
     *
     * @param version version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 设置Voice
     *
     * @param voice voice
     */
    public void setVoice(String voice) {
        this.voice = voice;
    }

    /**
     * setVoicePath方法
     *
     * @param dir 参数
     */
    public void setVoicePath(String dir) {
        // Same joining rule as setBgmPath, applied to the voice file name.
        mVoicePath = dir + this.voice;
    }

    /**
     * One timed piece of the dubbing. Its JSON property "float" maps to floatX through JSONField
     * because float is a Java keyword. mId and mOriginal are filled by parser, and tmpIndex and
     * adelay are filled by setAdelay.
     */
    public static class Clip implements Serializable {

        /**
         * adelay字段
         */
        public String adelay;

        /**
         * anchor字段
         */
        public String anchor;

        /**
         * begin字段
         */
        public int begin;

        /**
         * end字段
         */
        public int end;

        /**
         * float字段
         */
        @JSONField(name = "float")
        private String floatX;

        /**
         * gains字段
         */
        public int gains;

        /**
         * mFilePath字段
         */
        public String mFilePath;

        /**
         * mId字段
         */
        public String mId;

        /**
         * mOriginal字段
         */
        public String mOriginal;

        /**
         * resource字段
         */
        public String resource;

        /**
         * speed字段
         */
        public int speed;

        /**
         * tmpIndex字段
         */
        public String tmpIndex;

        /**
         * type字段
         */
        public String type;

        /**
         * volumn字段
         */
        public double volumn;

        public Clip() {
        }

        /**
         * 取得Float
         *
         * @return 返回String
         */
        public String getFloat() {
            return floatX;
        }

        /**
         * 设置Adelay
         *
         * @param subindx subindx
         */
        public void setAdelay(int subindx) {
            // Example: subindx 2 with begin 0 gives tmpIndex "[a2]" and adelay
            // "[2:a]adelay=1[a2];". A begin of zero or below is raised to 1 and stored back, so
            // the call also changes the clip's begin.
            tmpIndex = "[a" + subindx + "]";
            if (begin <= 0) {
                begin = 1;
            }
            adelay = "[" + subindx + ":a]" + "adelay=" + begin + tmpIndex + ";";

        }

        /**
         * 设置Float
         *
         * @param floatX 参数
         */
        public void setFloat(String floatX) {
            this.floatX = floatX;
        }

        /**
         * 设置Resource
         *
         * @param resource resource
         */
        public void setResource(String resource) {
            // A blank argument restores mOriginal, after which hasModify no longer counts this
            // clip.
            if (StringUtils.isNotBlank(resource)) {
                this.resource = resource;
            } else {
                this.resource = mOriginal;
            }
        }
    }
}
