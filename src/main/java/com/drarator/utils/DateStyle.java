package com.drarator.utils;

/**
 * 日期格式, each constant holding its SimpleDateFormat pattern.
 */
public enum DateStyle {
    YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss");

    private final String value;

    DateStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
