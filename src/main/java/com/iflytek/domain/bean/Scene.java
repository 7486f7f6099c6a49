/*
 * Plain mutable bean describing a generation scene's limits and fen prices. It is filled through
 * setters, since no JSON constructor exists. Unset fields keep their defaults: sceneNo 0, maxTime
 * 48, the other ints 0 and the strings null.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class Scene implements Serializable{

    /**
     * Computed from the class's simple name, so it equals "scene"; renaming the class changes the
     * key.
     */
    public static final String KEY = Scene.class.getSimpleName().toLowerCase();
    /**
     * 场景编号
     */
    private int sceneNo = 0; //默认
    /**
     * 场景名称
     */
    private String sceneName;
    /**
     * 场景简介
     */
    private String sceneIntro;
    /**
     * 图标
     */
    private String icon;
    /**
     * 场景支持最大字数
     */
    private int maxText;
    /**
     * 场景支持最大时长
     */
    private int maxTime = 48;
    /**
     * 场景支持最大文件大小
     */
    private int maxSize;
    /**
     * 1-铃音
     */
    private int isRing;
    /**
     * 场景实付计费（分）
     */
    private int realAmount;
    /**
     * 场景原始价格（分）
     */
    private int sourceAmount;

    /**
     * Leaves the field defaults, so maxTime reads 48 until setMaxTime is called.
     */
    public Scene() {
    }

    public String getIcon() {
        return icon;
    }

    public int getIsRing() {
        return isRing;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxText() {
        return maxText;
    }

    public int getMaxTime() {
        return maxTime;
    }

    /**
     * Returns fen as an int, unlike the PayOrder getters, which return yuan text; pass the value
     * to PayOrder.getYuan to display it.
     */
    public int getRealAmount() {
        return realAmount;
    }

    public String getSceneIntro() {
        return sceneIntro;
    }

    public String getSceneName() {
        return sceneName;
    }

    public int getSceneNo() {
        return sceneNo;
    }

    public int getSourceAmount() {
        return sourceAmount;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The field comment defines 1 as ringtone; the setter accepts any int without checking.
     */
    public void setIsRing(int isRing) {
        this.isRing = isRing;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMaxText(int maxText) {
        this.maxText = maxText;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setRealAmount(int realAmount) {
        this.realAmount = realAmount;
    }

    public void setSceneIntro(String sceneIntro) {
        this.sceneIntro = sceneIntro;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSceneNo(int sceneNo) {
        this.sceneNo = sceneNo;
    }

    public void setSourceAmount(int sourceAmount) {
        this.sourceAmount = sourceAmount;
    }

    /**
     * Prints the raw fields, with prices in fen.
     */
    @Override
    public String toString() {
        return "Scene{" +
                "sceneNo=" + sceneNo +
                ", sceneName='" + sceneName + '\'' +
                ", sceneIntro='" + sceneIntro + '\'' +
                ", icon='" + icon + '\'' +
                ", maxText=" + maxText +
                ", maxTime=" + maxTime +
                ", maxSize=" + maxSize +
                ", isRing=" + isRing +
                ", realAmount=" + realAmount +
                ", sourceAmount=" + sourceAmount +
                '}';
    }
}
