/*
 * A recommendation slot whose id, name and prog are parsed by fastjson. Its five lists are filled
 * locally and kept out of JSON by the JSONField flags. getType is derived from prog, valid checks
 * that the list matching that type is non-empty, and containAllCategory scans the category list
 * for Category.MORE_ID.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐页的推荐位
 */
public class Location implements Serializable {

    public int location_id;
    public String location_name;
    /** 推荐位投放的节目 */
    public Prog prog;

    /** 以下为本地加载的数据 */
    @JSONField(serialize = false, deserialize = false)
    public ArrayList<Banner> mBanners;
    @JSONField(serialize = false, deserialize = false)
    public ArrayList<Category> mCategorys;
    @JSONField(serialize = false, deserialize = false)
    public ArrayList<Speaker> mSpeakers;
    @JSONField(serialize = false, deserialize = false)
    public ArrayList<VideoTemplate> mVideos;
    @JSONField(serialize = false, deserialize = false)
    public ArrayList<Works> mWorks;

    public Location() {
    }

    /**
     * 推荐位类型，见 Prog.HOMEPAGE_PROGTYPE_XXX，未识别的返回 -1
     */
    @JSONField(serialize = false, deserialize = false)
    public int getType() {
        // A null prog gives -1, which valid treats as not loaded.
        return prog != null ? prog.getHomepageProgType() : -1;
    }

    /**
     * 该推荐位的数据是否已加载
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean valid() {
        // Brand-works and audio-sample slots both read mWorks; any other type counts as not valid.
        switch (getType()) {
            case Prog.HOMEPAGE_PROGTYPE_BANNER:
                return mBanners != null && !mBanners.isEmpty();
            case Prog.HOMEPAGE_PROGTYPE_CATEGORY:
                return mCategorys != null && !mCategorys.isEmpty();
            case Prog.HOMEPAGE_PROGTYPE_BRANDWORKS:
            case Prog.HOMEPAGE_PROGTYPE_AUDIOSAMPLE:
                return mWorks != null && !mWorks.isEmpty();
            case Prog.HOMEPAGE_PROGTYPE_VIDEOTEMPLATE:
                return mVideos != null && !mVideos.isEmpty();
            case Prog.HOMEPAGE_PROGTYPE_SPEAKER:
                return mSpeakers != null && !mSpeakers.isEmpty();
            default:
                return false;
        }
    }

    /**
     * 品类列表中是否已有“全部分类”
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean containAllCategory() {
        // A null list returns false, and null entries are skipped.
        if (mCategorys != null) {
            for (Category category : mCategorys) {
                if (category != null && Category.MORE_ID.equals(category.category_id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
