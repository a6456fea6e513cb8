/*
 * Static helpers that format and parse dates with SimpleDateFormat under Locale.CHINA, making a
 * new formatter for each call, and shift dates with Calendar in the default time zone.
 */
package com.evmedex.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期与字符串、时间戳之间的转换及日期计算。
 */
public class DateUtil {
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";

    public static String long2Str(long timestamp, boolean withTime) {
        return dateToStr(new Date(timestamp), withTime ? DATE_TIME : DATE);
    }

    /** 解析失败返回 0 */
    public static long str2Long(String date, boolean withTime) {
        Date d = strToDate(date, withTime ? DATE_TIME : DATE);
        return d == null ? 0 : d.getTime();
    }

    public static String dateToStr(Date date) {
        return dateToStr(date, DATE);
    }

    public static String dateToStr(Date date, String pattern) {
        // A fresh SimpleDateFormat on each call avoids sharing that non-thread-safe class across
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 解析失败返回 null */
    public static Date strToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date getDataAdd(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar rolls over month and year ends, and a negative days count moves backward.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static Date getDataAdd(String date, int days) {
        return getDataAdd(strToDate(date, DATE), days);
    }

    public static Date getFirstDayOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Only the day field changes; the time of day is kept from the given date.
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** 两个 yyyy-MM-dd 日期相隔的天数（max - min），解析失败返回 0 */
    public static int getBetweenDays(String min, String max) {
        SimpleDateFormat f = new SimpleDateFormat(DATE, Locale.CHINA);
        // Parsing both dates at UTC midnight keeps daylight-saving shifts out of the difference,
        // so two dates two days apart give 172800000 / 86400000 = 2, and a min later than max
        // gives a negative count.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (int) ((f.parse(max).getTime() - f.parse(min).getTime()) / 86400000L);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** 当前日期时间 yyyy-MM-dd HH:mm:ss（取本机时间，界面线程中不访问网络） */
    public static String getServerDatetime() {
        // Includes seconds, unlike DATE_TIME.
        return dateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
    }
}
