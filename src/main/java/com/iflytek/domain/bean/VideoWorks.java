/*
 * Holds one video work as a record: its synthesis status, media URLs, durations in milliseconds
 * and sensitive-word check results. Through the BaseWorks overrides it supplies the thumbnail,
 * video URL, name and the fixed type code 3. Status helpers compare synth_status with the
 * constants. getMaterialText pulls the text entries out of the materials JSON.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;

public class VideoWorks extends BaseWorks {


    /**
     * The -1 value is not listed in the synth_status doc below, which covers only 0 to 2.
     */
    public static final int SYNTH_STATUS_NOSTART = -1;
    public static final int SYNTH_STATUS_ING = 0;
    public static final int SYNTH_STATUS_SUCCUESS = 1;
    public static final int SYNTH_STATUS_ERROR = 2;


    public String id;
    public String user_id;
    public String name;//无词作品命名
    public String speaker_no;
    public String speaker_name;
    public String template_id;//所选的模板ID
    public String materials;//替换素材，Json 格式
    public String bgmusic_id;
    public String description;//作品描述
    public String resolution;//作品分辨率
    /**0-合成进行中;1-合成成功；2-合成失败**/
    public int synth_status;
    /**合成标识*/
    public int idle_synth;
    public String order_id;//订单id
    public String ext_field;//扩展字段
    public long created_at;
    public String thumb_url;
    public String video_url;
    public long video_duration;
    public long synth_duration_left;//剩余合成时长

    /***********************************下面是涉敏相关************************************/
    public int sensitive_exist;//0无/1有
    public int sensitive_level;
    public String sensitive_words;//高频敏感词
    public String sensitive_words_detail;
    public int sensitive_checked;

    public boolean mSelectDelete;//是否选择了删除该项
    public String mLocalPath;//文件下载到本地地址


    public VideoWorks() {
    }

    @Override
    public String getImgUrl() {
        return this.thumb_url;
    }

    @Override
    public String getVidioUrl() {
        return this.video_url;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getWorksName() {
        return this.name;
    }

    /**
     * 视频时长不超过10秒
     * */
    public boolean isWxVideo(){
        // Duration is in milliseconds, so 10000 is 10 seconds, and exactly 10000 still counts as
        // true.
        if(video_duration <= 10000L){
            return true;
        }else {
            return false;
        }
    }


    public boolean isSynthSuccess(){
        return SYNTH_STATUS_SUCCUESS == synth_status;
    }

    public boolean isSynthNoStart(){
        return SYNTH_STATUS_NOSTART == synth_status;
    }

    public boolean isSynthError(){
        return SYNTH_STATUS_ERROR == synth_status;
    }

    /**获取合成剩余时长-单位秒**/
    public int durToSecond(){
        // Integer division drops the remainder, so 2999 ms gives 2 seconds.
        return (int) (synth_duration_left / 1000L);
    }

    /**
     * 是否无敏感词
     * **/
    public boolean noSensitive(){
        // Any nonzero value, not only 1, is treated as having sensitive words.
        if(sensitive_exist == 0){
            return true;
        }
        return false;
    }

    public String getMaterialText() {
        String text =  "";
        JSONArray array = JSONArray.parseArray(materials);
        // When parsing gives null, the loop is skipped and an empty string is returned.
        if(array != null){
            // The raw cast assumes every array element is a JSONObject; any other element type
            // throws ClassCastException here.
            for(JSONObject object : (Iterable<JSONObject>) (Iterable) array){
                if(object.containsKey("type")){
                    // Type is read as a string and parsed, so a non-numeric value throws
                    // NumberFormatException.
                    int type = Integer.parseInt(object.getString("type"));
                    if(type == 3){
                        String dest = object.getString("destinate");
                        if(StringUtils.isNotBlank(dest)){
                            // Each kept value gets a trailing comma, so destinate values "hi" and
                            // "yo" give "hi,yo,".
                            text += dest + ",";
                        }
                    }
                }
            }
        }

        return text;
    }

    public boolean isSynthing() {
        return synth_status == SYNTH_STATUS_ING;
    }
}
