/*
 * Parses a video template configuration from JSON text into output size, frame rate, duration,
 * subtitle styling and a filtered material list. The constructor reads each key only when present,
 * converting numbers through NumberUtils except output_fps, which is read as a float. Materials
 * are kept only when their type maps to 2 or 3. Type 2 becomes an ImageMaterial, and type 3
 * becomes a TextMaterial that is kept only when it has replaceable entries. The root path is
 * handed to both material constructors.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideotmpConfig implements Serializable {

    public static final String VIDEO_FILENAME = "video.txt";

    public static final String SUBTITLE_FILENAME = "subtitle.txt";

    public static final String DUBBING_FILENAME = "dubbing.txt";

    public static final String CONFIG_FILENAME = "config.txt";

    /**
     * duration字段
     */
    public int duration;

    /**
     * materials字段
     */
    public List<Material> materials;

    /**
     * output_fps字段
     */
    public float output_fps;

    /**
     * output_height字段
     */
    public int output_height;

    /**
     * output_width字段
     */
    public int output_width;

    /**
     * poi_data_file字段
     */
    public String poi_data_file;

    /**
     * renderer字段
     */
    public String renderer;

    /**
     * subtilte_font_color字段
     */
    public String subtilte_font_color;

    /**
     * subtilte_font_size字段
     */
    public String subtilte_font_size;

    /**
     * subtitlecolor字段
     */
    public String subtitlecolor;

    /**
     * version字段
     */
    public String version;

    /**
     * When json parses to null, every field keeps its default and materials stays null, so
     * materialSize reports 0.
     */
    public VideotmpConfig(String json, String root) {
        JSONObject object = JSONObject.parseObject(json);

        if (object != null) {
            if (object.containsKey("version")) {
                version = object.getString("version");
            }

            if (object.containsKey("renderer")) {
                renderer = object.getString("renderer");
            }

            if (object.containsKey("output_width")) {
                output_width = NumberUtils.parseInt(object.getString("output_width"));
            }

            if (object.containsKey("output_height")) {
                output_height = NumberUtils.parseInt(object.getString("output_height"));
            }

            if (object.containsKey("output_fps")) {
                output_fps = object.getFloat("output_fps");
            }

            if (object.containsKey("duration")) {
                duration = NumberUtils.parseInt(object.getString("duration"));
            }

            if (object.containsKey("subtilte_font_size")) {
                subtilte_font_size = object.getString("subtilte_font_size");
            }

            if (object.containsKey("subtilte_font_color")) {
                subtilte_font_color = object.getString("subtilte_font_color");
            }

            if (object.containsKey("subtitlecolor")) {
                subtitlecolor = object.getString("subtitlecolor");
            }

            if (object.containsKey("poi_data_file")) {
                poi_data_file = object.getString("poi_data_file");
            }

            if (object.containsKey("materials")) {
                // Reparsed from the string form, so materials becomes a list only when that text
                // parses to an array. It stays null otherwise.
                JSONArray childJSONArrays = JSONArray.parseArray(object.getString("materials"));
                if (childJSONArrays != null) {
                    materials = new ArrayList<Material>();
                    for (JSONObject childJSONObject : (Iterable<JSONObject>) (Iterable) childJSONArrays) {
                        // Elements without a type key are skipped. The type string is mapped
                        // through Material.getType, and any result other than 2 or 3 is dropped.
                        if (childJSONObject.containsKey("type")) {
                            String mType = childJSONObject.getString("type");
                            int type = Material.getType(mType);
                            if (type == 2) {
                                // Surviving materials are appended in array order, so the list
                                // keeps the source order of the entries that pass the filters.
                                ImageMaterial material = new ImageMaterial(childJSONObject, false, root);
                                materials.add(material);
                            } else if (type == 3) {
                                TextMaterial text = new TextMaterial(childJSONObject, false, root);
                                //仅保留带有replaceable描述的文本素材
                                if (text.replaceable != null && text.replaceable.length > 0) {
                                    materials.add(text);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * materialSize方法
     *
     * @return 返回int
     */
    public int materialSize() {
        // Returns zero when materials was never created, such as when the key is missing or the
        // JSON did not parse.
        return materials != null ? materials.size() : 0;
    }
}
