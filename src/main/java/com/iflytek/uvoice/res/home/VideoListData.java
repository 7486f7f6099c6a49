/*
 * Wraps the template list that VideoHolder shows in its grid; an empty list hides the grid.
 */
package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.VideoTemplate;

import java.io.Serializable;
import java.util.ArrayList;

class VideoListData implements Serializable {
    public ArrayList<VideoTemplate> templates;
}
