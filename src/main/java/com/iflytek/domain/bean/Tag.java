/*
 * A plain tag bean with private fields, one getter and one setter for each, and a toString. It has
 * no parsing constructor, so every value comes from its setter or stays at 0 or null. isConst and
 * isScene are kept as ints rather than booleans. KEY is a fixed string constant shared by all
 * instances.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class Tag implements Serializable {
    public static final String KEY = "key_tag";
    /**
     * 标签类型
     */
    private int tagType;
    /**
     * 标签名称
     */
    private String tagName;
    /**
     * 标签介绍
     */
    private String tagIntro;
    /**
     * 标签图标
     */
    private String icon;
    /**
     * 是否是精选
     */
    private int isConst;
    /**
     * 是否是场景
     */
    private int isScene;

    public String getIcon() {
        return icon;
    }

    public int getIsConst() {
        return isConst;
    }

    public int getIsScene() {
        return isScene;
    }

    public String getTagIntro() {
        return tagIntro;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTagType() {
        return tagType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsConst(int isConst) {
        this.isConst = isConst;
    }

    public void setIsScene(int isScene) {
        this.isScene = isScene;
    }

    public void setTagIntro(String tagIntro) {
        this.tagIntro = tagIntro;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and ints are printed bare; a null string
        // shows as 'null' inside the quotes.
        return "Tag{tagType=" + this.tagType + ", tagName='" + this.tagName + '\'' + ", tagIntro='" + this.tagIntro + '\'' + ", icon='" + this.icon + '\'' + ", isConst=" + this.isConst + ", isScene=" + this.isScene + '}';
    }
}
