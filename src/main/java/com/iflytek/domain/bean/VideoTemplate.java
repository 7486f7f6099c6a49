/*
 * Holds a video synthesis template parsed from a fastjson JSONObject, plus display helpers for its
 * usage count and duration. The JSON constructor copies each present key, converts numeric text
 * through NumberUtils and filters the materials array into ImageMaterial and TextMaterial entries.
 * The no-argument constructor leaves every field at its default. Neither constructor fills
 * mMaterialZipFilePath, mMaterialFilePath or mSameMaterials, so callers must set them.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频合成模板
 */
public class VideoTemplate implements Serializable {

	/**
	 * String constants; nothing in this class compares against them, and template_type is stored
	 * as raw text.
	 */
	public static final String TYPE_OPEN_AE = "0";
	public static final String TYPE_OPEN_CV = "1";
	public static final String TYPE_GPU_IMAGE = "2";
	public String id;
	public String code;
	public String name;
	public String video_url;
	public long video_duration;
	public String thumb_url;
	public String speaker_no;
	public String speaker_name;
	public String dry_audio_url;
	public String bgmusic_id;
	public String bgmusic_url;
	public long used_times;
	public long synth_duration;
	public String description;
	public List<Material> materials;
	public String resolution;
	public String price_desc;
	public String price_desc_prediscount;
	public ArrayList<Label> labels;
	public String ext_field;
	public String template_type;
	public String os_mode;
	public String version;
	public String material_package_url;
	public String mMaterialZipFilePath;
	public String mMaterialFilePath;
	public String watermark_type;
	public String watermark_type_matrix;
	public int category_id;
	public String category_name;
	public List<Material> mSameMaterials;//相同类型的素材

	public VideoTemplate() {

	}

	public VideoTemplate(JSONObject obj) {
		if (obj.containsKey("id")) {
			this.id = obj.getString("id");
		}

		if (obj.containsKey("code")) {
			this.code = obj.getString("code");
		}

		if (obj.containsKey("name")) {
			this.name = obj.getString("name");
		}

		if (obj.containsKey("video_url")) {
			this.video_url = obj.getString("video_url");
		}

		if (obj.containsKey("video_duration")) {
			this.video_duration = NumberUtils
					.toLong(obj.getString("video_duration"));
		}

		if (obj.containsKey("thumb_url")) {
			this.thumb_url = obj.getString("thumb_url");
		}

		if (obj.containsKey("speaker_no")) {
			this.speaker_no = obj.getString("speaker_no");
		}

		if (obj.containsKey("speaker_name")) {
			this.speaker_name = obj.getString("speaker_name");
		}

		if (obj.containsKey("dry_audio_url")) {
			this.dry_audio_url = obj.getString("dry_audio_url");
		}

		if (obj.containsKey("bgmusic_id")) {
			this.bgmusic_id = obj.getString("bgmusic_id");
		}

		if (obj.containsKey("bgmusic_url")) {
			this.bgmusic_url = obj.getString("bgmusic_url");
		}

		if (obj.containsKey("used_times")) {
			this.used_times = NumberUtils.toLong(obj.getString("used_times"));
		}

		if (obj.containsKey("synth_duration")) {
			this.synth_duration = NumberUtils.toLong(obj.getString("synth_duration"));
		}

		if (obj.containsKey("description")) {
			this.description = obj.getString("description");
		}

		if (obj.containsKey("materials")) {
			// Materials are filtered while parsing. An element needs a type key: type 2 becomes an
			// ImageMaterial, and any other type becomes a TextMaterial only when it has both
			// original and replaceable and replaceable parses to a non-empty array. Elements
			// failing these checks are dropped, so materialsSize can be smaller than the payload
			// array.
			JSONArray materialsJson = JSONArray.parseArray(obj.getString("materials"));
			if (materialsJson != null) {
				this.materials = new ArrayList<Material>();
				for(JSONObject materialJson : (Iterable<JSONObject>) (Iterable) materialsJson){
					if (materialJson.containsKey("type")) {
						if (NumberUtils.toInt(materialJson.getString("type")) == 2) {
							this.materials.add(new ImageMaterial(materialJson, true, ""));
						} else if (materialJson.containsKey("original") && materialJson.containsKey("replaceable")) {
							// replaceable is parsed from text, so an array sent inside a string is
							// taken as well.
							JSONArray textArray = JSONArray.parseArray(materialJson.getString("replaceable"));
							if (textArray != null && textArray.size() > 0) {
								this.materials.add(new TextMaterial(materialJson, true, ""));
							}
						}
					}
				}

			}
		}

		if (obj.containsKey("resolution")) {
			this.resolution = obj.getString("resolution");
		}

		if (obj.containsKey("price_desc")) {
			this.price_desc = obj.getString("price_desc");
		}

		if (obj.containsKey("price_desc_prediscount")) {
			this.price_desc_prediscount = obj
					.getString("price_desc_prediscount");
		}

		if (obj.containsKey("label")) {
			// Labels come from the key label here, while UserWorks reads them from labels.
			JSONArray labelArray = obj.getJSONArray("label");
			if (null != labelArray) {
				labels = new ArrayList<Label>();
				for (JSONObject label : (Iterable<JSONObject>) (Iterable) labelArray) {
					labels.add(new Label(label));
				}
			}
		}

		if (obj.containsKey("ext_field")) {
			this.ext_field = obj.getString("ext_field");
		}

		if (obj.containsKey("template_type")) {
			this.template_type = obj.getString("template_type");
		}

		if (obj.containsKey("os_mode")) {
			this.os_mode = obj.getString("os_mode");
		}

		if (obj.containsKey("version")) {
			this.version = obj.getString("version");
		}

		if (obj.containsKey("material_package_url")) {
			this.material_package_url = obj.getString("material_package_url");
		}
		if (obj.containsKey("watermark_type")) {
			this.watermark_type = obj.getString("watermark_type");
		}

		if (obj.containsKey("watermark_type_matrix")) {
			this.watermark_type_matrix = obj.getString("watermark_type_matrix");
		}

		if (obj.containsKey("category_id")) {
			this.category_id = NumberUtils.toInt(obj.getString("category_id"));
		}
		if (obj.containsKey("category_name")) {
			this.category_name = obj.getString("category_name");
		}
	}

	/**
	 * Counts below 10000 are shown in full; larger counts become units of 万 with one decimal,
	 * rounding on the hundreds digit. E.g. 12345 has wan 1, qian 2 and bai 3, giving "1.2万"; 12567
	 * has bai 5, giving "1.3万"; 19567 rounds qian 9 up to 10, which carries into wan and gives
	 * "2万". Zero or negative counts give "0".
	 */
	public String formatUsedTimes() {
		if (used_times <= 0)
			return "0";
		else {
			// The cast binds before the division, so used_times is narrowed to int first.
			if ((int) used_times / 10000 < 1) {
				return String.valueOf(used_times);
			} else {
				int times = (int) used_times;
				//保留一位小数
				int wan = times / 10000;//万位
				int qian = times % 10000 / 1000;//千位
				int bai = times % 1000 / 100;//百位
				//百位四舍五入
				if (bai >= 5) {
					if (qian + 1 == 10) {
						wan = wan + 1;
						return wan + "万";
					}
					return wan + "." + (qian + 1) + "万";
				}
				return wan + "." + qian + "万";
			}
		}
	}

	/**
	 * video_duration is taken as milliseconds and cut to whole seconds. Minutes are not padded,
	 * while seconds always take two digits, e.g. 125000 gives 2:05 and 4500000 gives 75:00.
	 */
	public String getDurationStr() {
		int durSecond = (int) (video_duration / 1000);
		int minute = durSecond / 60;
		int second = durSecond % 60;
		String showStr = "";
		if (minute > 9) {
			showStr += String.valueOf(minute);
		} else {
			showStr += minute;
		}
		showStr += ":";
		if (second > 9) {
			showStr += String.valueOf(second);
		} else {
			showStr += "0" + second;
		}

		return showStr;
	}

	/**
	 * Returns 0 when labels is null or empty.
	 */
	public int labelSize() {
		return (this.labels != null && !this.labels.isEmpty()) ? this.labels.size() : 0;
	}

	public int materialsSize() {
		return this.materials != null ? this.materials.size() : 0;
	}

	@Override
	public String toString() {
		// The output ends with a newline after the closing brace.
		return "VideoTemplate{" +
				"id='" + id + '\'' +
				", code='" + code + '\'' +
				", name='" + name + '\'' +
				", video_url='" + video_url + '\'' +
				", video_duration=" + video_duration +
				", thumb_url='" + thumb_url + '\'' +
				", speaker_no='" + speaker_no + '\'' +
				", speaker_name='" + speaker_name + '\'' +
				", dry_audio_url='" + dry_audio_url + '\'' +
				", bgmusic_id='" + bgmusic_id + '\'' +
				", bgmusic_url='" + bgmusic_url + '\'' +
				", used_times=" + used_times +
				", synth_duration=" + synth_duration +
				", description='" + description + '\'' +
				", materials=" + materials +
				", resolution='" + resolution + '\'' +
				", price_desc='" + price_desc + '\'' +
				", price_desc_prediscount='" + price_desc_prediscount + '\'' +
				", labels=" + labels +
				", ext_field='" + ext_field + '\'' +
				", template_type='" + template_type + '\'' +
				", os_mode='" + os_mode + '\'' +
				", version='" + version + '\'' +
				", material_package_url='" + material_package_url + '\'' +
				", mMaterialZipFilePath='" + mMaterialZipFilePath + '\'' +
				", mMaterialFilePath='" + mMaterialFilePath + '\'' +
				", watermark_type='" + watermark_type + '\'' +
				", watermark_type_matrix='" + watermark_type_matrix + '\'' +
				", category_id=" + category_id +
				", category_name='" + category_name + '\'' +
				", mSameMaterials=" + mSameMaterials +
				"}\n";
	}
}
