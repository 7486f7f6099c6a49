/*
 * An InputFilter that keeps an EditText's text within maxLength as measured by getTextLength,
 * after first stripping any characters matched by the optional regex. filter measures the whole
 * text the edit would produce. If that text fits, the input (stripped or not) is accepted;
 * otherwise only the longest fitting prefix of the input is kept, and an optional toast is shown.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 输入长度过滤：按计数方式限制输入框文字长度，并可先去掉指定正则匹配的字符
 *
 * 计数方式 mode：
 * 1 汉字计 1，其余字符两个计 1(TextLengthUtils.getDoubleByteLength)；
 * 2 非 ASCII 字符计 1，ASCII 字符两个计 1(TextLengthUtils.getNonAsciiLength)；
 * 其他 按字符个数计。
 * 设置了 FilterListener 时由其计算长度。
 */
public class LengthInputFilter implements InputFilter {

    /**
     * 自定义长度计算
     */
    public interface FilterListener {
        int getTextLength(String text);
    }

    private final EditText editText;
    private final Context context;
    private final int mode;
    private final int maxLength;
    private boolean showToast = true;
    private Pattern regexFilter;
    private FilterListener filterListener;

    /**
     * @param mode      计数方式
     * @param maxLength 最大长度
     */
    public LengthInputFilter(EditText editText, Context context, int mode, int maxLength) {
        this.editText = editText;
        this.context = context;
        this.mode = mode;
        this.maxLength = maxLength;
    }

    /**
     * 超出长度时是否提示
     */
    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    /**
     * 输入中匹配该正则的字符将被去掉
     */
    public void setRegexFilter(String regex) {
        // Passing null removes the regex; an invalid pattern throws PatternSyntaxException here.
        this.regexFilter = regex == null ? null : Pattern.compile(regex);
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * 按当前计数方式计算文字长度
     */
    public int getTextLength(String text) {
        if (filterListener != null) {
            return filterListener.getTextLength(text);
        }
        switch (mode) {
            case 1:
                return TextLengthUtils.getDoubleByteLength(text);
            case 2:
                return TextLengthUtils.getNonAsciiLength(text);
            default:
                // The default mode counts UTF-16 chars, so a surrogate pair counts as 2.
                return text == null ? 0 : text.length();
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence input = source.subSequence(start, end);
        boolean changed = false;
        if (regexFilter != null) {
            String stripped = regexFilter.matcher(input).replaceAll("");
            if (!stripped.contentEquals(input)) {
                input = stripped;
                changed = true;
            }
        }

        // head and tail are the parts of dest outside the replaced range, so the check measures
        // the full text after the edit.
        String head = dest.subSequence(0, dstart).toString();
        String tail = dest.subSequence(dend, dest.length()).toString();
        if (getTextLength(head + input + tail) <= maxLength) {
            // Returning null accepts the original source as it is, per the InputFilter contract;
            // the stripped text is returned only when something was removed.
            return changed ? input : null;
        }

        // 超出长度：保留能放下的最长前缀。每去掉一个字符长度最多减 1，
        // 所以超出多少就至少要再去掉多少个字符
        int keep = input.length();
        while (keep > 0) {
            int excess = getTextLength(head + input.subSequence(0, keep) + tail) - maxLength;
            if (excess <= 0) {
                break;
            }
            // In the default mode with maxLength 5, head "abc" and input "defg", the excess is 7 -
            // 5 = 2, so keep drops from 4 to 2 and "abcde" fits. Each pass removes at least one
            // char while the excess stays positive, so the loop ends.
            keep = Math.max(0, keep - excess);
        }
        // Dropping a high surrogate left at the cut avoids keeping half of a surrogate pair.
        if (keep > 0 && Character.isHighSurrogate(input.charAt(keep - 1))) {
            keep--;
        }
        if (showToast && context != null) {
            Toast.makeText(context.getApplicationContext(), "最多只能输入" + maxLength + "个字", Toast.LENGTH_SHORT).show();
        }
        return input.subSequence(0, keep);
    }
}
