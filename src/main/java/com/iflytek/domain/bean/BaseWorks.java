/*
 * Base type for works items. Every getter returns an empty default (null, 0 or -1) and every
 * setter does nothing. Code can therefore query any works object through one set of methods, and a
 * subclass overrides only the members it supports.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseWorks implements Serializable{

    /**
     * Possible getType results; the base itself returns -1, which matches none of them.
     */
    public final static int TYPE_SAMPLE = 1;// 配音秀 样品
    public final static int TYPE_USER = 2;//配音秀 用户制作
    public final static int TYPE_VIDEO = 3;//视频剪辑
    public final static int TYPE_ANCHOR = 4;//主播

    /**
     * Defaults to true; nothing in this class reads or changes it.
     */
    public boolean mHasInfo = true;

    public boolean hasMultiSpeaker(){
        return false;
    }

    public int getType(){
        return -1;
    }

    public String getWorksName(){return null;}

    public String getWorksId(){return null;}

    public String getImgUrl(){return null;}

    // 用于显示的作品文案
    public String getDisplayWorksText(){ return null; };

    public String getWorksText(){return null;}

    public int getSceneNo(){return -1;}    // 场景号

    public void setSceneNo(int sceneNo){}


    // 主播相关
    public String getSpeakerNo(){return null;}

    public String getSpeakerName(){return null;}

    public String getSpeakerImgUrl(){return null;}

    public int getIsRing(){return  0;}

    public void setIsRing(int isRing){}


    public String getBgMusicName(){return null;}

    public String getBgMusicAudioUrl(){return null;}

    public String getBgMusicNo(){return null;}

    public int speakerSimpleSize(){return 0;}

    /**
     * Returns null rather than an empty list, so callers iterating it must check for null.
     * speakerSimpleSize gives 0 in the base.
     */
    public ArrayList<SpeakerSimple> getSpeaker_group(){return null;}

    public String getAudioUrl(){return null;}

    public String getVidioUrl(){return null;}

    // 价格
    public int getPayAmount(){return 0;}

    // 评分
    public int getSpeakerRate(){return 0;}

    public int getWorksType(){return 0;}

    public void setWorksType(int type){}

    public int getSpeakerVip(){return 0; }

    public void setSpeakerVip(int vip){}

    public int textPortionSize(){return 0;}

    public ArrayList<WorksTextPortion> getTextPortion(){return null;}

}
