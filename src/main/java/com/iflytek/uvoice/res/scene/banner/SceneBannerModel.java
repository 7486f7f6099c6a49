/*
 * Serializable holder for the banner list that the banner view holder binds.
 */
package com.iflytek.uvoice.res.scene.banner;

import com.iflytek.domain.bean.Banner;

import java.io.Serializable;
import java.util.ArrayList;

public class SceneBannerModel implements Serializable {
    public ArrayList<Banner> banners;
}
