/*
 * Formats a count for display: values up to 9,999 appear as plain digits, and larger ones appear
 * in units of 10,000 with one decimal, rounded on the hundreds digit.
 */
package com.iflytek.common.util;

/**
 * 使用次数显示格式：不足一万原样显示，一万及以上显示为"x.x万"(百位四舍五入)
 *
 */
public class CountFormatter {

    public static String format(long count) {
        // Zero and negative counts both show "0".
        if (count <= 0) {
            return "0";
        }
        if (count < 10000) {
            return String.valueOf(count);
        }
        // For 12,560 this gives wan 1, qian 2 and bai 5, so the tenth rounds up to "1.3万"; 19,950
        // carries over to "2万".
        long wan = count / 10000;
        long qian = count % 10000 / 1000;
        long bai = count % 1000 / 100;
        if (bai >= 5) {
            if (qian + 1 == 10) {
                return (wan + 1) + "万";
            }
            return wan + "." + (qian + 1) + "万";
        }
        return wan + "." + qian + "万";
    }

    public static String formatCount(int count) {
        return format(count);
    }

    public static String formatCount(String count) {
        return format(NumberUtils.parseLong(count));
    }

    public static String formatNumber(int count) {
        return format(count);
    }
}
