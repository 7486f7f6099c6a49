/*
 * Holds video templates and the server total; size counts only the templates loaded here and
 * returns 0 for a null list.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class VideoTemplateListResult extends BaseResult {
    public ArrayList<VideoTemplate> templates;
    //	模板总数
    public int total_works_count;

    public int size() {
        return templates != null ? templates.size() : 0;
    }
}
