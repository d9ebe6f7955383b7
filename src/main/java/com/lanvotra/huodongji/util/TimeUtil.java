package com.lanvotra.huodongji.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static Date parse(String datetime) throws ParseException {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(datetime);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to the time passed since: 刚刚 (under a minute, or in the future),
     * N分钟前, N小时前, N天前 (under 30 days), else the date "yyyy-MM-dd". A text that is not such a
     * time is returned as it is.
     */
    public static String getTimePass(String datetime) {
        Date date;
        try {
            date = parse(datetime);
        } catch (Exception e) {
            return datetime;
        }
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "刚刚";
        }
        if (seconds < 3600) {
            return (seconds / 60) + "分钟前";
        }
        if (seconds < 86400) {
            return (seconds / 3600) + "小时前";
        }
        if (seconds < 30 * 86400L) {
            return (seconds / 86400) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * True when time a is earlier than time b (both "yyyy-MM-dd HH:mm:ss"); false when either
     * cannot be read.
     */
    public static boolean isEarlyTime(String a, String b) {
        try {
            return parse(a).before(parse(b));
        } catch (Exception e) {
            return false;
        }
    }
}
