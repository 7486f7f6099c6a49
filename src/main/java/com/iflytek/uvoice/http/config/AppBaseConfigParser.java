/*
 * Turns the app base configuration response into an AppBaseConfigResult. The inherited
 * parserBaseParam fills the result first. A blank body ends parsing there; otherwise the body is
 * read as one JSON object, and each known key is copied only when present, so missing keys keep
 * the result's defaults. Some values hold JSON text that is decoded a second time, and one is a
 * pipe-separated list. The two synth rate keys also overwrite static limits in SynthInfo, which
 * other code reads.
 */
package com.iflytek.uvoice.http.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

import java.io.IOException;

public class AppBaseConfigParser extends ResponseParser
{

	@Override
	public BaseResult parse(String result) throws IOException
	{
		AppBaseConfigResult appBaseConfigResult = new AppBaseConfigResult();
		parserBaseParam(appBaseConfigResult, result);

		// A blank body returns the result with only what parserBaseParam set, and no JSON parsing
		// is tried.
		if (!StringUtils.isNotBlank(appBaseConfigResult.body))
		{
			return appBaseConfigResult;
		}

		// The body must parse as a JSON object. fastjson throws on text it cannot parse, and parse
		// does not catch that exception.
		JSONObject jsonObject = JSONObject.parseObject(appBaseConfigResult.body);

		if (jsonObject.containsKey("shops_id"))
		{
			appBaseConfigResult.shops_id = jsonObject.getString("shops_id");
		}
		if (jsonObject.containsKey("shops_url"))
		{
			appBaseConfigResult.shops_url = jsonObject.getString("shops_url");
		}
		if (jsonObject.containsKey("weixin_account"))
		{
			appBaseConfigResult.weixin_account = jsonObject.getString("weixin_account");
		}
		if (jsonObject.containsKey("qq"))
		{
			appBaseConfigResult.qq = jsonObject.getString("qq");
		}
		if (jsonObject.containsKey("help_url"))
		{
			appBaseConfigResult.help_url = jsonObject.getString("help_url");
		}
		if (jsonObject.containsKey("contact_url"))
		{
			appBaseConfigResult.contact_url = jsonObject.getString("contact_url");
		}
		if (jsonObject.containsKey("agreement_url"))
		{
			appBaseConfigResult.agreement_url = jsonObject.getString("agreement_url");
		}
		if (jsonObject.containsKey("website"))
		{
			appBaseConfigResult.website = jsonObject.getString("website");
		}
		if (jsonObject.containsKey("temp_worsk_synth_max_len"))
		{
			// getString gives a JSON number as its text, so 300 and "300" reach
			// NumberUtils.parseInt the same way.
			appBaseConfigResult.temp_worsk_synth_max_len = NumberUtils.parseInt(jsonObject.getString("temp_worsk_synth_max_len"));
		}
		if (jsonObject.containsKey("synth_fast_rate"))
		{
			appBaseConfigResult.synth_fast_rate = NumberUtils.parseInt(jsonObject.getString("synth_fast_rate"));
			// Only a positive fast rate changes the static limits. A zero or negative value is
			// kept in the result, and SynthInfo stays as it was. The static writes last for the
			// whole process, so every later reader of SynthInfo sees them, even if a later step of
			// this parse throws.
			if (appBaseConfigResult.synth_fast_rate > 0)
			{
				SynthInfo.RATE_500 = appBaseConfigResult.synth_fast_rate;
				// This uses integer division: a fast rate of 500 gives 500/10+50 = 100, and 505
				// also gives 100.
				SynthInfo.RATE_MSC_MAX = SynthInfo.RATE_500 / 10 + 50;
			}
		}
		if (jsonObject.containsKey("synth_slow_rate"))
		{
			appBaseConfigResult.synth_slow_rate = NumberUtils.parseInt(jsonObject.getString("synth_slow_rate"));
			// This mirrors the fast rate check: only a negative slow rate updates SynthInfo.
			if (appBaseConfigResult.synth_slow_rate < 0)
			{
				SynthInfo.RATE__500 = appBaseConfigResult.synth_slow_rate;
				// Java division truncates toward zero, so -500 gives -50+50 = 0, and -505 also
				// gives 0.
				SynthInfo.RATE_MSC_MIN = SynthInfo.RATE__500 / 10 + 50;
			}
		}
		if (jsonObject.containsKey("ext_field"))
		{
			String ext_field = jsonObject.getString("ext_field");
			// split takes a regex, so the pipe is escaped to split on the literal character.
			// Trailing empty pieces are dropped, so "a|b|c|d|" gives only four parts.
			String[] ext_field_arr = ext_field.split("\\|");
			// At least five parts are needed. With fewer, none of the five OSS fields is set, and
			// parts after the fifth are ignored; for example "a|b|c|d|e|f" fills the fields from a
			// to e.
			if (ext_field_arr.length > 4)
			{
				appBaseConfigResult.oss_END_POINT_INTERNET = ext_field_arr[0];
				appBaseConfigResult.oss_BUCKET_NAME = ext_field_arr[1];
				appBaseConfigResult.oss_ACCESS_KEY = ext_field_arr[2];
				appBaseConfigResult.oss_ACCESS_SECRET = ext_field_arr[3];
				appBaseConfigResult.oss_OSS_FILE_URL_PREFIX = ext_field_arr[4];
			}
		}
		if (jsonObject.containsKey("ext2_field"))
		{
			appBaseConfigResult.ext2_field = jsonObject.getString("ext2_field");
		}
		if (jsonObject.containsKey("version_num"))
		{
			// Unlike the other numeric keys, this one goes through fastjson's getInteger
			// conversion rather than NumberUtils.
			appBaseConfigResult.version_num = jsonObject.getInteger("version_num");
		}
		if (jsonObject.containsKey("splash_pics"))
		{
			JSONArray ja = jsonObject.getJSONArray("splash_pics");
			// The array is sized to the JSON array, so an empty list gives a zero-length array.
			// Each element must be a JSON object, or the cast throws ClassCastException, and an
			// element without "pic" leaves null in its slot.
			appBaseConfigResult.splash_pics = new String[ja.size()];
			for (int i = 0; i < ja.size(); i++)
			{
				appBaseConfigResult.splash_pics[i] = ((JSONObject) ja.get(i)).getString("pic");
			}
		}
		if (jsonObject.containsKey("ext3_field"))
		{
			// ext3_field carries JSON as a string, so it is parsed a second time. Blank text is
			// skipped, and the null check covers a parse that yields no object.
			String ext3_field = jsonObject.getString("ext3_field");
			if (StringUtils.isNotBlank(ext3_field))
			{
				JSONObject jo = JSON.parseObject(ext3_field);
				if (jo != null)
				{
					if (jo.containsKey("locmusic_duration_min"))
					{
						appBaseConfigResult.locmusic_duration_min = NumberUtils.parseInt(jo.getString("locmusic_duration_min"));
					}
					if (jo.containsKey("locmusic_size_min"))
					{
						appBaseConfigResult.locmusic_size_min = NumberUtils.parseInt(jo.getString("locmusic_size_min"));
					}
					if (jo.containsKey("locmusic_size_max"))
					{
						appBaseConfigResult.locmusic_size_max = NumberUtils.parseInt(jo.getString("locmusic_size_max"));
					}
					if (jo.containsKey("speaker_synth_tip"))
					{
						appBaseConfigResult.speaker_synth_tip = jo.getString("speaker_synth_tip");
					}
					if (jo.containsKey("speaker_real_tip"))
					{
						appBaseConfigResult.speaker_real_tip = jo.getString("speaker_real_tip");
					}
				}
			}
		}
		if (jsonObject.containsKey("ext4_field"))
		{
			String ext4_field = jsonObject.getString("ext4_field");
			if (StringUtils.isNotBlank(ext4_field))
			{
				// This uses the same two-step decoding as ext3_field, and wmvolume is read as a
				// float.
				JSONObject jo = JSON.parseObject(ext4_field);
				if (jo != null)
				{
					if (jo.containsKey("wmurl"))
					{
						appBaseConfigResult.wmurl = jo.getString("wmurl");
					}
					if (jo.containsKey("wmvolume"))
					{
						appBaseConfigResult.wmvolume = jo.getFloat("wmvolume");
					}
				}
			}
		}
		if (jsonObject.containsKey("ext5_field"))
		{
			// Unlike ext3_field and ext4_field, this value gets no blank check and goes straight
			// to fastjson's typed parseObject, which binds it to the VipLimit bean.
			appBaseConfigResult.ext5_field = JSON.parseObject(jsonObject.getString("ext5_field"), AppBaseConfigResult.VipLimit.class);
		}

		return appBaseConfigResult;
	}
}
