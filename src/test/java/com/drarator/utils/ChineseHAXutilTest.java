/*
 * Checks ChineseHAXutil's fixed-width name field. With a length of 8, StringtoHAX gives 16 bytes:
 * each character becomes a big-endian 16-bit unit, and the rest is zero-padded. So "灯A" becomes 70
 * 6F 00 41 followed by twelve zeros, and HAXtoString reads it back without the padding. Text
 * longer than eight characters keeps only its first eight.
 */
package com.drarator.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChineseHAXutilTest {

    @Test
    public void nameFieldRoundTripsThroughSixteenBytes() {
        ChineseHAXutil util = ChineseHAXutil.getInstance();
        byte[] field = util.StringtoHAX("灯A", 8);
        byte[] expected = new byte[16];
        expected[0] = 0x70;
        expected[1] = 0x6F;
        expected[3] = 0x41;
        assertArrayEquals(expected, field);
        assertEquals("灯A", util.HAXtoString(field));
        assertEquals("", util.HAXtoString(util.StringtoHAX("", 8)));
    }

    @Test
    public void longTextIsCutToTheField() {
        ChineseHAXutil util = ChineseHAXutil.getInstance();
        byte[] field = util.StringtoHAX("一号配电箱照明回路总控", 8);
        assertEquals(16, field.length);
        assertEquals("一号配电箱照明回", util.HAXtoString(field));
    }
}
