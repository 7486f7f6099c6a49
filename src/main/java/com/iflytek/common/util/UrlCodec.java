/*
 * Decodes URLs as UTF-8 and percent-encodes only the CJK ideographs in a path with a given
 * charset, such as GBK.
 */
package com.iflytek.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL操作编码工具
 *
 */

public class UrlCodec {

    public static String decodeUrl(String path) {
        String decode = null;
        try {
            // URLDecoder also turns '+' into a space.
            decode = URLDecoder.decode(path, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decode;
    }

    /**
     * 文件链接中有可能包含中文，需要特殊处理。
     */
    public static String encodeChineseWithCharset(String path, String charset) {

        if (path != null) {
            Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
            Matcher matcher = pattern.matcher(path);
            // The matcher walks the original string while path is rewritten. replaceAll encodes
            // every copy of a character on its first match, so later matches of that character
            // find nothing left to replace.
            while (matcher.find()) {
                String text = matcher.group();
                try {
                    path = path.replaceAll(text, URLEncoder.encode(text, charset));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return path;
    }

    public static String encodeChineseGbk(String path) {
        return encodeChineseWithCharset(path, "gbk");
    }
}
