/*
 * Tests a job that turns rhythm-scheduling rules into per-day shift rows in uf_pbjg. rows() runs
 * once: it starts the host, seeds three shifts and a March 2026 calendar. clear() empties the rule
 * and result tables before each test, so only the shifts and calendar carry over. Each test stores
 * its rules with schedule(), then calls run() to start the job for a start date and a day count.
 * It reads back one person's or group's rows with results().
 */
package com.engine.attendance.component.persongroup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.engine.common.util.DbTools;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Ecology;
import host.TestHost;

/**
 * 规律排班计划任务：四种周期各写出其排班结果，节假日、公休日按日历处理
 */
class SchedulingJobTest {

    @BeforeAll
    static void rows() throws Exception {
        TestHost.start();
        StringBuilder calendar = new StringBuilder();
        // 2026年3月：周末为公休日(2)，3月5日为节假日(1)，其余为工作日(0)
        for (LocalDate d = LocalDate.of(2026, 3, 1); d.getMonthValue() == 3; d = d.plusDays(1)) {
            // The day-5 check comes first, so 5 March (a Thursday) is a holiday ("1") and not a
            // workday. getDayOfWeek values 6 and 7 (Saturday, Sunday) give "2"; 1 March 2026 is a
            // Sunday.
            String rqlx = d.getDayOfMonth() == 5 ? "1" : d.getDayOfWeek().getValue() > 5 ? "2" : "0";
            // The comma is skipped only before the first tuple. This yields one row per day, such
            // as (1,2026,'2026-03-01','2'), all for calendar 1 and year 2026.
            calendar.append(calendar.length() == 0 ? "" : ",").append("(1,2026,'").append(d).append("','").append(rqlx).append("')");
        }
        // Shift 3 is the only one with sfxx '1'. The tests use it as the personal shift for rest
        // days.
        TestHost.sql("delete from uf_jcl_kq_bcxx", "delete from uf_jcl_kq_rlxx",
                "insert into uf_jcl_kq_bcxx (id,mc,sfxx) values (1,'早班','0'),(2,'晚班','0'),(3,'休息班','1')",
                "insert into uf_jcl_kq_rlxx (rlmc,nd,rq,rqlx) values " + calendar);
    }

    @BeforeEach
    void clear() {
        // The shifts and calendar are kept across tests. Rules, their details, organizations and
        // results are removed so one test's rows never show up in another's results().
        TestHost.sql("delete from uf_pbjg", "delete from uf_jcl_kq_glpb", "delete from uf_jcl_kq_glpb_dt1", "delete from uf_jcl_syzz");
    }

    /** 规律排班及其明细、适用组织(建模模块40) */
    private static void schedule(String glpb, String detail, String organization) {
        // The caller passes each VALUES/column text verbatim. glpb tuples must follow the column
        // order id, zzqlx, qyrl, jjrcl, gxrcl, bdate, edate, pbfs, gbbc.
        TestHost.sql("insert into uf_jcl_kq_glpb (id,zzqlx,qyrl,jjrcl,gxrcl,bdate,edate,pbfs,gbbc) values " + glpb,
                "insert into uf_jcl_kq_glpb_dt1 " + detail,
                "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values " + organization);
    }

    private static void run(String executeDate, String day) throws Exception {
        // The job is started by its fully qualified class name, with parameters passed as
        // key=value strings.
        Ecology.job("com.engine.attendance.component.persongroup.job.scheduling.SchedulingJob", "executeDate=" + executeDate, "day=" + day);
    }

    /** 排班对象的结果：班次日期 班次 是否休息 */
    private static List<String> results(String column, int id) {
        // ifnull turns a missing shift into '-', so each row reads "date shift sfxx". column is
        // spliced into the SQL, so only the constant column names used here may be passed. Only
        // rows with pbtj='0' are compared.
        return DbTools.getSqlToList("select concat(bcrq,' ',ifnull(bcxx,'-'),' ',sfxx) s from uf_pbjg where pbtj='0' and " + column + "=? order by bcrq", id)
                .stream().map(e -> e.get("s").toString()).collect(Collectors.toList());
    }

    @Test
    void dayTacticCyclesFromStartDateUntilEndDate() throws Exception {
        // 3天一循环：第1-2天早班，第3天晚班；节假日休息，公休日排个性班次(休息班)
        schedule("(1,'0',1,'1','0','2026-03-01','2026-03-08','0',3)", "(mainid,ksts,jsts,bcmc) values (1,1,2,1),(1,3,3,2)",
                "(40,1,'0','101-张三'),(40,1,'2','20-销售部')");
        // Running the same window twice and still expecting one row per day shows that a rerun
        // replaces the earlier rows instead of adding to them.
        run("2026-03-03", "10");
        run("2026-03-03", "10");
        // The cycle counts from bdate 03-01, so 03-03 is day 3 (late shift) and 03-04 restarts at
        // day 1 (early). 03-05 is a holiday with jjrcl '1', giving rest and no shift. 03-07 is a
        // Saturday with gxrcl '0', giving personal shift 3 marked rest. The list ends at 03-07
        // although edate is 03-08 and day is 10.
        List<String> expected = Arrays.asList("2026-03-03 2 0", "2026-03-04 1 0", "2026-03-05 - 1", "2026-03-06 2 0", "2026-03-07 3 1");
        assertEquals(expected, results("pbdxry", 101));
        // The organization rows name person 101 (dxlx '0') and department 20 (dxlx '2'), and each
        // target gets the same rows.
        assertEquals(expected, results("pbdxbm", 20));
    }

    @Test
    void weekTacticFollowsWeekdaysAndRestsOnPublicRestDays() throws Exception {
        // 周一至周五早班，周六日晚班；节假日照常，公休日休息
        schedule("(2,'1',1,'2','1','2026-03-01','2026-12-31','0',null)", "(mainid,ksxq,jsxq,bcmc) values (2,'0','4',1),(2,'5','6',2)",
                "(40,2,'1','7-一组')");
        // Six days from Monday 03-02 run through Saturday 03-07. The holiday 03-05 keeps the
        // weekday early shift (jjrcl '2'). The public rest day 03-07 becomes rest with no shift
        // (gxrcl '1').
        run("2026-03-02", "6");
        assertEquals(Arrays.asList("2026-03-02 1 0", "2026-03-03 1 0", "2026-03-04 1 0", "2026-03-05 1 0", "2026-03-06 1 0", "2026-03-07 - 1"),
                results("pbdxryfz", 7));
    }

    @Test
    void monthTacticUsesCandidateTeamsAndOnlySchedulesInForce() throws Exception {
        // 候选班组：1-4日班组1，5日起班组2；节假日排个性班次(晚班)；4月起的规律排班不执行
        schedule("(3,'2',1,'0','2','2026-03-01','2026-12-31','1',2),(4,'2',1,'0','2','2026-04-01','2026-12-31','0',null)",
                "(mainid,ksr,jsr,hxbz,bcmc) values (3,1,4,1,1),(3,5,31,2,1),(4,1,31,null,1)", "(40,3,'3','2-分公司'),(40,4,'0','105-钱七')");
        // Rule 3 uses pbfs '1', so ordinary days carry no shift. Holiday 03-05 gets the personal
        // late shift 2 (jjrcl '0'). Rule 4 starts 04-01, so for person 105 it is not applied.
        run("2026-03-03", "4");
        assertEquals(Arrays.asList("2026-03-03 - 0", "2026-03-04 - 0", "2026-03-05 2 0", "2026-03-06 - 0"), results("pbdxfb", 2));
        // Rows flagged sfdkpp='1' carry the candidate team by day of month. 03-03 and 03-04 fall
        // in range 1–4, giving team 1; 03-05 and 03-06 give team 2.
        assertEquals(Arrays.asList("1", "1", "2", "2"), DbTools.getSqlToList("select hxbz from uf_pbjg where sfdkpp='1' order by bcrq")
                .stream().map(e -> e.get("hxbz")).collect(Collectors.toList()));
        assertEquals(Arrays.asList(), results("pbdxry", 105));
    }

    @Test
    void yearTacticMatchesDateRangesAndRestsOnHolidays() throws Exception {
        // Dates up to 03-03 match range 01-01–03-03 (early), and 03-04 matches the next range
        // (late). Holiday 03-05 rests under jjrcl '1'. The rows stop at 03-05, the day before
        // edate 03-06.
        schedule("(5,'3',1,'1','1','2026-01-01','2026-03-06','0',null)", "(mainid,ksrq,jsrq,bcmc) values (5,'01-01','03-03',1),(5,'03-04','12-31',2)",
                "(40,5,'0','104-赵六')");
        run("2026-03-02", "10");
        assertEquals(Arrays.asList("2026-03-02 1 0", "2026-03-03 1 0", "2026-03-04 2 0", "2026-03-05 - 1"), results("pbdxry", 104));
        // 跨年范围 11-01~02-28：2027年2月属于上一年开始的范围
        schedule("(6,'3',1,'1','1','2026-11-01','2027-02-27','0',null)", "(mainid,ksrq,jsrq,bcmc) values (6,'11-01','02-28',1),(6,'03-01','10-31',2)",
                "(40,6,'0','106-孙八')");
        // Only 2027-02-25 and 02-26 are put in the 2027 calendar. Deleting first keeps a rerun of
        // this test from inserting duplicates.
        TestHost.sql("delete from uf_jcl_kq_rlxx where nd=2027", "insert into uf_jcl_kq_rlxx (rlmc,nd,rq,rqlx) values (1,2027,'2027-02-25','0'),(1,2027,'2027-02-26','0')");
        run("2027-02-25", "3");
        assertEquals(Arrays.asList("2027-02-25 1 0", "2027-02-26 1 0"), results("pbdxry", 106));
    }

    @Test
    void weekAndYearTacticsSkipAYearWithNoCalendar() throws Exception {
        // 2028年末两天有日历，2029年没有
        TestHost.sql("insert into uf_jcl_kq_rlxx (rlmc,nd,rq,rqlx) values (1,2028,'2028-12-30','0'),(1,2028,'2028-12-31','0')");
        // Week rule 7 and year rule 8 both cover 2028–2029. The five days from 2028-12-30 reach
        // into 2029, which has no calendar rows, so only the two 2028 days are expected.
        schedule("(7,'1',1,'2','2','2028-01-01','2029-12-31','0',null),(8,'3',1,'2','2','2028-01-01','2029-12-31','0',null)",
                "(mainid,ksxq,jsxq,ksrq,jsrq,bcmc) values (7,'0','6',null,null,1),(8,null,null,'01-01','12-31',2)", "(40,7,'0','107-周九'),(40,8,'2','30-财务部')");
        run("2028-12-30", "5");
        assertEquals(Arrays.asList("2028-12-30 1 0", "2028-12-31 1 0"), results("pbdxry", 107));
        assertEquals(Arrays.asList("2028-12-30 2 0", "2028-12-31 2 0"), results("pbdxbm", 30));
    }

    @Test
    void aRuleWithNoCycleTypeLeavesTheNextRuleScheduled() throws Exception {
        // Rule 9 has a null zzqlx. The test only checks that rule 10's person 102 still gets both
        // days with early shift 1.
        schedule("(9,null,1,'2','2','2026-03-01','2026-12-31','0',null),(10,'0',1,'2','2','2026-03-01','2026-12-31','0',null)",
                "(mainid,ksts,jsts,bcmc) values (9,1,1,2),(10,1,1,1)", "(40,9,'0','101-张三'),(40,10,'0','102-李四')");
        run("2026-03-02", "2");
        assertEquals(Arrays.asList("2026-03-02 1 0", "2026-03-03 1 0"), results("pbdxry", 102));
    }
}
