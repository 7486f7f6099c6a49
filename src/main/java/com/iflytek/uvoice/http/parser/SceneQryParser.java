/*
 * Turns a scene-query response into a SceneQry2Result. The common fields go through
 * parserBaseParam, and then the optional scene object is mapped from the body JSON when it is
 * present.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.result.SceneQry2Result;

import java.io.IOException;

/**
 * 场景查询解析
 */
public class SceneQryParser extends ResponseParser {

	@Override
	public BaseResult parse(String string) throws IOException {
	  	JSONObject root;
	  	SceneQry2Result baseResult = new SceneQry2Result();
        // Runs first so that the body test below sees the value this call stored.
        parserBaseParam(baseResult, string);
        if(StringUtils.isNotBlank(baseResult.body)){
        	root = JSONObject.parseObject(baseResult.body);
	        //scene的解析
        	if(root.containsKey("scene")){
	        	// fastjson maps the scene object onto a Scene bean. If the key is missing, scene
	        	// keeps its default value.
	        	baseResult.scene = root.getObject("scene", Scene.class);
	        }
        }
		return baseResult;
	}
}
