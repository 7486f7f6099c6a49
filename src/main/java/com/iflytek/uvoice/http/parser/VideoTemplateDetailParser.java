/*
 * Reads a video template detail response into a Video_template_detailResult. Once parserBaseParam
 * has handled the shared fields, the body's template object is wrapped in a VideoTemplate.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;

import java.io.IOException;

/**
 * 视频模板详情查询解析
 */
public class VideoTemplateDetailParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
		JSONObject root;
		Video_template_detailResult baseResult = new Video_template_detailResult();
        parserBaseParam(baseResult, string);
        if(StringUtils.isNotBlank(baseResult.body)){
        	root = JSONObject.parseObject(baseResult.body);
        	// A null root or a missing template key leaves template unset.
        	if(root != null && root.containsKey("template")){
        		baseResult.template =  new VideoTemplate(root.getJSONObject("template"));
        	}
        }
		return baseResult;
	}

}
