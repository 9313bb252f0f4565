/*
 * Converts a Gregorian Calendar date to a lunar date once, in the constructor. The year, month,
 * day and text getters answer from that one conversion. monthDays looks up the length of a lunar
 * month without needing an instance.
 */
package com.engine.common.util;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * 农历：公历日期对应的农历年、月、日及其文字，计算交给 cn.6tail:lunar
 */
public class LunarCalendar {

    private final Lunar lunar;

    public LunarCalendar(Calendar calendar) {
        // Calendar.MONTH is zero-based, hence the +1: a Calendar set in February has MONTH 1 and
        // is passed as 2.
        lunar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)).getLunar();
    }

    public int getYear() {
        return lunar.getYear();
    }

    /** 农历月，闰月为负数（如闰四月为 -4） */
    public int getMonth() {
        return lunar.getMonth();
    }

    public int getDay() {
        return lunar.getDay();
    }

    /** 农历日期文字，如 甲辰年正月初一 */
    public String traditionLunarDay() {
        return lunar.getYearInGanZhi() + "年" + lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }

    /** 农历某年某月的天数（29 或 30） */
    public static int monthDays(int year, int month) {
        return LunarYear.fromYear(year).getMonth(month).getDayCount();
    }
}
