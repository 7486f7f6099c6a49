/*
 * Holds the app-wide settings the server returns, covering splash images, object-storage settings,
 * watermark, links, synthesis rates and limits, and local-music limits. The local-music getters
 * fall back to class defaults whenever the server value is not positive. supportUVoice reads
 * ext2_field as an on/off flag.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.BaseResult;

import java.io.Serializable;

public class AppBaseConfigResult extends BaseResult {
	public String[] splash_pics;
	public String oss_END_POINT_INTERNET;
	public String oss_OSS_FILE_URL_PREFIX;
	public String oss_ACCESS_KEY;
	public String oss_ACCESS_SECRET;
	public String oss_BUCKET_NAME;
	public String wmurl;
	public float wmvolume;
	public String contact_url;
	public String agreement_url;
	public String help_url;
	public int version_num;
	public String ext2_field;
	public VipLimit ext5_field;
	
	/**
	 * 本地音乐大小下限默认值
	 */
	public static final int LOCMUSIC_SIZE_MIN = 100;
	/**
	 * 本地音乐大小上限默认值
	 */
	public static final int LOCMUSIC_SIZE_MAX = 20;
	
	/**
	 * 本地音乐时长下限默认值
	 */
	public static final int LOCMUSIC_DURATION_MIN = 20;
	
	public int synth_slow_rate;
	
	public int synth_fast_rate;
	
	public int locmusic_duration_min;
	
	public int locmusic_size_max;
	
	public int locmusic_size_min;
	
	public String shops_url;
	
	public String shops_id;
	/**
	 * UVoice 官网
	 */
	public String website;
	
	public String weixin_account;
	
	public String qq;
	/**
	 * 本地用户素材 最长合成长度配置
	 */
	public int temp_worsk_synth_max_len = SYNTH_DEFAULT_MAXLEN;
	
	
	/**
	 * 合成字数限制
	 */
	public static final int SYNTH_DEFAULT_MAXLEN = 20000;
	/**
	 * 真实发音人的提示
	 */
	public String speaker_real_tip;
	/**
	 * 合成发音人的提示
	 */
	public String speaker_synth_tip;
	
	
	public static class VipLimit implements Serializable{
		public int xfad;
		public int free_limit;
	}
	/**
	 * Returns the server value only when it is positive. If the field is 0 (never set) or
	 * negative, it returns LOCMUSIC_DURATION_MIN, which is 20.
	 */
	public int getLocmusic_duration_min() {
		return locmusic_duration_min > 0 ? locmusic_duration_min : LOCMUSIC_DURATION_MIN;
	}
	/**
	 * Same fallback rule as the duration getter: a value of 0 or less gives LOCMUSIC_SIZE_MAX,
	 * which is 20.
	 */
	public int getLocmusic_size_max() {
		return locmusic_size_max > 0 ? locmusic_size_max : LOCMUSIC_SIZE_MAX;
	}
	public int getLocmusic_size_min() {
		return locmusic_size_min > 0 ? locmusic_size_min : LOCMUSIC_SIZE_MIN;
	}
	
	/**
	 * 是否支持UVoice
	 */
	public boolean supportUVoice() {
		// A null, empty, whitespace-only or "0" value means supported. Any other value, for
		// example "1", means not supported.
		return StringUtils.isBlank(ext2_field) || "0".equals(ext2_field);
	}
}
