package com.drarator.utils;

import java.nio.charset.StandardCharsets;

/**
 * @ClassName ChineseHAXutil
 * @description: 设备名称、备注与字节的互转. Each character takes two bytes, high byte first
 * (UTF-16BE), so a field of n characters fills 2n bytes and unused bytes stay 0.
 */
public class ChineseHAXutil {
    private static ChineseHAXutil instance = null;

    public static ChineseHAXutil getInstance() {
        if (instance == null) {
            synchronized (ChineseHAXutil.class) {
                if (instance == null) {
                    instance = new ChineseHAXutil();
                }
            }
        }
        return instance;
    }

    /**
     * Encodes at most n characters into a zero-padded array of 2n bytes. Longer text is cut
     * after n characters; for example "灯A" with n = 8 gives 70 6F 00 41 and twelve zero bytes.
     */
    public byte[] StringtoHAX(String text, int n) {
        byte[] result = new byte[n * 2];
        byte[] bytes = text.getBytes(StandardCharsets.UTF_16BE);
        System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, result.length));
        return result;
    }

    /**
     * Inverse of StringtoHAX: decodes two bytes per character and stops at the first zero
     * character, so the padding is not part of the text.
     */
    public String HAXtoString(byte[] data) {
        String text = new String(data, 0, data.length - data.length % 2, StandardCharsets.UTF_16BE);
        int end = text.indexOf('\u0000');
        return end < 0 ? text : text.substring(0, end);
    }
}
