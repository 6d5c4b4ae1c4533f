package com.ixrotro.reader.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats timestamps for display.
 */
public class TimeUtil {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 时间戳（毫秒）转日期字符串
     *
     * @param millis epoch milliseconds
     * @param format SimpleDateFormat pattern; null or empty uses yyyy-MM-dd HH:mm:ss
     */
    public static String timeStamp2Date(Long millis, String format) {
        if (TextUtils.isEmpty(format)) {
            format = DEFAULT_FORMAT;
        }
        // A new formatter per call, since SimpleDateFormat must not be shared across threads. It
        // uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // millis must not be null; unboxing a null Long throws NullPointerException.
        return sdf.format(new Date(millis));
    }

    /**
     * 秒级时间戳转日期（yyyy-MM-dd），如百度会员到期时间
     *
     * @return the date, or "" when seconds is empty, which callers read as "no date"
     */
    public static String getDateFromSeconds(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        // Seconds times 1000 gives milliseconds, e.g. "86400" becomes 86400000. Text that is not a
        // whole number throws NumberFormatException.
        return timeStamp2Date(Long.valueOf(seconds) * 1000L, "yyyy-MM-dd");
    }
}
