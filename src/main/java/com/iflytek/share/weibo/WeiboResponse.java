/*
 * Maps a users/show JSON reply onto public fields. Missing fields become empty strings, and
 * malformed JSON yields null.
 */
package com.iflytek.share.weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博用户信息接口（users/show）的返回
 */
public class WeiboResponse {

	public String uid;
	public String name;
	public String screenName;
	public String avatarUrl;
	public String largeAvatarUrl;

	/**
	 * @return 解析失败时返回null
	 */
	public static WeiboResponse parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			WeiboResponse response = new WeiboResponse();
			// Prefers the string form "idstr" and falls back to "id", then to an empty string when
			// neither is present.
			response.uid = object.optString("idstr", object.optString("id", ""));
			response.name = object.optString("name", "");
			response.screenName = object.optString("screen_name", "");
			response.avatarUrl = object.optString("profile_image_url", "");
			response.largeAvatarUrl = object.optString("avatar_large", "");
			return response;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
