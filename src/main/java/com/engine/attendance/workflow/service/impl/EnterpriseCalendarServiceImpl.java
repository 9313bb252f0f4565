/*
 * Generates one record per day of a given year for a named calendar and stores them. initCalendar
 * reads the calendar's header row for its organisation and weekly rest settings. It builds each
 * day with createDateInfo (solar date, lunar date, weekday, festival names and a day type from
 * getDayType), then marks weekly rest days. When that mode is set, it alternates between two
 * rest-day lists week by week, and checkFirstWeekRest decides which list the year starts with from
 * the previous year's stored last week. Existing rows for the calendar and year are deleted before
 * the new ones are batch-inserted, so a rerun replaces the year.
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.workflow.service.EnterpriseCalendarService;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.LunarCalendar;
import com.engine.common.util.SolarTermsUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import weaver.general.BaseBean;
import weaver.general.Util;

/**
 * Description:  初始化日历
 */
public class EnterpriseCalendarServiceImpl extends Service implements EnterpriseCalendarService {
    /**
     * BaseBean here only supplies writeLog for the delete and insert results.
     */
    BaseBean bs = new BaseBean();
    @Override
    public Map<String, Object> initCalendar(Map<String, Object> params) {
        String yearStr = Util.null2String(params.get("year"));
        String calendarId = Util.null2String(params.get("calendarId"));
        // A missing or non-numeric year makes parseInt throw before anything is deleted or
        // written.
        int year = Integer.parseInt(yearStr);
        String sql = "select * from uf_jcl_kq_rlmc where id = ?";
        Map<String, Object> data = DbTools.getSqlToMap(sql, calendarId);
        // 1.获取单据所属机构
        String org = Util.null2String(data.get("szjg"));
        // 2.获取单休周休设置
        String restDaySetting = Util.null2String(data.get("dxzsz"));
        // 3.获取单休周休对应周几
        String doubleRestDays = Util.null2String(data.get("dzxxr"));
        String singleRestDays = Util.null2String(data.get("xzxxr"));
        // 4.获取隔周大小周转换
        String restDayTransSetting = Util.null2String(data.get("dxzz"));
        // 5.获取跨年是否结转
        String transContinue = Util.null2String(data.get("asynjx"));

        // Only read when dxzsz is "1"; the other settings use a fixed rest-day list.
        boolean doubleRestSign = true;
        // 大小周轮换时，根据“是否结转”设置，按上一年最后一周推算本年第一周是大周周休还是小周周休
        if (restDaySetting.equals("1")) {
            // 大小周转换 ： 0-否   1-是
            doubleRestSign = restDayTransSetting.equals("1");
            // 是否跨年结转 ： 0-否   1-是
            if (transContinue.equals("1")) {
                // 判断上一年最后一周的休息天数，不足2天则按大周休处理，否则按小周休处理
                doubleRestSign = checkFirstWeekRest(year, calendarId, doubleRestSign);
            }
        }
        // 获取单据id与formmodeid对应关系
        Map<String, String> formModeIdMap = Utils.getFormmodeIdMap();
        String formModeId = formModeIdMap.get("uf_jcl_kq_rlxx");

        Calendar calendar = Calendar.getInstance();
        List<Map<String, Object>> dateInfoList = new ArrayList<>();
        for (int i = 1; i <= 12; i++){
            //先设置为当前月，本月第一天
            calendar.set(year, i-1, 1);
            // Yields 28 to 31, so a leap year gets a 29 February row and 366 rows in all.
            int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int day = 0; day < daysInMonth; day++) {
                Map<String, Object> dateInfo = new HashMap<>();
                dateInfo = createDateInfo(calendar);
                dateInfo.put("formmodeid", formModeId);
                dateInfo.put("modeuuid", UUID.randomUUID().toString());
                dateInfo.put("modedatacreater", "1");
                dateInfo.put("modedatacreatertype", "0");
                dateInfo.put("modedatacreatedate", DateUtil.getCurrentTime().split(" ")[0]);
                dateInfo.put("modedatacreatetime", DateUtil.getCurrentTime().split(" ")[1]);
                dateInfo.put("rlmc", calendarId);
                dateInfo.put("nd", yearStr);
                dateInfo.put("szjg", org);
                // 多休一天和单休一天（周休星期）
                if ("0".equals(restDaySetting) && doubleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))) {
                    dateInfo.put("rqlx", "2"); // 2-周休
                } else if ("2".equals(restDaySetting) && singleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))) {
                    dateInfo.put("rqlx", "2"); // 2-周休
                } else if ("1".equals(restDaySetting)) {
                    // 周一到周日循环
                    if (doubleRestSign && doubleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))) {
                        // In alternating mode, doubleRestSign picks dzxxr for this week and xzxxr
                        // for the other.
                        dateInfo.put("rqlx", "2");
                    } else if (!doubleRestSign && singleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))) {
                        dateInfo.put("rqlx", "2");
                    }
                    // 周日时，大小周转换
                    if("6".equals(dateInfo.get("xq"))){
                        // Flipping after Sunday (xq "6") makes the next Monday start the other
                        // kind of week, and a partial first week of the year counts as a whole
                        // one. Example: starting true, with dzxxr holding 5 and 6 and xzxxr
                        // holding 6, one week rests Saturday and Sunday and the next only Sunday.
                        doubleRestSign = !doubleRestSign;
                    }
                }
                dateInfoList.add(dateInfo);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // Clears this calendar's rows for the year first, so regenerating does not leave two
        // records per day.
        String delSql = "delete from uf_jcl_kq_rlxx where rlmc = " + Util.getIntValue(calendarId) + " and nd = " + yearStr;
        boolean delSign = DbTools.update(delSql);
        bs.writeLog("delSign : " + delSign + ", delSql : " + delSql);
        String tableName = "uf_jcl_kq_rlxx";
        // The loop above always adds every day of the year, so the insert runs on each call; the
        // empty map returned below carries no outcome.
        if(dateInfoList.size()>0){
            bs.writeLog("入库开始---");
            boolean insertSign = CommonUtil.insertBatch(dateInfoList, tableName);
            bs.writeLog("insertSign : " + insertSign);
        }
        return new HashMap<>();
    }

    /**
     * Returns whether the year starts with a dzxxr week. It reads the previous year's stored rows
     * for the last full Monday-to-Sunday week before the week holding 1 January and counts the
     * rows typed "2". Fewer than two rest days gives true and two or more gives false; with no
     * stored rows (first import), the caller's value is kept.
     */
    private boolean checkFirstWeekRest(int year, String calendarId, boolean doubleRestSign) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, 0, 1);
        // 本年第一天是星期几
        String firstDayWeek = getWeek(calendar);
        // 上一年，即年份再-1
        int lastYear = year - 1;
        // 0-6对应周一到周日
        int firstIndex = Integer.parseInt(firstDayWeek);
        List<String> lastWeekDays = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            // 上一年的最后一周需要对应的日期
            lastWeekDays.add(lastYear + "-12-" + (31 - firstIndex));
            firstIndex = firstIndex + 1;
        }
        String sql = "select * from uf_jcl_kq_rlxx where rlmc = ? and nd =" + lastYear + " and rq in ('" + String.join("','", lastWeekDays) + "')";
        List<Map<String, Object>> data = DbTools.getSqlToList(sql, calendarId);
        // 统计休息天数,2天或以上，则下一年第一个周会轮换成小周周休；否则，均按该年份第一周开始的大周周休为准
        int restDayNum = 0;
        // 判断是不是第一次导入
        if (data.size() > 0) {
            for (Map<String, Object> map : data) {
                if (Util.null2String(map.get("rqlx")).equals("2")) {
                    restDayNum = restDayNum+1;
                }
            }
            // Example: Saturday and Sunday both stored as "2" give a count of 2, so false, and the
            // new year starts with an xzxxr week.
            return restDayNum < 2;
        } else {
            return doubleRestSign;
        }
    }

    /**
     * Builds only the fields that depend on the date; initCalendar adds the record metadata and
     * may overwrite rqlx afterwards.
     */
    private Map<String, Object> createDateInfo(Calendar calendar) {
        Map<String, Object> dateInfo = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String solarDate = sdf.format(calendar.getTime());
        // 农历
        LunarCalendar lunarCalendar = new LunarCalendar(calendar);
        String lunarDate = lunarCalendar.traditionLunarDay();
        // 星期（0-6对应周一到周日）
        String weekIndex = getWeek(calendar);
        // 节气、节假日、纪念日（传统节假日）
        String specialDay = "";
        // 节气
        SolarTermsUtil solarTermsUtil = new SolarTermsUtil(calendar);
        String termInfo = solarTermsUtil.getSolarTermsMsg();
        // Solar term text has its spaces removed and comes first in mc, with any festival names
        // appended directly after it.
        if (!termInfo.equals("")) {
            specialDay = termInfo.replace(" ", "");
        }
        // 节假日、纪念日
        String holidayInfo = getHolidayInfo(calendar, lunarCalendar);
        if (!holidayInfo.equals("")) {
            specialDay = specialDay + holidayInfo;
        }
        // 日期类型，0-工作日 1-节假日
        String dayType = getDayType(weekIndex, specialDay);
        dateInfo.put("rq", solarDate);
        dateInfo.put("nlrq", lunarDate);
        dateInfo.put("xq", weekIndex);
        // A day with no term or festival stores null for mc rather than an empty string.
        dateInfo.put("mc", specialDay.equals("") ? null : specialDay);
        dateInfo.put("rqlx", dayType);
        return dateInfo;
    }

    /**
     * Returns "1" when specialDay contains any listed name and "0" otherwise, so festivals such as
     * 情人节 or 重阳节 stay workdays. Because the test is a substring match, a combined name such as
     * 国庆节中秋节 still matches.
     */
    private String getDayType(String weekIndex, String specialDay) {
        String dayType = "0";
        // 传统节假，休假日
        List<String> realHolidayList = new ArrayList<>();
        realHolidayList.add("春节");
        realHolidayList.add("元旦节");
        realHolidayList.add("劳动节");
        realHolidayList.add("国庆节");
        realHolidayList.add("端午节");
        realHolidayList.add("中秋节");
        // 节气，休假日
        realHolidayList.add("清明");
        for (String holiday : realHolidayList) {
            if (specialDay.contains(holiday)) {
                // 1-真实假期
                dayType = "1";
                break;
            }
        }
        return dayType;
    }

    /**
     * Appends every matching name with no separator, solar dates first and then lunar ones; for
     * example, a day that is both 1 October and lunar 8/15 yields 国庆节中秋节.
     */
    private String getHolidayInfo(Calendar calendar, LunarCalendar lunarCalendar) {
        String holidayInfo = "";
        // 计算当天时间是当年的第几月第几日
        // 月份需要加1  当前时间月份与实际月份相差一个月
        int solarMonth = calendar.get(Calendar.MONTH) + 1;
        int solarDay = calendar.get(Calendar.DAY_OF_MONTH);

        // 判断公历节日，计算出公历 月-日
        if (solarMonth == 1 && solarDay == 1) holidayInfo = holidayInfo + "元旦节";
        if (solarMonth == 2 && solarDay == 14) holidayInfo = holidayInfo + "情人节";
        if (solarMonth == 3 && solarDay == 8) holidayInfo = holidayInfo + "妇女节";
        if (solarMonth == 3 && solarDay == 12) holidayInfo = holidayInfo + "植树节";
        if (solarMonth == 4 && solarDay == 1) holidayInfo = holidayInfo + "愚人节";
        if (solarMonth == 5 && solarDay == 1) holidayInfo = holidayInfo + "劳动节";
        if (solarMonth == 5 && solarDay == 4) holidayInfo = holidayInfo + "中国青年节";
        if (solarMonth == 6 && solarDay == 1) holidayInfo = holidayInfo + "儿童节";
        if (solarMonth == 7 && solarDay == 1) holidayInfo = holidayInfo + "建党节";
        if (solarMonth == 8 && solarDay == 1) holidayInfo = holidayInfo + "建军节";
        if (solarMonth == 9 && solarDay == 10) holidayInfo = holidayInfo + "教师节";
        if (solarMonth == 10 && solarDay == 1) holidayInfo = holidayInfo + "国庆节";

        // 判断农历节假日，根据农历月、农历日判断传统节假日
        int lunarMonth = lunarCalendar.getMonth();
        int lunarDay = lunarCalendar.getDay();
        if (lunarMonth == 1 && lunarDay == 1) holidayInfo = holidayInfo + "春节";
        if (lunarMonth == 1 && lunarDay == 15) holidayInfo = holidayInfo + "元宵节"; // 正月十五
        if (lunarMonth == 5 && lunarDay == 5) holidayInfo = holidayInfo + "端午节"; // 五月初五
        if (lunarMonth == 7 && lunarDay == 7) holidayInfo = holidayInfo + "七夕节"; // 七月初七
        if (lunarMonth == 8 && lunarDay == 15) holidayInfo = holidayInfo + "中秋节"; // 八月十五
        if (lunarMonth == 9 && lunarDay == 9) holidayInfo = holidayInfo + "重阳节"; // 九月初九
        // 除夕
        if (lunarMonth == 12) {
            // 除夕 is the last day of lunar month 12, whose length is looked up for that lunar year
            // rather than assumed.
            int monthDays = LunarCalendar.monthDays(lunarCalendar.getYear(), lunarMonth);
            if(monthDays==lunarDay){
                holidayInfo = holidayInfo + "除夕";
            }
        }
        return holidayInfo;
    }

    /**
     * 获取星期, 0-6对应周一到周日
     *
     * @param cal
     * @return
     */
    public static String getWeek(Calendar cal) {
        // DAY_OF_WEEK 周日为1、周一为2，减2后周一为0
        int weekIndex = cal.get(Calendar.DAY_OF_WEEK) - 2;
        // 周日转换为6
        if (weekIndex < 0) {
            weekIndex = 6;
        }
        return String.valueOf(weekIndex);
    }
}
