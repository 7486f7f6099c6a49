package com.iflytek.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Usage counts show as they are below ten thousand and in 万 with one rounded decimal above.
 */
public class CountFormatterTest {

    @Test
    public void countsFromTenThousandShowInWan() {
        assertEquals("9999", CountFormatter.format(9999));
        // 12345 → 1.2345 → 1.2, 15500 → 1.55 → 1.6, 19950 → 1.995 → 2, shown without ".0"; text
        // that is no number shows 0.
        assertEquals("1.2万", CountFormatter.formatCount(12345));
        assertEquals("1.6万", CountFormatter.formatCount("15500"));
        assertEquals("2万", CountFormatter.formatNumber(19950));
        assertEquals("0", CountFormatter.formatCount("not a number"));
    }
}
