/*
 * Editor material descriptor built from a JSON object in one of two layouts chosen by isFull. The
 * full layout reads a numeric type, the source and edit_ref as given. The other layout maps a
 * textual type through getType, prefixes edit_ref and reads position.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

/**
 * 编辑器素材
 */
public class Material implements Serializable {

    public static final int TYPE_TEXT = 1;           // 文本
    public static final int TYPE_IMAGE = 2;          // 图片
    public static final int TYPE_TTS = 3;            // 配音

    /** 素材类型 */
    public int type;

    /** 字段标示 */
    public String id;

    /** 素材来源 */
    public String source;

    /** 引用字段 */
    public String edit_ref;

    /**
     * 同一字段多次出现时所在的位置
     */
    public int position;

    // 未识别的类型返回0
    public static int getType(String typeStr){

        // Returns TYPE_IMAGE for "image", TYPE_TTS for one other fixed value, and 0 for anything
        // else, including null; TYPE_TEXT is never produced here.
        int  typeno = 0;

        if(  "".equals(typeStr)){
            typeno = TYPE_TTS;
        }else if( "image".equals( typeStr)){
            typeno = TYPE_IMAGE;
        }

        return typeno;
    }

    public Material(JSONObject json, boolean isFull,String prefix){

        if( isFull){
            if(json.containsKey("type"))
                type = NumberUtils.parseInt(json.getString("type") );
            if(json.containsKey("source"))
                source = json.getString("source");

            if(json.containsKey("edit_ref"))
                edit_ref = json.getString("edit_ref");

        }else{
            if(json.containsKey(""))
                id = json.getString("");

            if(json.containsKey("type"))
                type = getType( json.getString("type") );

            if(json.containsKey(""))
                source = json.getString("");

            if(json.containsKey("edit_ref")) {
                edit_ref = json.getString("edit_ref");
                // Example: prefix "a_" and edit_ref "title" give "a_title"; a null prefix would
                // put the text null in front.
                edit_ref = prefix + edit_ref; // 添加前缀
            }

            // position stays 0 when absent, and the full layout never sets it.
            if(json.containsKey("position"))
                position = json.getIntValue("position");
        }
    }
}
