/*
 * Static helpers that take a short name off the end of a URL, drop a file extension, test a string
 * for known scheme prefixes, and turn a file or content Uri into a local path. None of them keeps
 * state, and URL names are percent-decoded through UrlCodec.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 检测url链接
 *
 */
public class PathUtils {
    /**
     * 链接取文件名
     */
    public static final String getFileNameFromUrl(String url) {
        String ret = url;
        // Null or blank input comes back unchanged.
        if (url == null || "".equalsIgnoreCase(url.trim()))
            return ret;
        ret = url.toLowerCase();

        // With no slash, lastIndexOf gives -1 and the substring below keeps the whole string; a
        // trailing slash yields null.
        int posQuestionMark = ret.lastIndexOf("/");
        if (posQuestionMark == url.length() - 1) {
            ret = null;
        } else {
            ret = ret.substring(posQuestionMark + 1);
            ret = UrlCodec.decodeUrl(ret);

            // 只保留最后 7 个字符
            int length = ret.length();
            if (ret != null && length > 7) {
                int posMillion = length - 7;
                ret = ret.substring(posMillion);
            }
        }
        return ret;
    }

    /**
     * 移除后缀名
     */
    public static final String removeExtension(String fileName) {
        String ret = fileName;
        if (StringUtils.isNotBlank(fileName)) {
            int indexOfDot = ret.lastIndexOf(".");
            // Requiring an index above 0 leaves ".nomedia" intact, while "a.tar.gz" loses only
            // ".gz".
            if (indexOfDot > 0) {
                ret = ret.substring(0, indexOfDot);
            }
        }
        return ret;
    }

    /**
     * 是不是URL
     */
    public static final boolean isUrl(String url) {
        boolean result = false;
        if (url != null && !"".equals(url.trim())) {
            String tempUrl = url.trim();
            // The test is case-sensitive and runs on the trimmed text.
            if (tempUrl.startsWith("http://") || tempUrl.startsWith("https://")
                    || tempUrl.startsWith("res://") || tempUrl.startsWith("asset://")
                    || tempUrl.startsWith("file://")) {
                result = true;
            }
        }
        return result;
    }

    public static final boolean isHttpUrl(String updateUrl) {
        boolean result = false;
        if (updateUrl != null && !"".equals(updateUrl.trim())) {
            String tempUrl = updateUrl.trim();
            // Only plain http counts here, so https returns false.
            if (tempUrl.startsWith("http://")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * uri 对应的本地文件路径，取不到时返回 null
     */
    public static final String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the provider for the DATA column of the first row; an empty cursor or a caught
        // query exception falls through to null, and the cursor is closed either way.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
