/*
 * Turns a Calendar's year, month and day into a lunar-library Solar date and reports that day's
 * solar term name.
 */
package com.engine.common.util;

import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * 二十四节气：公历日期当天的节气，计算交给 cn.6tail:lunar
 */
public class SolarTermsUtil {

    private final Solar solar;

    public SolarTermsUtil(Calendar calendar) {
        // One is added because Calendar months start at 0.
        solar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** 当天的节气名称，如 清明；当天不是节气时为空串 */
    public String getSolarTermsMsg() {
        return solar.getLunar().getJieQi();
    }
}
