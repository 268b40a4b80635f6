package com.drarator.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tools.Tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * @ClassName CommonUtil
 * @description: 字节合并、数值与文本转换等公共方法
 */
public class CommonUtil {

    /**
     * 时序开关/场景选项. Entries 1-4 are the fixed switch codes and entry n+4 is typical scene n,
     * as TimerSettingActivity.setSwitchScene and showCmd map them.
     */
    public static String[] switchSceneData = {"无", "打开", "关闭", "感应待机", "关闭电源",
            "A场景", "B场景", "C场景", "D场景", "E场景"};

    /**
     * 感应选项. Entries 1-3 are the codes 7, 6 and 5 and entries 4-7 the delays 1-4, as
     * TimerSettingActivity.setGy maps them.
     */
    public static String[] gyData = {"无", "无背景光", "禁用感应", "有背景光",
            "30秒", "3分钟", "10分钟", "30分钟"};

    /**
     * 窗帘选项. Entries 1-10 send the position 10-100 and entries 11 and 12 the open (0x66) and
     * close (0x67) codes that CurtainsFragment also sends, as TimerSettingActivity.setCl maps them.
     */
    public static String[] clData = {"无", "10%", "20%", "30%", "40%", "50%", "60%", "70%",
            "80%", "90%", "100%", "打开", "关闭"};

    private static final String[] CHINESE_NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七",
            "八", "九", "十"};

    /**
     * 已安装版本号, 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * At most two decimals with trailing zeros dropped: 25f gives "25", 45.5f gives "45.5".
     */
    public static String floatToString(float f) {
        return new BigDecimal(Float.toString(f)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /**
     * Hex text in any case, up to 16 digits, read unsigned. Text that is not hex gives 0.
     */
    public static long hexStringToLong(String hex) {
        try {
            return Long.parseUnsignedLong(hex.trim(), 16);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The low 32 bits of hexStringToLong, so "FFFFFFFF" gives -1 and keeps its bit pattern.
     */
    public static int hexStringToInt(String hex) {
        return (int) hexStringToLong(hex);
    }

    /**
     * Decimal text to int. Empty or invalid text gives 0.
     */
    public static int stringToInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Unsigned 16-bit value, high byte first: 0x12, 0x34 gives 0x1234 and 0xFF, 0xFF gives 65535.
     */
    public static int mergeByteToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * Decimal text of mergeByteToInt.
     */
    public static String mergeByteToString(byte high, byte low) {
        return String.valueOf(mergeByteToInt(high, low));
    }

    /**
     * Unsigned 32-bit value, b0 most significant.
     */
    public static long mergeByteToLong(byte b0, byte b1, byte b2, byte b3) {
        return ((long) (b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }

    /**
     * Two upper-case hex digits per byte with no separator: 0x1A, 0x2B gives "1A2B".
     */
    public static String mergeToHexString(byte... bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Eight digits, most significant bit first: 0x05 gives "00000101".
     */
    public static String byteToBinaryString(byte b) {
        String s = Integer.toBinaryString(b & 0xFF);
        return "00000000".substring(s.length()) + s;
    }

    /**
     * One Chinese numeral for 0-10 (1 gives "一"); other numbers stay in digits.
     */
    public static String numToChinese(int num) {
        if (num < 0 || num >= CHINESE_NUMBERS.length) {
            return String.valueOf(num);
        }
        return CHINESE_NUMBERS[num];
    }

    /**
     * The day character shown after "周": 1-6 give "一"-"六" and 7 gives "日".
     */
    public static String getShowWeek(int day) {
        if (day == 7) {
            return "日";
        }
        return numToChinese(day);
    }

    /**
     * Week mask as ChoiceWeekDialog writes it: 0x7F (or 0) is 智能跳过, 0x80 is 全周, otherwise
     * bit b clear means day b+1 is chosen. 0x80 | 0x7A gives "周一、三".
     */
    public static String getShowWeek(byte week) {
        if (week == 0x7F || week == 0) {
            return "智能跳过";
        }
        if (week == (byte) 0x80) {
            return "全周";
        }
        StringBuilder builder = new StringBuilder("周");
        for (int i = 0; i < 7; i++) {
            if ((week & (1 << i)) == 0) {
                builder.append(getShowWeek(i + 1));
                builder.append("、");
            }
        }
        // Drops the trailing separator, as ChoiceWeekDialog.saveInfo does.
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Loop mask in the high five bits and group in the low three, shown as Tools.formatLoop does.
     */
    public static String getShowLoopGroup(byte loopGroup) {
        return Tools.getInstance().formatLoop(loopGroup);
    }
}
