/*
 * Factory methods that each build a new SimpleDateFormat with a fixed pattern in the device's
 * default locale; SimpleDateFormat keeps mutable state and is not thread-safe, so a fresh instance
 * per call means callers never share one.
 */
package com.bravano.vvportal.qr;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    /** 获取 yyyy-MM-dd 格式 */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /** 获取 yyyy-MM-dd HH:mm:ss 格式 */
    public static SimpleDateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /** 获取 yyyy-MM-dd_HH:mm:ss 格式 */
    public static SimpleDateFormat getFileTimestampFormat() {
        return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
    }

    /** 获取 M月d日 格式 */
    public static SimpleDateFormat getMonthDayFormat() {
        // M and d are unpadded here, so single-digit months and days print with one digit, unlike
        // the MM and dd patterns in the other formats.
        return new SimpleDateFormat("M月d日", Locale.getDefault());
    }

    /** 获取 yyyy.MM.dd 格式 */
    public static SimpleDateFormat getDotDateFormat() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    }

    /** 获取 yyyy年M月 格式 */
    public static SimpleDateFormat getYearMonthFormat() {
        return new SimpleDateFormat("yyyy年M月", Locale.getDefault());
    }

    /** 获取 yyyy-MM-dd HH:mm 格式 */
    public static SimpleDateFormat getMinuteFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }
}
