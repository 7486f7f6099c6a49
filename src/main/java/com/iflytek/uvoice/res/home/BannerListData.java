/*
 * Wraps the banner list that BannerHolder binds; an empty list hides the carousel.
 */
package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.Banner;

import java.io.Serializable;
import java.util.ArrayList;

class BannerListData implements Serializable {
    public ArrayList<Banner> banners;
}
