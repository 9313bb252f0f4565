/*
 * Tests the calendar initialisation endpoint. It fills uf_jcl_kq_rlxx with one row per day of a
 * year for a calendar in uf_jcl_kq_rlmc, with lunar date, weekday, festival or solar-term name and
 * day type. rows() seeds three calendars, for double rest, single rest and alternating big/small
 * weeks. init() asserts the exact success reply and days() reads chosen dates back as text. The
 * alternating-week test depends on calling order, because generating 2023 changes how 2024 starts.
 */
package com.engine.attendance.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.engine.common.util.DbTools;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.TestHost;

class EnterpriseCalendarApiTest {

    @BeforeAll
    static void rows() throws Exception {
        TestHost.start();
        // dxzsz 0-双休 1-大小周 2-单休；休息日 0-6 对应周一到周日；日历3 大小周，第一周为大周，按上一年结转
        TestHost.sql("delete from uf_jcl_kq_rlmc", "delete from uf_jcl_kq_rlxx",
                "insert into uf_jcl_kq_rlmc (id,szjg,dxzsz,dzxxr,xzxxr,dxzz,asynjx) values (1,7,'0','5,6','6','0','0'),(2,7,'2','5,6','6','0','0'),"
                        + "(3,7,'1','5,6','6','1','1')");
    }

    private static void init(String year, String calendarId) throws Exception {
        // The whole JSON reply is compared, so any change in the message, code or empty data
        // object fails the test.
        assertEquals("{\"msg\":\"success\",\"code\":\"200\",\"data\":{}}", TestHost.post("/attendance/workflow/enterprisecalendar/initCalendar",
                "year", year, "calendarId", calendarId).toJSONString());
    }

    private static String days(String calendarId, String dates) {
        // Each row reads "date lunar-date weekday name-or-'-' rqlx". calendarId is bound as a
        // parameter, while dates is spliced in as a quoted list.
        return DbTools.getSqlToList("select concat_ws(' ',rq,nlrq,xq,ifnull(mc,'-'),rqlx) r from uf_jcl_kq_rlxx where rlmc = ? and rq in ("
                + dates + ") order by rq", calendarId).toString().replace("{r=", "").replace("}", "");
    }

    @Test
    void oneRowADayWithLunarDateTermsFestivalsAndRestDays() throws Exception {
        // Calendar 1 is initialised twice. The count of 366 (2024 is a leap year) shows the second
        // run replaces the year instead of appending.
        init("2024", "1");
        init("2024", "1");
        init("2024", "2");
        assertEquals("[366 1 2024 7 80]", DbTools.getSqlToList("select concat_ws(' ',count(*),min(rlmc),min(nd),min(szjg),min(formmodeid)) r "
                + "from uf_jcl_kq_rlxx where rlmc = 1").toString().replace("{r=", "").replace("}", ""));
        String dates = "'2024-02-09','2024-02-10','2024-02-24','2024-04-04','2024-10-01','2024-10-05','2024-10-06'";
        // 除夕、春节、元宵(周六)、清明、国庆、周六、周日
        assertEquals("[2024-02-09 癸卯年腊月三十 4 除夕 0, 2024-02-10 甲辰年正月初一 5 春节 1, 2024-02-24 甲辰年正月十五 5 元宵节 2, "
                + "2024-04-04 甲辰年二月廿六 3 清明 1, 2024-10-01 甲辰年八月廿九 1 国庆节 1, 2024-10-05 甲辰年九月初三 5 - 2, "
                + "2024-10-06 甲辰年九月初四 6 - 2]", days("1", dates));
        // 单休：只休周日
        assertEquals("[2024-10-05 甲辰年九月初三 5 - 0, 2024-10-06 甲辰年九月初四 6 - 2]", days("2", "'2024-10-05','2024-10-06'"));
    }

    @Test
    void alternatingWeeksCarriedOverFromTheLastWeekOfTheYearBefore() throws Exception {
        String dates = "'2024-01-06','2024-01-07','2024-01-13','2024-01-14'";
        // 上一年没有日历：第一周为大周
        init("2024", "3");
        // 2024-01-01 is a Monday, so the first week ends 01-07. As a big week it rests on Saturday
        // 01-06. The next, small week works Saturday 01-13.
        assertEquals("[2024-01-06 癸卯年冬月廿五 5 小寒 2, 2024-01-07 癸卯年冬月廿六 6 - 2, 2024-01-13 癸卯年腊月初三 5 - 0, "
                + "2024-01-14 癸卯年腊月初四 6 - 2]", days("3", dates));
        // 2023 最后一整周(12-25~12-31)为大周，2024 第一周结转为小周
        init("2023", "3");
        assertEquals("[2023-12-23 5 0, 2023-12-24 6 2, 2023-12-30 5 2, 2023-12-31 6 2]", DbTools.getSqlToList("select concat_ws(' ',rq,xq,rqlx) r "
                + "from uf_jcl_kq_rlxx where rlmc = 3 and rq in ('2023-12-23','2023-12-24','2023-12-30','2023-12-31') order by rq")
                .toString().replace("{r=", "").replace("}", ""));
        init("2024", "3");
        assertEquals("[2024-01-06 癸卯年冬月廿五 5 小寒 0, 2024-01-07 癸卯年冬月廿六 6 - 2, 2024-01-13 癸卯年腊月初三 5 - 2, "
                + "2024-01-14 癸卯年腊月初四 6 - 2]", days("3", dates));
    }
}
