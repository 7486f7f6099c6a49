/*
 * Null-tolerant string checks: the blank checks treat whitespace-only text as empty, while the
 * empty checks look only at null and length zero.
 */
package com.iflytek.common.util;

import android.text.TextUtils;

/**
 * 字符串工具(不捕获任何异常)
 *
 */
public class StringUtils {
    public static String trimOrEmpty(String input) {
        return input == null ? "" : input.trim();
    }

    /**
     * 为空或只含空白字符时返回 true
     */
    public static final boolean isBlank(final CharSequence str) {
        // trim() strips characters up to U+0020, so " \t" counts as blank but not as empty.
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.toString().trim());
    }

    public static final boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * 为 null 或长度为 0 时返回 true
     */
    public static final boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static final boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
