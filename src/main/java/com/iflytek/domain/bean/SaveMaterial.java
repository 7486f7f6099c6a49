/*
 * Reduces a Material to the fields submitted on save: type always, destinate only for
 * TextMaterial, and replaced_img only for ImageMaterial. Other subclasses leave both null.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 视频作品保存时提交的素材
 */
public class SaveMaterial implements Serializable {

    /** 素材类型 */
    public int type;

    /** 最终输出文本（文本素材） */
    public String destinate;

    /** 替换后的图片地址（图片素材） */
    public String replaced_img;

    public SaveMaterial(Material material) {
        this.type = material.type;
        if (material instanceof TextMaterial) {
            this.destinate = ((TextMaterial) material).destinate;
        } else if (material instanceof ImageMaterial) {
            this.replaced_img = ((ImageMaterial) material).replaced_img;
        }
    }
}
