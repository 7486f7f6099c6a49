/*
 * Holds payment transaction fields read from a fastjson object. Each field is set only when its
 * key is present, so missing keys stay null, and values are read through getString, so numbers
 * arrive as text.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 微信支付的交易信息
 */
public class AppWeiXinPayInfo implements Serializable {

	public String app_id;
	public String partner_id;
	public String prepay_id;
	public String nonce;
	public String timestamp;
	public String package_string;
	public String signature;

	public AppWeiXinPayInfo(JSONObject json) {
		// json must be non-null, because containsKey is called on it directly.
		if (json.containsKey("app_id")) {
			this.app_id = json.getString("app_id");
		}
		if (json.containsKey("partner_id")) {
			this.partner_id = json.getString("partner_id");
		}
		if (json.containsKey("prepay_id")) {
			this.prepay_id = json.getString("prepay_id");
		}
		if (json.containsKey("nonce")) {
			this.nonce = json.getString("nonce");
		}
		if (json.containsKey("timestamp")) {
			this.timestamp = json.getString("timestamp");
		}
		if (json.containsKey("package_string")) {
			this.package_string = json.getString("package_string");
		}
		if (json.containsKey("signature")) {
			this.signature = json.getString("signature");
		}
	}
}
