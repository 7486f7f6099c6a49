/*
 * Holds a text audit outcome: a result code, its description, flagged words, their detail and an
 * extra field. A separate SensitiveWord list, skipped when parsing JSON, feeds two helpers: one
 * returns the first word's text, the other picks a word by level.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommAduitTextResult extends BaseResult {

    public int audit_ret = 0;// 审核结果
    public String audit_ret_desc;//审核结果描述
    public List<String> senstive_words = new ArrayList<String>();//敏感词
    public String senstive_words_detail;//敏感词详细信息
    public String ext_field;//扩展字段

    /**
     * Excluded from fastjson deserialization, so this list holds only what code adds after
     * parsing.
     */
    @JSONField(deserialize = false)
    public List<SensitiveWord> mSenstiveWordList = new ArrayList<SensitiveWord>();

    /**
     * Gives the first listed word's text, or an empty string when the list is null or empty.
     */
    public String getHighrisk() {
        if (mSenstiveWordList != null && !mSenstiveWordList.isEmpty()) {
            Iterator<SensitiveWord> iterator = mSenstiveWordList.iterator();
            if (iterator.hasNext()) {
                return iterator.next().text;
            }
        }
        return "";
    }

    /**
     * 返回 level 为 1 的敏感词，否则返回第一个 level 大于 0 的敏感词
     */
    public SensitiveWord getWordsLevel() {
        SensitiveWord maxLevelWord = null;
        // Only a zero audit_ret is searched; any other code returns null. Example: levels 2, 1
        // return the level-1 word; levels 0, 3, 2 return the level-3 word.
        if (audit_ret == 0 && mSenstiveWordList != null && !mSenstiveWordList.isEmpty()) {
            Iterator<SensitiveWord> iterator = mSenstiveWordList.iterator();
            SensitiveWord word;
            while (iterator.hasNext()) {
                word = iterator.next();
                if (1 == word.level) {
                    return word;
                } else if (word.level > 0 && maxLevelWord == null) {
                    maxLevelWord = word;
                }

            }
        }
        return maxLevelWord;
    }
}
