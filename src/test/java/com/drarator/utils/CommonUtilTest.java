/*
 * Pins CommonUtil's conversions between frame bytes, numbers and display text. These cover
 * unsigned big-endian merges, hex and binary strings, lenient parsing that answers 0 on bad input,
 * compact float text, and the week and loop labels shown in the dialogs.
 */
package com.drarator.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUtilTest {

    @Test
    public void mergesAreUnsignedBigEndian() {
        assertEquals(0x1234, CommonUtil.mergeByteToInt((byte) 0x12, (byte) 0x34));
        // 0xFFFF is the devices' "no value" marker and must not turn negative.
        assertEquals(65535, CommonUtil.mergeByteToInt((byte) 0xFF, (byte) 0xFF));
        // 0x90 and 0x15 merge to 0x9015, which is 36885, and the result is printed in decimal.
        assertEquals("36885", CommonUtil.mergeByteToString((byte) 0x90, (byte) 0x15));
        assertEquals(0x12345678L, CommonUtil.mergeByteToLong((byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78));
        // Four 0xFF bytes give 4294967295, so the long merge is unsigned as well.
        assertEquals(4294967295L, CommonUtil.mergeByteToLong((byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF));
    }

    @Test
    public void bytesToTextKeepEveryDigit() {
        assertEquals("1A2B", CommonUtil.mergeToHexString((byte) 0x1A, (byte) 0x2B));
        // Each byte becomes two upper-case hex digits, with leading zeros kept.
        assertEquals("0000", CommonUtil.mergeToHexString((byte) 0, (byte) 0));
        assertEquals("A1B2C30405F6", CommonUtil.mergeToHexString((byte) 0xA1, (byte) 0xB2, (byte) 0xC3,
                (byte) 0x04, (byte) 0x05, (byte) 0xF6));
        assertEquals("00000101", CommonUtil.byteToBinaryString((byte) 0x05));
        assertEquals("10000000", CommonUtil.byteToBinaryString((byte) 0x80));
    }

    @Test
    public void textToNumbersAcceptIdsAndRejectGarbageAsZero() {
        assertEquals(0xFFFFFFFFL, CommonUtil.hexStringToLong("FFFFFFFF"));
        assertEquals(0x1A2BL, CommonUtil.hexStringToLong("1a2b"));
        // Eight hex digits keep their 32-bit pattern, so the frame bytes read 80 00 00 01.
        assertEquals(0x80000001, CommonUtil.hexStringToInt("80000001"));
        // One non-hex character makes the whole result 0, not a partial value.
        assertEquals(0, CommonUtil.hexStringToInt("XY12"));
        assertEquals(200, CommonUtil.stringToInt("200"));
        assertEquals(0, CommonUtil.stringToInt(""));
        // stringToInt accepts only whole numbers: an empty text or a decimal gives 0.
        assertEquals(0, CommonUtil.stringToInt("1.5"));
    }

    @Test
    public void floatToStringDropsTrailingZeros() {
        // (29815 - 27315) / 100 is 25.0 and prints as 25. The value 45.5 keeps its one decimal,
        // and 1.234 is shown with two decimals.
        assertEquals("25", CommonUtil.floatToString((29815 - 27315) / 100f));
        assertEquals("45.5", CommonUtil.floatToString(455 / 10f));
        assertEquals("1.23", CommonUtil.floatToString(1.234f));
        assertEquals("-0.5", CommonUtil.floatToString(-0.5f));
    }

    @Test
    public void weekAndLoopTextsMatchTheDialogs() {
        assertEquals("三", CommonUtil.numToChinese(3));
        assertEquals("六", CommonUtil.getShowWeek(6));
        assertEquals("日", CommonUtil.getShowWeek(7));
        assertEquals("智能跳过", CommonUtil.getShowWeek((byte) 0x7F));
        assertEquals("智能跳过", CommonUtil.getShowWeek((byte) 0));
        // 0x80 has bits 0 to 6 clear, so every day is chosen, and it shows the whole-week label.
        // The value 0 has the same days chosen but bit 7 clear, and it shows the skip label like
        // 0x7F, where no day is chosen.
        assertEquals("全周", CommonUtil.getShowWeek((byte) 0x80));
        // A clear bit is a chosen day: only bits 0 and 2 clear gives Monday and Wednesday.
        assertEquals("周一、三", CommonUtil.getShowWeek((byte) 0xFA));
        assertEquals("全回路,全组", CommonUtil.getShowLoopGroup((byte) 0xF8));
        // The loop mask is read from the high five bits and the group from the low three. For
        // 0x0A, the high bits are 00001, the first loop, and the low bits are 010, group 2.
        assertEquals("一回路,二组", CommonUtil.getShowLoopGroup((byte) 0x0A));
    }
}
