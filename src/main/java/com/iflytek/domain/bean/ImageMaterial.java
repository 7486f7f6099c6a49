/*
 * An image material parsed from a fastjson object. The Material constructor reads the shared
 * fields first; this class then adds the size, poi key, caption and replacement image when their
 * keys exist. The two local path fields are never read from JSON.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

/**
 * 图片素材
 */
public class ImageMaterial extends Material {
    /**
     * 图片宽度
     */
    public int width;
    /**
     * 图片高度
     */
    public int height;
    /**
     * 图片位置信息的标识（poi 文件中的键）
     */
    public String poi_data;
    /**
     * 图片说明，选图时作为标题
     */
    public String decoration;
    /**
     * 替换后的图片
     */
    public String replaced_img;
    /**
     * 用户选择的原图路径
     */
    public String mSrcImgPath;
    /**
     * 裁剪后的图片路径
     */
    public String mDesImgPath;

    public ImageMaterial(JSONObject materialJson, boolean isFull, String prefix) {
        super(materialJson, isFull, prefix);
        if (materialJson.containsKey("width")) {
            // Read as text and then converted by NumberUtils.parseInt; width stays 0 when the key
            // is absent.
            this.width = NumberUtils.parseInt(materialJson.getString("width"));
        }
        if (materialJson.containsKey("height")) {
            this.height = NumberUtils.parseInt(materialJson.getString("height"));
        }
        if (materialJson.containsKey("poi_data")) {
            this.poi_data = materialJson.getString("poi_data");
        }
        if (materialJson.containsKey("decoration")) {
            this.decoration = materialJson.getString("decoration");
        }
        if (materialJson.containsKey("replaced_img")) {
            // This is the value SaveMaterial copies when a work is saved.
            this.replaced_img = materialJson.getString("replaced_img");
        }
    }
}
