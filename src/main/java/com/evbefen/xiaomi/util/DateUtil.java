/*
 * Converts between Date values, epoch milliseconds and text, and builds short Chinese labels for
 * display. Most text inputs pass through dateFromUTC, which returns null on failure so each
 * formatter can return an empty string instead of throwing. Elapsed-time helpers go through
 * secsPastFromUTC and compare with the current clock. Each call builds its own SimpleDateFormat or
 * Calendar, so calls share no formatter state.
 */
package com.evbefen.xiaomi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Millisecond-precision pattern used both to parse input text and to render every full
     * timestamp, so output from nowDateTime or utcFromDate can be read back by dateFromUTC.
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Returns null for null input or when parsing fails, with the error printed. No zone is set on
     * the format, so the text is read in the JVM's default time zone.
     */
    public static Date dateFromUTC(String dateString) {
        if (dateString == null) return null;

        SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.DATE_FORMAT, Locale.CHINA);

        Date date = null;

        try {
            date = sdf.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Returns seconds from the parsed time until now: positive for the past, negative for the
     * future, and 0 when parsing fails, which callers cannot tell apart from "just now".
     */
    public static int secsPastFromUTC(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.DATE_FORMAT, Locale.CHINA);

        Date date;

        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            return 0;
        }

        Date now = new Date();
        long secs = (now.getTime() - date.getTime()) / 1000;

        // The int cast covers about 68 years of seconds in either direction.
        return (int) secs;
    }

    /**
     * Buckets elapsed time into a relative label, e.g. 7500 s gives mm 125 and hh 2, so "2小时前".
     * Future times and failed parses give mm <= 0 and so "现在".
     */
    public static String descPastFromUTC(String dateString) {
        int secs = secsPastFromUTC(dateString);
        int mm = secs / 60;

        if (mm <= 0) {
            return "现在";
        } else if (mm < 60) {
            return Integer.toString(mm) + "分钟前";
        } else {
            int hh = mm / 60;

            if (hh < 24) {
                return Integer.toString(hh) + "小时前";
            } else {
                int dd = hh / 24;

                if (dd < 31) {
                    return Integer.toString(dd) + "天前";
                } else {
                    // Months count in 30-day steps only from 31 days on, and years in 360-day
                    // steps: 400 days gives mmm 13, so y is 1.
                    int mmm = dd / 30;

                    if (mmm < 12) {
                        return Integer.toString(mmm) + "月前";
                    } else {
                        int y = dd / 360;
                        return Integer.toString(y) + "年前";
                    }
                }
            }
        }
    }

    /**
     * Parses minute-precision text into epoch seconds. On a parse failure seconds stays 0, so the
     * result is 0.
     */
    public static long timeToSeconds(String timeStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        long seconds = 0;

        try {
            seconds = format.parse(timeStr).getTime();
        } catch (ParseException exc) {
            exc.printStackTrace();
        }

        return seconds / 1000;
    }

    /**
     * Like the reformatters after it, this parses through dateFromUTC, returns "" when that gives
     * null, and otherwise renders a fixed pattern. This one has no leading zeros, so month 3, day
     * 5 becomes "3月5日".
     */
    public static String MonthDayFromUTC(String dateString) {
        Date date = DateUtil.dateFromUTC(dateString);
        if (date == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Zero-padded, unlike MonthDayFromUTC, so month 3, day 5 becomes "03月05日" after the year.
     */
    public static String YearMonthDayFromUTC(String dateString) {
        Date date = DateUtil.dateFromUTC(dateString);
        if (date == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        return sdf.format(date);
    }

    public static String YMDHMFromUTC(String dateString) {
        Date date = DateUtil.dateFromUTC(dateString);
        if (date == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return sdf.format(date);
    }

    public static String YMDFromUTC(String dateString) {
        Date date = DateUtil.dateFromUTC(dateString);
        if (date == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(date);
    }

    public static String MDHMFromUTC(String dateString) {
        Date date = DateUtil.dateFromUTC(dateString);
        if (date == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return sdf.format(date);
    }

    public static String MDFromUTC(String dateString) {
        Date date = DateUtil.dateFromUTC(dateString);
        if (date == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
        return sdf.format(date);
    }

    public static String HMFromUTC(String dateString) {
        Date date = DateUtil.dateFromUTC(dateString);
        if (date == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * True when fewer than 30 whole minutes have passed. A future time or a failed parse gives
     * secs <= 0, so it also counts as online.
     */
    public static boolean isOnLine(String dt) {
        int secs = secsPastFromUTC(dt);
        int mm = secs / 60;

        return mm < 30;
    }

    public static String nowDateTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        return sdf.format(date);
    }

    public static String utcFromDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Renders epoch milliseconds in DATE_FORMAT, in the default time zone.
     */
    public static String dateTimeFromMS(long millis) {
        Date dt = new Date();
        dt.setTime(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        return sdf.format(dt);
    }

    /**
     * Shifts today by dayStart days (negative goes back), then sets the hour and zeroes the
     * minutes. Seconds and milliseconds keep the current clock's values, so a call at 10:15:42.123
     * with (1, 8) gives tomorrow at 08:00:42.123.
     */
    public static String fromDayHour(int dayStart, int hour) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, dayStart);
        // The default lenient Calendar rolls out-of-range values over, so hour 24 becomes 00 of
        // the following day.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        return sdf.format(cal.getTime());
    }

    /**
     * Same as the two-argument form but with an explicit minute. Seconds and milliseconds again
     * come from the current time.
     */
    public static String fromDayHour(int dayStart, int hour, int minute) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, dayStart);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        return sdf.format(cal.getTime());
    }

    public static String getHHMMTime(String utc) {
        Date dt = DateUtil.dateFromUTC(utc);
        if (dt == null) return "";
        SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return sdftime.format(dt);
    }

    public static String getMMDDTime(String utc) {
        Date dt = DateUtil.dateFromUTC(utc);
        if (dt == null) return "";
        SimpleDateFormat sdftime = new SimpleDateFormat("MM-dd", Locale.CHINA);
        return sdftime.format(dt);
    }

    /**
     * Labels a time as today, tomorrow or the day after tomorrow when it falls in the current
     * year, and otherwise as MM-dd plus HH:mm.
     */
    public static String getOrderTime(String utc) {
        Date dt = DateUtil.dateFromUTC(utc);
        if (dt == null) return "";
        SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String time = sdftime.format(dt);

        Date nw = new Date();
        Calendar caldt = Calendar.getInstance();
        Calendar calnw = Calendar.getInstance();
        caldt.setTime(dt);
        calnw.setTime(nw);

        int ddt = caldt.get(Calendar.DAY_OF_YEAR);
        int dnw = calnw.get(Calendar.DAY_OF_YEAR);

        // Days are compared by DAY_OF_YEAR only within one year, so a target of 1 January seen on
        // 31 December gets the MM-dd form, and past days get it too.
        if (caldt.get(Calendar.YEAR) == calnw.get(Calendar.YEAR)) {
            if (ddt == dnw) {
                return "今天 " + time;
            }

            if (ddt == (dnw + 1)) {
                return "明天 " + time;
            }

            if (ddt == (dnw + 2)) {
                return "后天 " + time;
            }
        }

        SimpleDateFormat sdfday = new SimpleDateFormat("MM-dd", Locale.CHINA);
        String day = sdfday.format(dt);

        return day + " " + time;
    }

    /**
     * Null or unparseable input gives false. Otherwise both the year and the day-of-year must
     * match the current date.
     */
    public static boolean isToday(String utc) {
        Date nw = new Date();
        Date dt = DateUtil.dateFromUTC(utc);
        if (dt == null) return false;
        Calendar caldt = Calendar.getInstance();
        Calendar calnw = Calendar.getInstance();
        caldt.setTime(dt);
        calnw.setTime(nw);

        int ddt = caldt.get(Calendar.DAY_OF_YEAR);
        int dnw = calnw.get(Calendar.DAY_OF_YEAR);

        return caldt.get(Calendar.YEAR) == calnw.get(Calendar.YEAR) && ddt == dnw;
    }

    public static int getCurHour() {
        Date nw = new Date();
        Calendar calnw = Calendar.getInstance();
        calnw.setTime(nw);
        int hour = calnw.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

    /**
     * Only the minute is zeroed, so the current seconds and milliseconds remain in the text.
     */
    public static String getCurDayHour() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.MINUTE, 0);
        return sdf.format(cal.getTime());
    }

    public static String getCurTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return sdf.format(cal.getTime());
    }

    public static String getPastTenMinsTime() {
        Date date = new Date();
        // Adds 10 × 60 × 1000 = 600000 ms, so the result is ten minutes ahead of now.
        Date afterTenMins = new Date(date.getTime() + 10 * 60 * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        Calendar cal = Calendar.getInstance();
        cal.setTime(afterTenMins);
        return sdf.format(cal.getTime());
    }

    /**
     * Formats d2 minus d1 as hours plus remaining minutes and drops leftover seconds. For example,
     * 3725 s gives hours 1 and mins 2, so "1小时2分钟". A negative span never passes hours > 0 and
     * yields negative minutes only.
     */
    public static String pastTime(Date d2, Date d1) {
        int seconds = (int) ((d2.getTime() - d1.getTime()) / 1000);
        int mins = seconds / 60;
        int hours = mins / 60;

        mins = mins % 60;

        if (hours > 0) {
            return String.valueOf(hours) + "小时" + mins + "分钟";
        } else {
            return String.valueOf(mins) + "分钟";
        }
    }

    /**
     * Compares yyyy-MM-dd renderings in the default time zone, so two instants match only when
     * they fall on the same calendar date there.
     */
    public static boolean isSameDay(Date d1, Date d2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String s1 = sdf.format(d1);
        String s2 = sdf.format(d2);
        return s1.equals(s2);
    }
}
