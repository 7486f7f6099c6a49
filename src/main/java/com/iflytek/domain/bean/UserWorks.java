/*
 * Builds a user's audio work from a fastjson JSONObject and exposes it through the BaseWorks
 * accessors. The constructor copies each key that is present, converts numeric text through
 * NumberUtils and turns nested arrays into SpeakerSimple, Label, WorksTextPortion and
 * SensitiveWord lists; absent keys keep the field defaults. The read-side helpers then derive
 * display values from that state: the anchor name from the speaker group, the type code from
 * works_type, the synthesis state from synth_stauts and the first level-1 sensitive word. Public
 * fields and a few setters let callers change the state after construction.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserWorks extends BaseWorks {

	/**
	 * Values for synth_stauts. The field starts at SYNTH_STATUS_UNKOWN, so synthSuccess,
	 * synthError and synthIng all return false until a synth_stauts key or a later write sets
	 * another value.
	 */
	public static final int SYNTH_STATUS_UNKOWN = -1;
	public static final int SYNTH_STATUS_ERROR = 0;
	public static final int SYNTH_STATUS_SUCCUESS = 1;
	public static final int SYNTH_STATUS_ING = 2;
	public static final int FULL_PERCENT = 100;

	public int synth_stauts = SYNTH_STATUS_UNKOWN;
	public int percent = 0;
	public int toPercent = 0;
	/**
	 * Not set by the constructor; it stays false until a caller assigns it.
	 */
	public boolean mSelectDelete;//选择删除的用户作品
	public String id;
	public String works_name;//作品名称
	public int works_type;
	public String user_id;
	public String order_id;
	public String works_text;//作品文本
	public String audio_url;//试听地址
	public String img_url;//作品截图

	public long audio_size;
	public long audio_duration;
	public int pay_amount;// 作品价格
	public String category_id;//类别
	public String category_name;

	public String bgmusic_no;
	public String bgmusic_name;
	public String bgmusic_url;

	public String speaker_no;
	public String speaker_name;
	public String speaker_url;

	public int speaker_rate;//语速
	public int speaker_volumn;//音量

	/**
	 * Kept as text: hasMultiSpeaker treats only exactly "1" as true, so "true" or " 1" count as a
	 * single speaker.
	 */
	public String has_multi_speaker;//是否有多个播音员
	/**
	 * Stays null unless the payload has a speaker_group value that parses to an array;
	 * speakerSimpleSize reports 0 in that case.
	 */
	public ArrayList<SpeakerSimple> speaker_group;//多个播音员信息

	public int speaker_vip;

	public int fee_status;//收费状态
	public int export_status;//导出状态
	public long create_at;

	public ArrayList<Label> labels;

	public ArrayList<WorksTextPortion> works_text_portion;//作品文本段落

	public int sensitive_exist;//是否存在敏感字 0-无 1-有
	public String sensitive_words;//高频敏感词
	public int sensitive_level;
	public int sensitive_checked;
	/**
	 * Starts as an empty list and is replaced only when the payload carries a non-null
	 * sensitive_words_detail array.
	 */
	public List<SensitiveWord> sensitive_words_detail = new ArrayList<SensitiveWord>();//敏感词列表
	
	public int scene_no;

	public int is_ring;

	public String scene_name;
	public String scene_url;
	
	
	/**
	 * Every assignment is guarded by containsKey, so a missing key keeps the field's default
	 * (null, 0, the unknown synth status or the empty sensitive word list). Numeric keys are read
	 * through getString, so both JSON numbers and quoted numbers reach NumberUtils as text.
	 */
	public UserWorks(JSONObject obj) {
		if (obj.containsKey("id"))
			this.id = obj.getString("id");

		if (obj.containsKey("works_name"))
			this.works_name = obj.getString("works_name");

		if (obj.containsKey("works_type"))
			this.works_type = NumberUtils.toInt(obj.getString("works_type"));

		if (obj.containsKey("user_id"))
			this.user_id = obj.getString("user_id");

		if (obj.containsKey("order_id"))
			this.order_id = obj.getString("order_id");

		if (obj.containsKey("works_text"))
			this.works_text = obj.getString("works_text");

		if (obj.containsKey("audio_url"))
			this.audio_url = obj.getString("audio_url");

		if (obj.containsKey("img_url"))
			this.img_url = obj.getString("img_url");

		// The size is read from the key spelled auido_size, not from audio_size.
		if (obj.containsKey("auido_size"))
			this.audio_size = NumberUtils.toLong(obj.getString("auido_size"));
		
		if (obj.containsKey("audio_duration"))
			this.audio_duration = NumberUtils.toLong(obj.getString("audio_duration"));
		
		if (obj.containsKey("category_id"))
			this.category_id = obj.getString("category_id");
		
		if (obj.containsKey("category_name"))
			this.category_name = obj.getString("category_name");
		
		if (obj.containsKey("bgmusic_no"))
			this.bgmusic_no = obj.getString("bgmusic_no");

		if (obj.containsKey("bgmusic_name"))
			this.bgmusic_name = obj.getString("bgmusic_name");

		if (obj.containsKey("bgmusic_url"))
			this.bgmusic_url = obj.getString("bgmusic_url");

		if (obj.containsKey("speaker_no"))
			this.speaker_no = obj.getString("speaker_no");

		if (obj.containsKey("speaker_name"))
			this.speaker_name = obj.getString("speaker_name");

		if (obj.containsKey("speaker_url"))
			this.speaker_url = obj.getString("speaker_url");

		if (obj.containsKey("speaker_rate"))
			this.speaker_rate = NumberUtils.toInt(obj.getString("speaker_rate"));

		if (obj.containsKey("speaker_volumn"))
			this.speaker_volumn = NumberUtils.toInt(obj.getString("speaker_volumn"));

		if (obj.containsKey("has_multi_speaker"))
			this.has_multi_speaker = obj.getString("has_multi_speaker");

		if (obj.containsKey("speaker_group")) {
			// The value is read as text and parsed again, so it is taken whether it arrives as a
			// real array or as an array encoded in a string; a null parse result leaves
			// speaker_group null.
			JSONArray speaker_group = JSONArray.parseArray(obj.getString("speaker_group"));
			if (speaker_group != null) {
				this.speaker_group = new ArrayList<SpeakerSimple>();
				// The raw cast lets the loop treat each element as a JSONObject; an element that
				// is not an object fails with ClassCastException here.
				for (JSONObject json_ss : (Iterable<JSONObject>) (Iterable) speaker_group) {
					SpeakerSimple ss = new SpeakerSimple(json_ss);
					this.speaker_group.add(ss);
				}
			}
		}

		if (obj.containsKey("synth_stauts"))
			this.synth_stauts = NumberUtils.toInt(obj.getString("synth_stauts"));

		if (obj.containsKey("fee_status"))
			this.fee_status = NumberUtils.toInt(obj.getString("fee_status"));

		if (obj.containsKey("export_status"))
			this.export_status = NumberUtils.toInt(obj.getString("export_status"));

		if (obj.containsKey("create_at"))
			this.create_at = NumberUtils.toLong(obj.getString("create_at"));
		
		if (obj.containsKey("labels")) {

			// Unlike speaker_group, labels use getJSONArray directly; a null value leaves labels
			// null.
			JSONArray labelArray = obj.getJSONArray("labels");
			if (null != labelArray) {
				labels = new ArrayList<Label>();
				for (JSONObject label : (Iterable<JSONObject>) (Iterable) labelArray) {
					labels.add(new Label(label));
				}
			}
		}
		
		if(obj.containsKey("works_text_portion")){
			// Parsed the same way as speaker_group, giving one WorksTextPortion per element in
			// payload order.
			JSONArray textPortions = JSONArray.parseArray(obj.getString("works_text_portion"));
			if(null != textPortions){
				works_text_portion = new ArrayList<WorksTextPortion>();
				for(JSONObject textPortion : (Iterable<JSONObject>) (Iterable) textPortions){
					works_text_portion.add(new WorksTextPortion(textPortion));
				}
			}
		}
		
		if(obj.containsKey("sensitive_exist"))
			this.sensitive_exist = NumberUtils.toInt(obj.getString("sensitive_exist"));
		
		if(obj.containsKey("sensitive_words"))
			this.sensitive_words = obj.getString("sensitive_words");

		if(obj.containsKey("sensitive_level")){
			// A null or empty string is skipped first, because getInteger yields null there and
			// unboxing it into the int field would throw.
			String sensitiveLevelStr = obj.getString("sensitive_level");
			if(sensitiveLevelStr != null && !sensitiveLevelStr.isEmpty())
				this.sensitive_level = obj.getInteger("sensitive_level");
		}

		if(obj.containsKey("sensitive_checked")){
			// Same null and empty guard as sensitive_level, applied before unboxing the getInteger
			// result.
			String sensitiveLevelStr = obj.getString("sensitive_checked");
			if(sensitiveLevelStr != null && !sensitiveLevelStr.isEmpty())
				this.sensitive_checked = obj.getInteger("sensitive_checked");
		}
		
		if (obj.containsKey("sensitive_words_detail")) {
			// The array is written back to text and bound with JSON.parseArray, so fastjson maps
			// each element onto SensitiveWord fields by name.
			JSONArray dectails = obj.getJSONArray("sensitive_words_detail");
			if (dectails != null) {
				sensitive_words_detail = JSON.parseArray(dectails.toJSONString(), SensitiveWord.class);
			}
		}
		
		if(obj.containsKey("pay_amount")) {
			// Here a missing or unparsable value is caught rather than checked first: the stack
			// trace is printed and pay_amount keeps 0.
			try{
				this.pay_amount = obj.getInteger("pay_amount");
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(obj.containsKey("speaker_vip"))
			this.speaker_vip = NumberUtils.toInt(obj.getString("speaker_vip"));
		
		if(obj.containsKey("scene_no"))
			this.scene_no = NumberUtils.toInt(obj.getString("scene_no"),-1);

		if (obj.containsKey("is_ring"))
			this.is_ring = NumberUtils.toInt(obj.getString("is_ring"));

		if (obj.containsKey("scene_name"))
			this.scene_name = obj.getString("scene_name");

		if (obj.containsKey("scene_url"))
			this.scene_url = obj.getString("scene_url");
	}

	@Override
	public String getWorksId() {
		return this.id;
	}

	@Override
	public String getBgMusicName() {
		return this.bgmusic_name;
	}

	@Override
	public String getBgMusicNo() {
		return this.bgmusic_no;
	}

	@Override
	public String getBgMusicAudioUrl() {
		return this.bgmusic_url;
	}

	/**
	 * With has_multi_speaker "1" and a non-empty group, the names are joined with leading spaces,
	 * e.g. [A, B] gives " A B", trimmed to "A B". If that join is blank, speaker_name is returned
	 * unchanged; with a single speaker, speaker_name is used, trimmed when not blank.
	 */
	public String getAnchorName() {
		String name = this.speaker_name;
		if(hasMultiSpeaker() && speakerSimpleSize() > 0){
			name = "";
			for(SpeakerSimple speaker : this.speaker_group){
				name += " " + speaker.speaker_name;
			}
		}
		
		return StringUtils.isNotBlank(name)? name.trim() : this.speaker_name;
	}

	@Override
	public String getSpeakerImgUrl() {
		return this.speaker_url;
	}

	@Override
	public String getAudioUrl() {
		return this.audio_url;
	}

	@Override
	public String getImgUrl() {
		return this.img_url;
	}

	@Override
	public String getSpeakerNo() {
		return this.speaker_no;
	}

	@Override
	public boolean hasMultiSpeaker() {
		return "1".equals(this.has_multi_speaker);
	}

	@Override
	public int speakerSimpleSize() {
		return this.speaker_group != null ? this.speaker_group.size() : 0;
	}

	@Override
	public ArrayList<SpeakerSimple> getSpeaker_group() {
		return this.speaker_group;
	}

	@Override
	public String getSpeakerName() {
		return this.speaker_name;
	}

	@Override
	public String getWorksText() {
		return this.works_text;
	}

	@Override
	public String getWorksName() {
		return this.works_name;
	}

	@Override
	public int getPayAmount() {
		return this.pay_amount;
	}

	@Override
	public ArrayList<WorksTextPortion> getTextPortion() {
		return this.works_text_portion;
	}

	@Override
	public int textPortionSize() {
		return this.works_text_portion != null ? this.works_text_portion.size() : 0;
	}

	@Override
	public int getType() {
		// Maps works_type to a type code: 3 becomes 4, and every other value, including the
		// default 0, becomes 2.
		return works_type == 3? 4: 2;
	}

	@Override
	public int getWorksType() {
		return this.works_type;
	}
	
	@Override
	public int getSpeakerRate() {
		return this.speaker_rate;
	}
	
	public String getScene_name() {
		return scene_name;
	}
	
	public String getScene_url() {
		return scene_url;
	}
	
	/**
	 * Returns the text of the first detail entry whose level is 1, but only when sensitive_exist
	 * is 1 and the list is non-empty; in every other case it returns the empty string, never null
	 * from this path.
	 */
	public String checkHighrisk(){
		if(1 == sensitive_exist && sensitive_words_detail != null && !sensitive_words_detail.isEmpty()){
			for(SensitiveWord word : sensitive_words_detail){
				if(1 == word.level){
					return word.text;
				}
			}
		}
		
		return "";
	}
	
	public boolean synthSuccess(){
        return SYNTH_STATUS_SUCCUESS == synth_stauts;
    }

    public boolean synthError(){
        return SYNTH_STATUS_ERROR == synth_stauts;
    }

    public boolean synthIng(){return SYNTH_STATUS_ING == synth_stauts;}

	/**
	 * 设置音频标记
	 * */
	@Override
	public void setIsRing(int isRing) {
		this.is_ring = isRing;
	}
	
	@Override
	public int getIsRing() {
		return this.is_ring;
	}

    @Override
	public int getSpeakerVip() {
		return this.speaker_vip;
	}

	@Override
	public void setSpeakerVip(int speakerVip) {
		this.speaker_vip = speakerVip;
	}
	
	@Override
	public int getSceneNo() {
		return scene_no;
	}
	
	@Override
	public void setSceneNo(int scene_no){
		this.scene_no = scene_no;
	}

	@Override
	public void setWorksType(int worksType) {
		this.works_type = worksType;
	}
}
