/*
 * Parses date and date-time strings into LocalDateTime through getTime, then does day, minute,
 * month and year arithmetic and returns strings. The day and minute shifts pass the input to
 * format, so a date stays a date and a minute-precision time stays minute-precision. The
 * between-methods work on LocalDate or LocalDateTime and cast the ChronoUnit count to int. getTime
 * throws on any part that is not a number, and so do the methods built on it.
 */
package com.engine.common.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：日期 yyyy-MM-dd，时间 yyyy-MM-dd HH:mm(:ss)
 */
public class DateUtil {

    public static final String yyyy = "yyyy";
    public static final String yyyyMM = "yyyy-MM";
    public static final String yyyyMMdd = "yyyy-MM-dd";
    public static final String yyyyMMddHHmm = "yyyy-MM-dd HH:mm";
    private static final String yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";

    /**
     * 解析日期或时间，年月(yyyy-MM)取当月1日，缺少时分时取0点
     */
    public static LocalDateTime getTime(String time) {
        // Splitting on runs of spaces after trim lets several spaces separate the date and the
        // time. A missing day becomes 1 and a missing minute or second becomes 0. A fractional
        // second such as "15.0" is cut at the dot.
        String[] parts = time.trim().split(" +");
        String[] date = parts[0].split("-");
        String[] hms = parts.length > 1 ? parts[1].split(":") : new String[]{"0"};
        // Parts need no zero padding: a time part of "8:5" parses as 08:05.
        return LocalDateTime.of(Integer.parseInt(date[0]), Integer.parseInt(date[1]),
                date.length > 2 ? Integer.parseInt(date[2]) : 1,
                Integer.parseInt(hms[0]), hms.length > 1 ? Integer.parseInt(hms[1]) : 0,
                hms.length > 2 ? Integer.parseInt(hms[2].split("\\.")[0]) : 0);
    }

    /** 按输入的格式（日期、到分钟或到秒的时间）输出 */
    private static String format(LocalDateTime time, String like) {
        String trimmed = like.trim();
        // A reference without a space gives a plain date. A reference with a space gives seconds
        // when it has two colons and minutes otherwise, e.g. "... 08:30" → HH:mm, "... 08:30:00" →
        // HH:mm:ss.
        if (!trimmed.contains(" ")) {
            return time.toLocalDate().toString();
        }
        return time.format(DateTimeFormatter.ofPattern(trimmed.split(":").length > 2 ? yyyyMMddHHmmss : yyyyMMddHHmm));
    }

    public static String getCurrentDate() {
        return LocalDate.now().toString();
    }

    public static String getCurrentTime() {
        return getCurrentTime(yyyyMMddHHmmss);
    }

    public static String getCurrentTime(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    /** 当前日期往前 day 天 */
    public static String getCurrentDateMinusDay(int day) {
        return LocalDate.now().minusDays(day).toString();
    }

    /** 往后 day 天 */
    public static String afterDay(String date, long day) {
        // A bare date returns a bare date; a date-time keeps its time in the input's precision.
        return format(getTime(date).plusDays(day), date);
    }

    /** 往前 day 天 */
    public static String beforeDay(String date, long day) {
        return format(getTime(date).minusDays(day), date);
    }

    /** 往后 minutes 分钟 */
    public static String afterMinutes(String time, long minutes) {
        // A bare date is treated as midnight and returned at minute precision, so adding 90
        // minutes gives that date at 01:30.
        return format(getTime(time).plusMinutes(minutes), time.trim().contains(" ") ? time : time + " 00:00");
    }

    /** 往前 minutes 分钟 */
    public static String beforeMinutes(String time, long minutes) {
        // Negating the minutes reuses afterMinutes and its formatting.
        return afterMinutes(time, -minutes);
    }

    /** 往前 month 个月的日期 */
    public static String beforeMonth(String date, int month) {
        // Always returns a bare date. java.time clamps the day when it does not exist, e.g. the
        // 31st of a month minus one month lands on the 30th of a 30-day month.
        return getTime(date).minusMonths(month).toLocalDate().toString();
    }

    public static String beforeYear(String date, int year, String pattern) {
        return getTime(date).minusYears(year).format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String nextMonth(String date, int month, String pattern) {
        return getTime(date).plusMonths(month).format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String nextYear(String date, int year, String pattern) {
        return getTime(date).plusYears(year).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** 上个月 yyyy-MM */
    public static String lastMonth(String date) {
        return lastMonth(date, yyyyMM);
    }

    public static String lastMonth(String date, String pattern) {
        return getTime(date).minusMonths(1).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** 从 start 到 end 的天数 */
    public static int getBetweenDays(String start, String end) {
        // Times of day are dropped before counting, and an end before the start gives a negative
        // count.
        return (int) ChronoUnit.DAYS.between(getTime(start).toLocalDate(), getTime(end).toLocalDate());
    }

    /** 从 start 到 end 的分钟数 */
    public static int getBetweenMinutes(String start, String end) {
        // Partial minutes are truncated.
        return (int) ChronoUnit.MINUTES.between(getTime(start), getTime(end));
    }

    /** 按 pattern 的精度计算从 start 到 end 的分钟数 */
    public static int getBetweenMinutes(String start, String end, String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
        // Both ends are formatted with pattern and reparsed first, so "yyyy-MM-dd HH" floors each
        // end to its hour and "yyyy-MM-dd" counts whole days in minutes.
        return getBetweenMinutes(getTime(start).format(formatter), getTime(end).format(formatter));
    }

    /** 从 start 到 end 的整月数 */
    public static int getBetweenMonths(String start, String end) {
        // ChronoUnit counts only complete months, and complete years below, between the two dates.
        return (int) ChronoUnit.MONTHS.between(getTime(start).toLocalDate(), getTime(end).toLocalDate());
    }

    /** 从 start 到 end 的整年数 */
    public static int getBetweenYears(String start, String end) {
        return (int) ChronoUnit.YEARS.between(getTime(start).toLocalDate(), getTime(end).toLocalDate());
    }

    /** 日期所在时段中 field（Calendar 字段，如 5-当月的日）的最大值 */
    public static int getDays(String date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Date.from(getTime(date).atZone(java.time.ZoneId.systemDefault()).toInstant()));
        // With field 5 (Calendar.DAY_OF_MONTH) this is the number of days in the date's month, 28
        // to 31.
        return calendar.getActualMaximum(field);
    }

    /** 补足两位，如 8 -> 08 */
    public static String getTimeStr(int value) {
        // Values with three or more digits are not truncated.
        return String.format("%02d", value);
    }
}
