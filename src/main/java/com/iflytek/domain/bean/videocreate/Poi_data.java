/*
 * Builds a map from poi keys to image positions using a fastjson object. Only names listed in
 * poiNames that appear in the JSON as objects are added, so extra JSON keys are ignored and names
 * not found get no entry. Each Poi reads its position fields only when present.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频模板中图片素材的位置信息（poi 文件）
 */
public class Poi_data implements Serializable {

    /** 素材 poi_data 标识 -> 位置 */
    public Map<String, Poi> poiMap = new HashMap<String, Poi>();

    public Poi_data(List<String> poiNames, JSONObject json) {
        // A null names list or null JSON leaves the map empty.
        if (poiNames != null && json != null) {
            for (String name : poiNames) {
                // A repeated name is parsed again and replaces the earlier entry with an equal
                // one.
                if (name != null && json.containsKey(name)) {
                    JSONObject poiJson = json.getJSONObject(name);
                    if (poiJson != null) {
                        poiMap.put(name, new Poi(poiJson));
                    }
                }
            }
        }
    }

    /**
     * 图片在画面中的位置：中心点、宽高、旋转角度
     */
    public static class Poi implements Serializable {
        public int width;
        public int height;
        public float x;
        public float y;
        public float angle;

        public Poi(JSONObject json) {
            if (json.containsKey("width")) {
                this.width = NumberUtils.parseInt(json.getString("width"));
            }
            if (json.containsKey("height")) {
                this.height = NumberUtils.parseInt(json.getString("height"));
            }
            if (json.containsKey("x")) {
                // getFloatValue gives a primitive float, whereas width and height go through
                // NumberUtils.parseInt on their text form.
                this.x = json.getFloatValue("x");
            }
            if (json.containsKey("y")) {
                this.y = json.getFloatValue("y");
            }
            if (json.containsKey("angle")) {
                this.angle = json.getFloatValue("angle");
            }
        }
    }
}
