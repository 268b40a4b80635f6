package com.drarator.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName DateUtil
 * @description: 时间戳与日期文本的转换
 */
public class DateUtil {
    private static DateUtil instance = null;

    public static DateUtil getInstance() {
        if (instance == null) {
            synchronized (DateUtil.class) {
                if (instance == null) {
                    instance = new DateUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Formats a time in milliseconds in the device's time zone, e.g. with
     * DateStyle.YYYY_MM_DD_HH_MM_SS.getValue().
     */
    public String stamp2String(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
