/*
 * Holds one work record built from a fastjson object and exposes it through the BaseWorks
 * overrides. The JSON constructor copies each key only when it is present, so absent keys leave
 * fields null or zero. Nested arrays become lists of SpeakerSimple, Label and WorksTextPortion,
 * and tags becomes a filtered list of strings. Getters return the stored references directly, and
 * the size helpers turn a null list into zero so callers need no null check. The no-argument
 * constructor leaves every field at its default for callers that fill the public fields
 * themselves.
 */
package com.iflytek.domain.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Works extends BaseWorks {

    public String works_id;

    public String works_name;

    @Deprecated
    public String works_type;

    public String works_text;

    public String audio_url;

    public String audio_duration;

    public String img_url;

    @Deprecated
    public String category_id;

    @Deprecated
    public String category_name;

    public String pop_level;

    /**
     * Raw count text as received; used_times_int holds its parsed form.
     */
    public String used_times;

    /**
     * Set only by the JSON constructor, and only when used_times is non-blank; it stays 0
     * otherwise.
     */
    public int used_times_int;

    public ArrayList<WorksTextPortion> works_text_portion;

    public ArrayList<Label> labels;

    public String bgmusic_no;

    public String bgmusic_name;

    public String bgmusic_audio_url;

    public String speaker_no;

    public String speaker_name;

    public String speaker_type;

    public String speaker_language;

    public String speaker_style;

    public String speaker_specialty;

    public String speaker_img_url;

    /**
     * String flag: hasMultiSpeaker treats only the exact value "1" as true, so "true", "yes" or
     * null all count as false.
     */
    public String has_multi_speaker;

    public ArrayList<SpeakerSimple> speaker_group;

    public ArrayList<String> tags;

    @Deprecated
    public String ext_field;

    /**
     * Compared against 1 by valid(), so any other number, including the default 0, means not
     * valid.
     */
    public int is_valid;

    /**
     * Read with fastjson getIntValue, so a null JSON value yields 0 rather than throwing.
     */
    public int speaker_vip;

    public static final String AUDIO_BOOKS_WORKTYPE = "2";

    public Works() {
    }

    /**
     * Expects a non-null object. Each field is assigned only under containsKey, so a key absent
     * from data keeps the field's default instead of overwriting it with null.
     */
    public Works(JSONObject data) {
        if (data.containsKey("works_id")) {
            works_id = data.getString("works_id");
        }
        if (data.containsKey("works_name")) {
            works_name = data.getString("works_name");
        }
        if (data.containsKey("works_type")) {
            works_type = data.getString("works_type");
        }
        if (data.containsKey("works_text")) {
            works_text = data.getString("works_text");
        }
        if (data.containsKey("audio_url")) {
            audio_url = data.getString("audio_url");
        }
        if (data.containsKey("audio_duration")) {
            audio_duration = data.getString("audio_duration");
        }
        if (data.containsKey("img_url")) {
            img_url = data.getString("img_url");
        }
        if (data.containsKey("category_id")) {
            category_id = data.getString("category_id");
        }
        if (data.containsKey("category_name")) {
            category_name = data.getString("category_name");
        }
        if (data.containsKey("pop_level")) {
            pop_level = data.getString("pop_level");
        }
        if (data.containsKey("used_times")) {
            used_times = data.getString("used_times");
            // Blank text is not parsed, so a used_times of "" or whitespace leaves used_times_int
            // at 0.
            if (StringUtils.isNotBlank(used_times)) {
                used_times_int = NumberUtils.parseInt(used_times);
            }
        }
        if (data.containsKey("bgmusic_no")) {
            bgmusic_no = data.getString("bgmusic_no");
        }
        if (data.containsKey("bgmusic_name")) {
            bgmusic_name = data.getString("bgmusic_name");
        }
        if (data.containsKey("bgmusic_audio_url")) {
            bgmusic_audio_url = data.getString("bgmusic_audio_url");
        }
        if (data.containsKey("speaker_no")) {
            speaker_no = data.getString("speaker_no");
        }
        if (data.containsKey("speaker_name")) {
            speaker_name = data.getString("speaker_name");
        }
        if (data.containsKey("speaker_type")) {
            speaker_type = data.getString("speaker_type");
        }
        if (data.containsKey("speaker_language")) {
            speaker_language = data.getString("speaker_language");
        }
        if (data.containsKey("speaker_style")) {
            speaker_style = data.getString("speaker_style");
        }
        if (data.containsKey("speaker_specialty")) {
            speaker_specialty = data.getString("speaker_specialty");
        }
        if (data.containsKey("speaker_img_url")) {
            speaker_img_url = data.getString("speaker_img_url");
        }
        if (data.containsKey("has_multi_speaker")) {
            has_multi_speaker = data.getString("has_multi_speaker");
        }
        if (data.containsKey("speaker_group")) {
            // speaker_group is fetched as a string and reparsed, so either an embedded array or an
            // array encoded as a JSON string is accepted. The list is created only when parsing
            // yields an array; otherwise the field stays null.
            JSONArray childJSONArrays = JSONArray.parseArray(data.getString("speaker_group"));
            if (childJSONArrays != null) {
                speaker_group = new ArrayList<SpeakerSimple>();
                // The double cast assumes every element is a JSON object. Each element becomes its
                // own SpeakerSimple, added in array order.
                for (JSONObject childJSONObject : (Iterable<JSONObject>) (Iterable) childJSONArrays) {
                    speaker_group.add(new SpeakerSimple(childJSONObject));
                }
            }
        }
        if (data.containsKey("ext_field")) {
            ext_field = data.getString("ext_field");
        }
        if (data.containsKey("is_valid")) {
            is_valid = NumberUtils.parseInt(data.getString("is_valid"));
        }
        if (data.containsKey("labels")) {
            // Unlike speaker_group and works_text_portion, labels is taken with getJSONArray
            // directly instead of being reparsed from text.
            JSONArray childJSONArrays = data.getJSONArray("labels");
            if (childJSONArrays != null) {
                labels = new ArrayList<Label>();
                for (JSONObject childJSONObject : (Iterable<JSONObject>) (Iterable) childJSONArrays) {
                    labels.add(new Label(childJSONObject));
                }
            }
        }
        if (data.containsKey("works_text_portion")) {
            // Same reparse-from-string pattern as speaker_group. The list stays null when the text
            // does not parse to an array, which textPortionSize reports as 0.
            JSONArray childJSONArrays = JSONArray.parseArray(data.getString("works_text_portion"));
            if (childJSONArrays != null) {
                works_text_portion = new ArrayList<WorksTextPortion>();
                for (JSONObject childJSONObject : (Iterable<JSONObject>) (Iterable) childJSONArrays) {
                    works_text_portion.add(new WorksTextPortion(childJSONObject));
                }
            }
        }

        if (data.containsKey("tags")) {
            // The list is created as soon as the key exists, so tags is empty rather than null
            // when the array text parses to null. Null and empty entries are dropped; for example,
            // ["a","","b"] gives [a, b].
            tags = new ArrayList<String>();
            List<String> tmp = JSONArray.parseArray(data.getString("tags"), String.class);
            if (tmp != null) {
                for (String tag : tmp) {
                    if (!TextUtils.isEmpty(tag)) {
                        tags.add(tag);
                    }
                }
            }
        }

        if (data.containsKey("speaker_vip")) {
            speaker_vip = data.getIntValue("speaker_vip");
        }
    }

    public boolean valid() {
        // True only for exactly 1. A record built without an is_valid key keeps 0 and is therefore
        // not valid.
        return 1 == is_valid;
    }

    /**
     * 作品是否有多个角色
     */
    @Override
    public boolean hasMultiSpeaker() {
        return "1".equals(has_multi_speaker);
    }

    @Override
    public int getSpeakerVip() {
        return speaker_vip;
    }

    @Override
    public void setSpeakerVip(int speaker_vip) {
        this.speaker_vip = speaker_vip;
    }

    /**
     * Returns zero when the portion list was never set or was reset to null through
     * setTextPortion.
     */
    @Override
    public int textPortionSize() {
        return works_text_portion != null ? works_text_portion.size() : 0;
    }

    @Override
    public String getAudioUrl() {
        return audio_url;
    }

    @Override
    public String getBgMusicAudioUrl() {
        return bgmusic_audio_url;
    }

    @Override
    public String getBgMusicName() {
        return bgmusic_name;
    }

    @Override
    public String getBgMusicNo() {
        return bgmusic_no;
    }

    @Override
    public String getImgUrl() {
        return img_url;
    }

    @Override
    public String getSpeakerImgUrl() {
        return speaker_img_url;
    }

    @Override
    public String getSpeakerName() {
        return speaker_name;
    }

    @Override
    public String getSpeakerNo() {
        return speaker_no;
    }

    @Override
    public ArrayList<WorksTextPortion> getTextPortion() {
        return works_text_portion;
    }

    /**
     * Replaces the list reference itself, so getTextPortion and textPortionSize reflect the new
     * list at once. Passing null makes the size 0.
     */
    public void setTextPortion(ArrayList<WorksTextPortion> all) {
        works_text_portion = all;
    }

    /**
     * Fixed at 1 for this class, whatever works_type holds.
     */
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getWorksId() {
        return works_id;
    }

    @Override
    public String getWorksName() {
        return works_name;
    }

    @Override
    public String getWorksText() {
        return works_text;
    }

    @Override
    public ArrayList<SpeakerSimple> getSpeaker_group() {
        return speaker_group;
    }

    /**
     * Returns zero when no labels key was present or it did not hold an array.
     */
    public int labelSize() {
        return labels != null ? labels.size() : 0;
    }

    @Override
    public int speakerSimpleSize() {
        return speaker_group != null ? speaker_group.size() : 0;
    }

    /**
     * Lists print through their elements' own toString, and the text ends with a newline. The tags
     * and speaker_vip fields are not included.
     */
    @Override
    public String toString() {
        return "Works{" +
                "works_id='" + works_id + '\'' +
                ", works_name='" + works_name + '\'' +
                ", works_type='" + works_type + '\'' +
                ", works_text='" + works_text + '\'' +
                ", audio_url='" + audio_url + '\'' +
                ", audio_duration='" + audio_duration + '\'' +
                ", img_url='" + img_url + '\'' +
                ", category_id='" + category_id + '\'' +
                ", category_name='" + category_name + '\'' +
                ", pop_level='" + pop_level + '\'' +
                ", used_times='" + used_times + '\'' +
                ", used_times_int=" + used_times_int +
                ", works_text_portion=" + works_text_portion +
                ", labels=" + labels +
                ", bgmusic_no='" + bgmusic_no + '\'' +
                ", bgmusic_name='" + bgmusic_name + '\'' +
                ", bgmusic_audio_url='" + bgmusic_audio_url + '\'' +
                ", speaker_no='" + speaker_no + '\'' +
                ", speaker_name='" + speaker_name + '\'' +
                ", speaker_type='" + speaker_type + '\'' +
                ", speaker_language='" + speaker_language + '\'' +
                ", speaker_style='" + speaker_style + '\'' +
                ", speaker_specialty='" + speaker_specialty + '\'' +
                ", speaker_img_url='" + speaker_img_url + '\'' +
                ", has_multi_speaker='" + has_multi_speaker + '\'' +
                ", speaker_group=" + speaker_group +
                ", ext_field='" + ext_field + '\'' +
                ", is_valid=" + is_valid +
                '}' + '\n';
    }
}
