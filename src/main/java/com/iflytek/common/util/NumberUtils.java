/*
 * Lenient number parsing: input is trimmed and passed to the standard parsers, and null or
 * malformed text yields a default instead of an exception. The int variants all delegate to
 * parseInt(str, def), and those without a def argument pass 0.
 */
package com.iflytek.common.util;

import java.math.BigDecimal;

/**
 * 数字解析工具(不抛异常，解析失败返回默认值)
 *
 */
public class NumberUtils {

    public static int parseInt(String str) {
        return parseInt(str, 0);
    }

    public static int parseInt(String str, int def) {
        if (str == null) {
            return def;
        }
        try {
            // Out-of-range text such as "3000000000" also throws NumberFormatException, so the
            // method returns def.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseIntOrDefault(String str, int def) {
        return parseInt(str, def);
    }

    public static int toInt(String str) {
        return parseInt(str, 0);
    }

    public static int toInt(String str, int def) {
        return parseInt(str, def);
    }

    public static int parseNumber(String str) {
        return parseInt(str, 0);
    }

    public static int toNumber(String str) {
        return parseInt(str, 0);
    }

    public static int parseCount(String str) {
        return parseInt(str, 0);
    }

    public static int parseAmount(String str) {
        return parseInt(str, 0);
    }

    public static long parseLong(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long toLong(String str) {
        return parseLong(str);
    }

    public static float parseFloat(String str) {
        if (str == null) {
            return 0;
        }
        try {
            // Float.parseFloat also accepts forms such as "1e3" and "NaN", which pass through as
            // parsed.
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 四舍五入，保留 scale 位小数
     */
    public static float round(float value, int scale) {
        // Float.toString gives the shortest decimal for the float, so the printed value is rounded
        // rather than the binary one: round(2.675f, 2) yields 2.68.
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
