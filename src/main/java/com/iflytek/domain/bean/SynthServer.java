/*
 * Describes one synthesis server, with its id, name, url, description and the speaker numbers it
 * supports, parsed from a fastjson object. hasSpeakerNo answers whether a given speaker is
 * supported by checking speakerSsize and then scanning the list in order. speaker_nos stays null
 * when the key is absent, and both helper methods treat that as an empty list.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class SynthServer implements Serializable {
    /**
     * 服务id
     */
    public String id;
    /**
     * 服务名称
     */
    public String name;
    /**
     * 服务地址
     */
    public String url;
    public String desc;
    /**
     * 服务支持的发音人
     */
    public ArrayList<String> speaker_nos;

    public SynthServer(JSONObject json) {
        if (json.containsKey("id")) {
            this.id = json.getString("id");
        }
        if (json.containsKey("name")) {
            this.name = json.getString("name");
        }
        if (json.containsKey("url")) {
            this.url = json.getString("url");
        }
        if (json.containsKey("desc")) {
            this.desc = json.getString("desc");
        }
        // The value is taken back to its JSON text and parsed again, so it is accepted both as a
        // real JSON array and as a string that holds one. Each element is cast to String, so an
        // element that is a number throws ClassCastException.
        if (json.containsKey("speaker_nos")) {
            JSONArray jsonArray = JSONArray.parseArray(json.getString("speaker_nos"));
            if (jsonArray != null) {
                this.speaker_nos = new ArrayList<>();
                Iterator<Object> iterator = jsonArray.iterator();
                while (iterator.hasNext()) {
                    this.speaker_nos.add((String) iterator.next());
                }
            }
        }
    }

    /**
     * Returns false for a blank argument or an empty or null list; otherwise it does an exact,
     * case-sensitive match. For example, with ["x1","x2"] the call hasSpeakerNo("x2") returns true
     * and hasSpeakerNo("X2") returns false.
     */
    public boolean hasSpeakerNo(String speaker_no) {
        if (speakerSsize() > 0 && !StringUtils.isBlank(speaker_no)) {
            Iterator<String> iterator = speaker_nos.iterator();
            while (iterator.hasNext()) {
                String speakerNo = iterator.next();
                if (speaker_no.equals(speakerNo)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * 支持的发音人数量
     */
    public int speakerSsize() {
        // Counts a null list as 0, so callers never need to check speaker_nos for null first.
        return speaker_nos != null ? speaker_nos.size() : 0;
    }
}
