/*
 * Turns a block of script text into a list of Segment lines. parseLrc first looks up a list cached
 * under the MD5 of the text. On a miss it splits the text at punctuation chosen by whether CJK
 * ideographs or Latin letters dominate, merges short neighbouring pieces by their length without
 * time tags, converts each piece into a Segment and saves the list to the cache. toLrcItems
 * applies only that last conversion step to pieces that are already split.
 */
package com.iflytek.uvoice.helper;

import android.util.Log;

import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.musicplayer.Segment;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcParser
{
    /**
     * 将字符串解析成LRC段落数据
     * @param input
     * @return
     */
    public static ArrayList<Segment> parseLrc(String input)
    {
        // Blank input returns null rather than an empty list, so callers must check for it.
        if(StringUtils.isBlank(input))
        {
            return null;
        }

        String md5 = Md5Utils.md5(input);
        ArrayList<Segment> mLrcItems = CacheManager.getLrcList(md5);
        // A non-empty cached list is returned as it is; an empty cached list is treated like a
        // miss and rebuilt.
        if(mLrcItems != null && mLrcItems.size() > 0)
        {

        }
        else
        {
            // Counts ideographs and ASCII letters by deleting them and comparing lengths; for a
            // 10-character string with 6 ideographs the filtered string has 4 characters, giving
            // 6.
            String filteredByChinese = input.replaceAll("[\u4e00-\u9fa5]", "");
            int chineseLength = input.length();
            if(filteredByChinese != null)
                chineseLength -= filteredByChinese.length();

            String filteredByEnglish = input.replaceAll("[a-zA-Z]", "");
            int englishLength = input.length();
            if(filteredByEnglish != null)
                englishLength -= filteredByEnglish.length();

            String regExp = "[?,;!.\n ]+"; // 语句分隔符用正则表达式表示，其中包括了字、词、句子之间的停顿符
            // A tie or Latin-heavy text keeps the ASCII separator set; Chinese-heavy text also
            // splits on full-width punctuation.
            if(chineseLength > englishLength) // 中文为主，则改变断句策略
            {
                regExp = "[?,;!\uff1f\uff0c\uff1b\u3001\u3002\uff01\n  ]+"; // ‘，’\uff0c '；'\uff1b '、'\u3001 '。'\u3002 '！' \uff01这些符号是中文分句用到的操作符
            }

            mLrcItems = new ArrayList<Segment>();
            ArrayList<String> section = new ArrayList<String>(); // 按照规则后分割出的字、词语句
            Pattern pattern = Pattern.compile(regExp);
            Matcher matcher = pattern.matcher(input); // 对整段文字分词，按照句子之间的停顿符分句
            int lastEnd = 0;
            String tmp = null;
            while(matcher.find())
            {
                // Each piece runs up to and including its separator run; a separator run at the
                // very start is dropped because its start equals lastEnd (0).
                if(matcher.start() > lastEnd)
                {
                    section.add(input.substring(lastEnd, matcher.end())); // 规则同样可以处理多个多个分割符:?，.，；，!，\n，空格等
                }
                lastEnd = matcher.end();
            }

            // 将最后一部分文本加入到section中
            if(lastEnd < input.length())
            {
                section.add(input.substring(lastEnd));
            }

            /**
             * LRC合并规则：
             * 有效长度超过30的句子单独成行，
             * 相邻两句合并后有效长度不超过40则合并为一行
             */

            int i = 0;
            // After a merge, i stays the same so the merged line can absorb the next piece too:
            // pieces of 12, 15 and 10 become one line of 37, while 25 followed by 20 (45) stay
            // apart.
            while(i < section.size())
            {
                String line = section.get(i);
                // A piece over 30 never starts a merge, but it can still be appended to a shorter
                // piece before it if the pair fits in 40.
                if(textLength(line) > 30)
                {
                    i++;
                    continue;
                }

                // 可以合并len，如果不满足，continue遍历
                if(i + 1 < section.size())
                {
                    tmp = section.get(i + 1);
                    if(textLength(line + tmp) <= 40)
                    {
                        section.remove(i);
                        section.remove(i);
                        section.add(i, line + tmp);
                    }
                    else
                    {
                        i++;
                    }
                }
                else
                {
                    i++;
                }
            }

            for(String str : section)
            {
                Segment item = createLrcItem(str);
                mLrcItems.add(item);
            }
            Log.e("", "mLrcItems " + mLrcItems.size());
            // The cache key is the MD5 of the raw input, so the same text later skips all
            // splitting and merging.
            CacheManager.saveLrcList(mLrcItems, md5);
        }

        return mLrcItems;
    }

    /**
     * 将分句后的文字数组转换为LRC段落数据
     * @param strings
     * @return
     */
    public static ArrayList<Segment> toLrcItems(ArrayList<String> strings)
    {
        ArrayList<Segment> mLrcItems = new ArrayList<Segment>();
        for(String str : strings)
        {
            Segment item = createLrcItem(str);
            mLrcItems.add(item);
        }

        return mLrcItems;
    }

    /**
     * 创建一个LRC段落实例
     * @param value
     * @return
     */
    private static Segment createLrcItem(String value)
    {
        Segment item = new Segment();
        // label and content are each converted separately from the same merged text.
        item.label = LrcTextHelper.convertSecondTags(value);
        item.content = LrcTextHelper.convertPauseTags(value);
        return item;
    }

    /**
     * 获得字符串的有效长度
     * @param str
     * @return
     */
    private static int textLength(String str)
    {
        // Lengths are counted after stripTimeTags, so time tags don't count toward the 30 and 40
        // limits.
        return CreateWorkPresenter.stripTimeTags(str).length();
    }
}
