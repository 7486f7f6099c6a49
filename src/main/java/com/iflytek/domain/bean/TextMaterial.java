/*
 * A Material subclass for one text segment, parsed from one of two JSON layouts chosen by
 * isEditText. Both layouts end with original holding the full text and replaceable[0] holding the
 * part the user may change. getShowText exposes that part for display, getInputMax works out how
 * many characters the user may enter, and setDestinate puts the user's text into original to build
 * destinate. hasModify reports whether setDestinate last received non-blank text.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;

public class TextMaterial extends Material {
    /**
     * 限制最小字数
     */
    public int min;
    /**
     * 限制最大字数
     */
    public int max;
    /**
     * 音量倍数
     */
    public float volumn;
    /**
     * 增益
     */
    public int gains;
    /**
     * 起始时间
     */
    public int begin;
    /**
     * 结束时间
     */
    public int end;

    public String mfloat;
    /**
     * 原始文本
     */
    public String original;
    /**
     * 可替换的位置
     */
    public String replaceable[];
    /**
     * 最终输出文本
     */
    public String destinate;
    /**
     * 待处理的文本
     */
    public String mDesReplaceable;
    /**
     * 语速
     */
    public int speed;
    /**
     * 音色
     */
    public String anchor;

    /**
     * The superclass receives the same three arguments first. The edit layout reads min and max as
     * strings through NumberUtils and takes original and replaceable directly. The other layout
     * reads min_length and max_length plus audio settings, and it derives original and replaceable
     * from a template in resource.
     */
    public TextMaterial(JSONObject materialJson, boolean isEditText, String showText) {
        super(materialJson, isEditText, showText);
        if (isEditText) {
            if (materialJson.containsKey("min")) {
                this.min = NumberUtils.parseInt(materialJson.getString("min"));
            }
            if (materialJson.containsKey("max")) {
                this.max = NumberUtils.parseInt(materialJson.getString("max"));
            }
            if (materialJson.containsKey("original")) {
                this.original = materialJson.getString("original");
            }
            if (materialJson.containsKey("replaceable")) {
                JSONArray jsonArray = materialJson.getJSONArray("replaceable");
                if (jsonArray != null) {
                    int size = jsonArray.size();
                    this.replaceable = new String[size];
                    for (int i = 0; i < size; i++) {
                        // Each element is stored through toString, so numbers in the array become
                        // their text, for example 12 becomes "12".
                        this.replaceable[i] = jsonArray.get(i).toString();
                    }
                }
            }
        } else {
            if (materialJson.containsKey("min_length")) {
                this.min = materialJson.getIntValue("min_length");
            }
            if (materialJson.containsKey("max_length")) {
                this.max = materialJson.getIntValue("max_length");
            }
            if (materialJson.containsKey("speed")) {
                this.speed = materialJson.getIntValue("speed");
            }
            if (materialJson.containsKey("anchor")) {
                this.anchor = materialJson.getString("anchor");
            }
            if (materialJson.containsKey("volumn")) {
                this.volumn = materialJson.getFloat("volumn");
            }
            if (materialJson.containsKey("gains")) {
                this.gains = materialJson.getIntValue("gains");
            }
            if (materialJson.containsKey("begin")) {
                this.begin = materialJson.getIntValue("begin");
            }
            if (materialJson.containsKey("end")) {
                this.end = materialJson.getIntValue("end");
            }
            if (materialJson.containsKey("float")) {
                this.mfloat = materialJson.getString("float");
            }
            // Trace with resource "Hi ${name:Tom}!": indexOf is 3 and the first "}" is at 13, so
            // split_parameter2 is "${name:Tom}". The inner text "name:Tom" splits into
            // ["name","Tom"], which gives replaceable ["Tom"] and original "Hi Tom!". If there is
            // no colon, or a "}" comes before "${", neither field is set. With "a:b:c" only "b" is
            // kept.
            if (materialJson.containsKey("resource")) {
                String resource = materialJson.getString("resource");
                String split_parameter2 = "";
                int indexOf = resource.indexOf("${");
                int lastIndexOf = resource.indexOf("}");
                if (indexOf >= 0 && lastIndexOf > indexOf) {
                    split_parameter2 = resource.substring(indexOf, lastIndexOf + 1);
                    String[] split_parameter = resource.substring(indexOf + 2, lastIndexOf).split(":");
                    if (split_parameter.length > 1) {
                        this.replaceable = new String[1];
                        this.replaceable[0] = split_parameter[1];
                        this.original = resource.replace(split_parameter2, split_parameter[1]);
                    }
                }
            }
        }
    }

    @JSONField(serialize = false)
    public int getInputMax() {
        int res = 0;
        if (replaceable != null && replaceable.length > 0 && StringUtils.isNotBlank(original)) {
            // Takes max and subtracts the length of the fixed text around the placeholder. For
            // example, max 10 with original "Hi Tom!" (7) and replaceable "Tom" (3) leaves 10 - 4
            // = 6. The result is 0 when there is no placeholder or original is blank, even if max
            // is positive.
            res = max - (original.length() - replaceable[0].length());
        }
        return res >= 0 ? res : 0;
    }

    @JSONField(serialize = false)
    public int getLocalInputMax() {
        // Ignores the template and only clamps max to zero or more.
        return max < 0 ? 0 : max;
    }

    /**
     * 获取显示文本
     */
    @JSONField(serialize = false)
    public String getShowText() {
        // Returns the first replaceable entry, or an empty string when there is none.
        return replaceable != null && replaceable.length > 0 ? replaceable[0] : "";
    }

    public boolean hasModify() {
        return StringUtils.isNotBlank(mDesReplaceable);
    }

    @JSONField(serialize = false)
    public void setDestinate(String text) {
        mDesReplaceable = text;
        if (StringUtils.isNotBlank(mDesReplaceable)) {
            if (replaceable != null && replaceable.length > 0 && StringUtils.isNotBlank(original)) {
                destinate = original.replace(replaceable[0], mDesReplaceable);
            } else {
                destinate = mDesReplaceable;
            }
        } else {
            destinate = null;
        }
    }
}
