/*
 * Holds one page of video templates and the server's total count. The parser fills the base
 * fields, then the "videoTemplates" list and "total_count" from the body, and finally removes null
 * entries from each template's labels. addWorksList appends later pages, and hasMore compares the
 * loaded count with the total. size() and templateSize() return the same value.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoTemplatesRequestResult extends BaseResult {
    public int total_count;
    public ArrayList<VideoTemplate> videoTemplates;

    public int size() {
        return videoTemplates != null ? videoTemplates.size() : 0;
    }

    public int templateSize() {
        return videoTemplates != null ? videoTemplates.size() : 0;
    }

    /**
     * Creates the list on first use, so appending works even when parsing left videoTemplates
     * null.
     */
    public void addWorksList(ArrayList<VideoTemplate> templates) {
        if (videoTemplates == null) {
            videoTemplates = new ArrayList<VideoTemplate>();
        }
        videoTemplates.addAll(templates);
    }

    /**
     * For example, 10 loaded with total_count 10 gives false. A missing total leaves 0, which also
     * gives false.
     */
    public boolean hasMore() {
        return templateSize() < total_count;
    }

    public boolean isEmpty() {
        return templateSize() <= 0;
    }

    public static class ResponseParser extends com.iflytek.domain.request.ResponseParser {
        @Override
        public BaseResult parse(String data) throws IOException {
            VideoTemplatesRequestResult result = new VideoTemplatesRequestResult();
            parserBaseParam(result, data);

            if (StringUtils.isNotBlank(result.body)) {
                JSONObject body = JSONObject.parseObject(result.body);
                List<VideoTemplate> bg = JSON.parseArray(body.getString("videoTemplates"), VideoTemplate.class);
                if (bg != null) {
                    result.videoTemplates = new ArrayList<VideoTemplate>(bg);
                }

                if (body.containsKey("total_count")) {
                    result.total_count = body.getIntValue("total_count");
                }
            }

            // This step runs even when the body was blank. The emptiness check is what skips it
            // when no templates were parsed.
            if (!CollectionUtils.isEmpty(result.videoTemplates)) {
                for (int i = 0; i < result.videoTemplates.size(); i++) {
                    VideoTemplate template = result.videoTemplates.get(i);
                    ArrayList<Label> labels = template.labels;
                    // Each template gets a fresh labels list that holds only the non-null entries
                    // of the old one, so later code can use every label without a null check.
                    template.labels = new ArrayList<Label>();
                    for (Label label : labels) {
                        if (label != null) {
                            template.labels.add(label);
                        }
                    }
                }
            }
            return result;
        }
    }
}
