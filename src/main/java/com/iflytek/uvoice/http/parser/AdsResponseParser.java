/*
 * Turns a possibly gzip-compressed ad response into an AdsResult: parseResult decodes the bytes as
 * UTF-8 text, and parse picks the first batch_ma entry whose action_type is 1 and copies fields
 * from its native object. Missing keys leave fields at their defaults.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.network.http.RequestManager;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.common.util.FileHelper;
import com.iflytek.stream.GzipUtils;
import com.iflytek.uvoice.http.result.AdsResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class AdsResponseParser extends ResponseParser{
	@Override
	public BaseResult parse(String content) throws IOException {
		// Any exception in the try, such as content that is not a JSON object or an absent
		// action_type being unboxed, is logged and the partly filled result is still returned.
		AdsResult result = new AdsResult();
		try {
			JSONObject jsonObj = JSON.parseObject(content);
			if (jsonObj.containsKey("rc")) {
				result.rc = jsonObj.getInteger("rc");
			}
			if (jsonObj.containsKey("batch_ma")) {
				JSONArray arrayList = jsonObj.getJSONArray("batch_ma");
				JSONObject jsonObject = null;
				// The loop stops at the first match; action types [2, 1, 1] select index 1.
				for (int i = 0; i < arrayList.size(); i++) {
					if (arrayList.getJSONObject(i).containsKey("action_type")) {
						int type = arrayList.getJSONObject(i).getInteger("action_type");
						if (type ==1) {
							jsonObject = arrayList.getJSONObject(i);
							break;
						}
					}
				}
				if (jsonObject != null && jsonObject.containsKey("native")) {
					jsonObject = jsonObject.getJSONObject("native");
					if (jsonObject.containsKey("image")) {
						result.image = jsonObject.getString("image");
					}
					if (jsonObject.containsKey("title")) {
						result.title = jsonObject.getString("title");
					}
					if (jsonObject.containsKey("desc")) {
						result.desc = jsonObject.getString("desc");
					}
					if (jsonObject.containsKey("text")) {
						result.text = jsonObject.getString("text");
					}
					if (jsonObject.containsKey("landing")) {
						result.landing = jsonObject.getString("landing");
					}
					if (jsonObject.containsKey("deep_link")) {
						result.deep_link = jsonObject.getString("deep_link");
					}
					if (jsonObject.containsKey("impr_url")) {
						// URL arrays are appended to the result's lists in array order.
						JSONArray ja = jsonObject.getJSONArray("impr_url");
						for (int i = 0; i < ja.size(); i++) {
							result.impr_url.add(ja.getString(i));
						}
					}
					if (jsonObject.containsKey("click_url")) {
						JSONArray ja = jsonObject.getJSONArray("click_url");
						for (int i = 0; i < ja.size(); i++) {
							result.click_url.add(ja.getString(i));
						}
					}
					if (jsonObject.containsKey("deep_link_monitor_url")) {
						JSONArray ja = jsonObject.getJSONArray("deep_link_monitor_url");
						for (int i = 0; i < ja.size(); i++) {
							result.deep_link_monitor_url.add(ja.getString(i));
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public BaseResult parseResult(RequestManager request, int rc, long responseTime, byte[] c, Map<String, String> header) {
		mRequest = request;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		BaseResult base = null;
		try {
			if (c != null) {
				baos.write(c);
				try {
					// If decompression throws, baos is not reassigned, so the raw bytes are
					// decoded as plain text.
					baos = GzipUtils.decompress(baos);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String content = baos.toString("utf-8");
				base = parse(content);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileHelper.closeQuietly(baos);
			if (base != null) {
				// The body field is set to null on any result that parse returned.
				base.body = null;
			}
		}

		if (base == null) {
			// Null input or an IOException yields an empty BaseResult, never null.
			base = new BaseResult();
		}

		return base;
	}
}
