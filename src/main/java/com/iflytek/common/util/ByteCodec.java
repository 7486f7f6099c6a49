/*
 * Thin wrappers over android.util.Base64 with NO_WRAP, so encoded strings contain no line breaks.
 */
package com.iflytek.common.util;

import android.util.Base64;

/**
 * 请求包体编码：Base64(不换行)
 *
 */
public class ByteCodec {

    /**
     * 加密后的字节编码为 Base64 字符串
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Base64 字节解码
     */
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
