/*
 * Seeds one employee per attendance scenario, runs the attendance analysis job once, and then
 * checks what the job stored. runJobOnce clears every table involved. It then inserts shifts,
 * schedules, calendars, items, plans, clock-ins, leave, trips and overtime for yesterday and the
 * day before, and triggers the job by class name. Each test reads rows back, either through
 * result, which flattens a row of uf_jcl_kq_cqjg into a space-separated string, or through direct
 * queries on the overtime and allowance tables. No test writes to the database, so every test
 * inspects the output of the same single job run.
 */
package com.engine.attendance.attendanceanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.engine.common.util.DbTools;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Ecology;
import host.TestHost;

/**
 * 考勤分析计划任务：分析今天之前两天的打卡，每种情形一个人员，按出勤结果、加班结果和津贴记录断言
 */
class AttendanceAnalysisJobTest {

    /** 昨天(分析日)与前天 */
    private static final String Y = LocalDate.now().minusDays(1).toString();
    /**
     * LocalDate.toString yields yyyy-MM-dd, which matches the date literals in the seed SQL and
     * the rq and bcrq comparisons in the tests. substring(0, 4) on these strings therefore gives
     * the year for the nd column.
     */
    private static final String Y2 = LocalDate.now().minusDays(2).toString();

    /**
     * Runs once for the whole class, so all tests share one job run instead of analysing again per
     * test.
     */
    @BeforeAll
    static void runJobOnce() throws Exception {
        TestHost.start();
        // Clears the job's input tables and its output tables (cqjg, jbjg, cqjt), so rows left by
        // other tests on the same host cannot add results. This is why exact counts such as a
        // single overtime row for 108 can be asserted.
        TestHost.sql("delete from hrmresource", "delete from hrmschedulesign", "delete from uf_jcl_kq_bdkjl",
                "delete from uf_pbjg", "delete from uf_jcl_kq_glpb", "delete from uf_jcl_kq_bcxx", "delete from uf_jcl_kq_bcxx_dt1", "delete from uf_jcl_kq_rlmc",
                "delete from uf_jcl_kq_rlxx", "delete from uf_jcl_kq_kqxm", "delete from uf_jcl_kq_kqfa", "delete from uf_jcl_kq_kqfa_dt1",
                "delete from uf_jcl_syzz", "delete from uf_jcl_kq_zhgs", "delete from uf_jcl_kq_qjjl", "delete from uf_jcl_kq_qjjl_dt1",
                "delete from uf_jcl_kq_ccjl", "delete from uf_jcl_kq_ccjl_dt1", "delete from uf_jcl_kq_jbjh", "delete from uf_jcl_kq_jbjh_dt1",
                "delete from uf_jcl_kq_cqjg", "delete from uf_jcl_kq_jbjg", "delete from uf_jcl_kq_cqjt");
        // The statements run in order. The schedule select gives shift 1 on Y to every person from
        // 101 to 123 except the six with their own rows (111, 113, 116, 118, 119, 122). Only 111
        // is scheduled on Y2, which is why 101 and 102 show no shift on that day.
        TestHost.sql("insert into hrmresource (id,lastname,departmentid,subcompanyid1,status,jobtitle) values (101,'正常',1,1,1,1),"
                        + "(102,'迟到',1,1,1,1),(103,'早退',1,1,1,1),(104,'漏打卡',1,1,1,1),(105,'旷工',1,1,1,1),(106,'请假',1,1,1,1),"
                        + "(107,'出差',1,1,1,1),(108,'加班',1,1,1,1),(109,'补卡',1,1,1,1),(110,'半天假',1,1,1,1),(111,'夜班',1,1,1,1),(112,'早加班',1,1,1,1),(113,'休息日加班',1,1,1,1),"
                        + "(114,'昨日津贴',1,1,1,1),(115,'外出抵迟到',1,1,1,1),(116,'单段班早加班',1,1,1,1),(117,'连续请假出差',1,1,1,1),(118,'弹性班',1,1,1,1),(119,'外勤班',1,1,1,1),"
                        + "(120,'周加班上限',1,1,1,1),(121,'月加班上限',1,1,1,1),(122,'日加班上限',1,1,1,1),(123,'外出早走',1,1,1,1)",
                // 白班 09:00-18:00，午休 12:00-13:00，上班、下班打卡；夜班 22:00-次日06:00，次日 02:00-03:00 休息
                "insert into uf_jcl_kq_bcxx (id,mc,bcsdxx,sfxx,edsc) values (1,'白班','09:00-12:00|13:00-18:00','0',8),(3,'夜班','22:00-02:00|03:00-06:00','0',7)",
                "insert into uf_jcl_kq_bcxx_dt1 (mainid,bdlx,kssj,jssj,gsrq,ksdk,jsdk,tqdkfzs,thdkfzs) values (1,'0','09:00','12:00','1','1','0',120,60),"
                        + "(1,'1','12:00','13:00','1','0','0',null,null),(1,'0','13:00','18:00','1','0','1',60,60),(3,'0','22:00','02:00','1','1','0',60,60),"
                        + "(3,'1','02:00','03:00','2','0','0',null,null),(3,'0','03:00','06:00','2','0','1',60,60)",
                // 全天班 09:00-18:00 一段；弹性班(30分钟，15分钟单位)只要下班卡、未设延后分钟；外勤班 13:00 起为外出时段，前后打卡、未设提前/延后分钟；加班班前后各有2小时早到、延长加班
                "insert into uf_jcl_kq_bcxx (id,mc,bcsdxx,sfxx,edsc,sfdx,zddxfz,dxhs) values (2,'全天班','09:00-18:00','0',9,null,null,null),(4,'弹性班','09:00-18:00','0',9,'1',30,15),"
                        + "(5,'外勤班','09:00-12:00|13:00-18:00','0',8,null,null,null),(6,'加班班','07:00-09:00|09:00-18:00|18:00-20:00','0',9,null,null,null)",
                "insert into uf_jcl_kq_bcxx_dt1 (mainid,bdlx,kssj,jssj,gsrq,ksdk,jsdk,tqdkfzs,thdkfzs,edxss) values (2,'0','09:00','18:00','1','1','1',60,60,null),(4,'0','09:00','18:00','1','0','1',60,null,null),"
                        + "(5,'0','09:00','12:00','1','1','0',60,60,null),(5,'9','13:00','18:00','1','1','1',null,null,null),"
                        + "(6,'3','07:00','09:00','1','0','0',60,60,2),(6,'0','09:00','18:00','1','1','1',60,60,null),(6,'2','18:00','20:00','1','0','0',60,60,2)",
                "insert into uf_pbjg (dxlx,pbdxry,pbtj,bcrq,rqlx,sfxx,bcxx) select '0',id,'0','" + Y + "','0','0',1 from hrmresource where id between 101 and 123 and id not in (111,113,116,118,119,122)",
                "insert into uf_pbjg (dxlx,pbdxry,pbtj,bcrq,rqlx,sfxx,bcxx) values ('0',116,'0','" + Y + "','0','0',2),('0',118,'0','" + Y + "','0','0',4),('0',119,'0','" + Y + "','0','0',5),('0',122,'0','" + Y + "','0','0',6)",
                "insert into uf_pbjg (dxlx,pbdxry,pbtj,bcrq,rqlx,sfxx,bcxx) values ('0',111,'0','" + Y2 + "','0','0',3)",
                "insert into uf_pbjg (dxlx,pbdxry,pbtj,bcrq,rqlx,sfxx,bcxx,pbgl) values ('0',113,'0','" + Y + "','2','1',null,1)",
                "insert into uf_jcl_kq_rlmc (id,mrrl) values (1,'1')",
                // 113 的排班来自规律排班1，其日历2中昨天为公休日
                "insert into uf_jcl_kq_glpb (id,qyrl) values (1,2)",
                "insert into uf_jcl_kq_rlxx (rlmc,nd,rq,rqlx) values (1," + Y2.substring(0, 4) + ",'" + Y2 + "','0'),(1," + Y.substring(0, 4) + ",'" + Y + "','0'),(2," + Y.substring(0, 4) + ",'" + Y + "','2')",
                // 系统项目 7-漏打卡 8-未匹配到缺勤；迟到/早退按分钟、超出起步(0)按15分钟步长扣除，60分钟以上为旷工(小时，0.5，未设最大时长)
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx,zysd,hsdw,hsl,zxhsl,zdhsl,kczgsc,qbkcsc,cckcbc) values (7,'漏打卡','1','8','0','3',1,null,null,null,null,null),"
                        + "(8,'未匹配到缺勤','1','8','0','2',1,null,null,null,null,null),(10,'迟到','1','3','1','2',1,0,60,'1',0,15),"
                        + "(11,'早退','1','4','1','2',1,0,60,'1',0,15),(12,'旷工','1','5','1','1',0.5,60,null,'1',0,30),"
                        + "(13,'事假','1','0','1','1',0.5,null,null,null,null,null),(14,'出差','1','1','1','1',0.5,null,null,null,null,null)",
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx,zysd,hsdw,hsl,ksjbbxydk,jsjbbxydk,tqdkyxfzs,thdkyxfzs) values (15,'计划加班','1','2','4','1',0.5,'0','1',60,60)",
                // 津贴：白班，含班内工作时长，60分钟起算，每60分钟叠加，按小时
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx,hsdw,hsl,sydbc,ljbcngzsj,jtqsfzs,zdhsfzs,cchsfzs) values (16,'夜餐津贴','0','7','1',1,'1','1',60,600,60)",
                // 前一天的加班津贴按倍数抵扣迟到；外出按时长合并抵扣；加班项目分别限周、月3小时，班次的早到、延长加班限日3小时
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx,hsdw,hsl,csjthdclfs,tcscws) values (17,'加班津贴','0','7','1',1,'2',1)",
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx,zysd,hsdw,hsl,tybcndbjlhbjs,fgsbxydk,tqlghlfzs) values (18,'外出','1','1','1','1',0.5,'1',null,null),(22,'外出打卡','1','1','1','1',0.5,null,'1',10)",
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx,zysd,hsdw,hsl,ksjbbxydk,jsjbbxydk,tqdkyxfzs,thdkyxfzs,ccclfs,zzdjbxss,yzdjbxss,rzdjbxss,bddrqlx) values "
                        + "(19,'周限加班','0','2','4','1',0.5,'0','1',60,60,'2',3,null,null,null),(20,'月限加班','0','2','4','1',0.5,'0','1',60,60,'2',null,3,null,null),"
                        + "(21,'日限加班','1','2','2,3','1',0.5,'0','0',60,60,'2',null,null,3,'0')",
                "insert into uf_jcl_kq_cqjt (yg,rq,bc,jtlx,sc,zt) values (114,'" + Y2 + "',1,17,1,'1')",
                // 102 前一天已有出勤结果
                "insert into uf_jcl_kq_cqjg (ygid,rq,cqzt,cqsc,xm1,sc1) values (102,'" + Y2 + "','0',8,13,8)",
                "insert into uf_jcl_kq_kqfa (id,mc,zt) values (1,'方案','0')", "insert into uf_jcl_kq_kqfa_dt1 (mainid,kqxm) values (1,16)",
                "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values (3,1,'0','101-正常')",
                "insert into hrmschedulesign (userid,signdate,signtime,isincom) values " + signs(101, "08:55", "18:05") + "," + signs(102, "09:20", "18:05")
                        + "," + signs(103, "08:55", "17:30") + "," + signs(104, "08:55") + "," + signs(105, "11:00", "18:05") + ","
                        + signs(108, "08:55", "18:01", "20:05") + "," + signs(109, "08:55") + "," + signs(110, "12:55", "18:05") + "," + signs(112, "08:31", "08:58", "18:05") + "," + signs(113, "08:50", "12:25")
                        + "," + signs(114, "08:55", "18:05") + "," + signs(115, "09:30", "18:05") + "," + signs(116, "08:31", "08:58", "18:05") + "," + signs(117, "08:55", "18:05")
                        + "," + signs(118, "17:45") + "," + signs(119, "08:55", "13:02", "18:05") + "," + signs(120, "08:55", "18:05", "20:05") + "," + signs(121, "08:55", "18:05", "20:05") + "," + signs(122, "08:55", "18:05") + "," + signs(123, "08:55", "13:30")
                        + ",(111,'" + Y2 + "','22:10:00','1'),(111,'" + Y + "','06:05:00','1')",
                "insert into uf_jcl_kq_bdkjl (bdkry,dkrq,dksj) values (109,'" + Y + "','18:00')",
                "insert into uf_jcl_kq_qjjl (id,qjry,jqlx,ksrq,jsrq) values (1,106,13,'" + Y + "','" + Y + "'),(2,110,13,'" + Y + "','" + Y + "'),(3,117,13,'" + Y + "','" + Y + "'),(4,118,13,'" + Y + "','" + Y + "')",
                "insert into uf_jcl_kq_qjjl_dt1 (mainid,ksrq,kssj,jsrq,jssj,qjsc,qtj) values (1,'" + Y + "',null,'" + Y + "',null,8,'1'),"
                        + "(2,'" + Y + "','09:00','" + Y + "','12:00',3,'0'),(3,'" + Y + "','09:00','" + Y + "','10:00',1,'0'),(3,'" + Y + "','10:00','" + Y + "','11:00',1,'0'),"
                        + "(4,'" + Y + "','09:00','" + Y + "','10:00',1,'0')",
                "insert into uf_jcl_kq_ccjl (id,cclx) values (1,14),(2,18),(3,14),(4,22)",
                "insert into uf_jcl_kq_ccjl_dt1 (mainid,ccr,ksrq,jsrq,ccsc,qtcc,kssj,jssj) values (1,107,'" + Y + "','" + Y + "',8,'1',null,null),(2,115,'" + Y + "','" + Y + "',0.5,'0',null,null),"
                        + "(3,117,'" + Y + "','" + Y + "',2,'0','10:00','12:00'),(4,123,'" + Y + "','" + Y + "',4,'0','14:00','18:00')",
                "insert into uf_jcl_kq_jbjh (id,jblx) values (1,15),(2,15),(3,19),(4,20)",
                "insert into uf_jcl_kq_jbjh_dt1 (mainid,jbry,ksrq,kssj,jsrq,jssj,jbsc) values (1,108,'" + Y + "','18:00','" + Y + "','20:00',2),"
                        + "(1,112,'" + Y + "','07:00','" + Y + "','08:30',1.5),(2,113,'" + Y + "','09:00','" + Y + "','12:00',3),(1,116,'" + Y + "','07:00','" + Y + "','08:30',1.5),"
                        + "(3,120,'" + Y + "','18:00','" + Y + "','20:00',2),(4,121,'" + Y + "','18:00','" + Y + "','20:00',2)",
                // 120、121 当天已有其它来源的加班结果；122 当天已分析过一次
                "insert into uf_jcl_kq_jbjg (jbry,jblx,sjksrq,sjkssj,sjjsrq,sjjssj,sjjbsc,jbjgly,lyid) values (120,19,'" + Y + "','06:00','" + Y + "','08:00',2,'0',null),"
                        + "(121,20,'" + Y + "','06:00','" + Y + "','08:00',4,'0',null),(122,21,'" + Y + "','07:00','" + Y + "','09:00',2,'4','1000'),(122,21,'" + Y + "','18:00','" + Y + "','20:00',1,'4','1000')",
                "insert into uf_jcl_kq_cqjg (id,ygid,rq,bc,cqzt,cqsc,xm1,sc1,xm2,sc2) values (1000,122,'" + Y + "',6,'0',9,21,2,21,1)");
        // Runs after every insert because the job reads all of the seeded rows. The class comment
        // says it analyses the two days before today, which are Y2 and Y.
        Ecology.job("com.engine.attendance.attendanceanalysis.job.AttendanceAnalysisJob");
    }

    /**
     * Produces one values tuple per time, all dated Y with isincom '1' and seconds appended. For
     * example, signs(101, "08:55", "18:05") gives
     * (101,'Y','08:55:00','1'),(101,'Y','18:05:00','1'). Night-shift clock-ins on other dates are
     * written inline instead.
     */
    private static String signs(int userId, String... times) {
        return Arrays.stream(times).map(t -> "(" + userId + ",'" + Y + "','" + t + ":00','1')").collect(Collectors.joining(","));
    }

    /** 出勤结果：班次 出勤时长 出勤状态 项目1 时长1 项目2 签到1 签退1 签退2(日期略去) */
    private static String result(int userId, String date) {
        // The nullable columns are wrapped in ifnull(...,'-') so every field keeps its position in
        // the string. substr(...,12,5) skips the 10-character date and the space of a datetime, so
        // '<date> 08:55:00' becomes 08:55.
        List<Map<String, Object>> rows = DbTools.getSqlToList("select concat_ws(' ',ifnull(bc,'-'),cqsc,cqzt,ifnull(xm1,'-'),ifnull(sc1,'-'),ifnull(xm2,'-'),"
                + "ifnull(substr(j1,12,5),'-'),ifnull(substr(c1,12,5),'-'),ifnull(substr(c2,12,5),'-')) r from uf_jcl_kq_cqjg where ygid=? and rq=?", userId, date);
        // Several rows for the same person and day are joined with '|', so a duplicate result
        // makes the assertion fail instead of hiding. No rows gives an empty string.
        return rows.stream().map(e -> e.get("r").toString()).collect(Collectors.joining("|"));
    }

    @Test
    void normalDayHasFullDurationAndClockTimes() {
        // 8.00 is the rated duration (edsc) of shift 1. The 08:55 and 18:05 clocks fall inside the
        // 120 and 60 minute windows of the first and last segments.
        assertEquals("1 8.00 0 - - - 08:55 18:05 -", result(101, Y));
        // 前一天没有排班：无班次、项目为没有排班(6)，工作日记为异常
        assertEquals("- 0.00 1 6 - - - - -", result(101, Y2));
        // 已有的出勤结果重新分析：没有时长的项目不留下原来的时长
        assertEquals("- 0.00 1 6 - - - - -", result(102, Y2));
    }

    @Test
    void yesterdaysAllowanceWithoutLateArrivalLeavesTheDayNormal() {
        // 114 holds an allowance of item 17 on Y2, and item 17 offsets lateness. 114 clocks in at
        // 08:55, so nothing is late and nothing is deducted.
        assertEquals("1 8.00 0 - - - 08:55 18:05 -", result(114, Y));
    }

    @Test
    void makeUpClockInCountsAsClockOut() {
        // 109 only clocked in at 08:55. The make-up record at 18:00 fills the sign-out column, and
        // the day counts as a full normal day.
        assertEquals("1 8.00 0 - - - 08:55 18:00 -", result(109, Y));
    }

    @Test
    void lateArrivalIsRoundedUpToTheStepAndDeducted() {
        // 迟到20分钟，按15分钟步长为30分钟，出勤 8-0.5 小时
        assertEquals("1 7.50 1 10 30.00 - 09:20 18:05 -", result(102, Y));
    }

    @Test
    void earlyLeave() {
        // 17:30 is 30 minutes before 18:00, which is exactly two 15-minute steps. The step
        // rounding adds nothing, so 8 - 0.5 gives 7.50.
        assertEquals("1 7.50 1 11 30.00 - 08:55 17:30 -", result(103, Y));
    }

    @Test
    void missedClockOutIsMissedClockInItemAndNoDuration() {
        // With no sign-out, the day gets no duration. Item 7 is recorded with 1.00 instead of a
        // lateness or early-leave item.
        assertEquals("1 0.00 1 7 1.00 - 08:55 - -", result(104, Y));
    }

    @Test
    void lateBeyondTheLateItemIsAbsenceInHours() {
        // 11:00 到岗：120分钟超出迟到项目(60分钟)，为自60分钟起算的旷工 2 小时
        assertEquals("1 6.00 1 12 2.00 - 11:00 18:05 -", result(105, Y));
    }

    @Test
    void dayOnLeaveAndLeaveByTimeOffsetsTheLateArrival() {
        // 全天假：时长为班次额定时长
        assertEquals("1 0.00 0 13 8.00 - - - -", result(106, Y));
        // 09:00-12:00 请假：上午未到不算迟到，假 3 小时，出勤 5 小时
        assertEquals("1 5.00 0 13 3.00 - 12:55 18:05 -", result(110, Y));
    }

    @Test
    void dayOnATrip() {
        // Trip record 1 covers the whole day (qtcc '1'), so item 14 takes the shift's rated 8
        // hours and worked time is 0.
        assertEquals("1 0.00 0 14 8.00 - - - -", result(107, Y));
        // 合并抵扣的外出半小时正好抵消迟到的30分钟
        assertEquals("1 7.50 0 18 0.50 - 09:30 18:05 -", result(115, Y));
        // 14:00 起外出，13:30 就走了：按外出项目的提前离岗容错(10分钟)算早退
        assertEquals("1 4.00 1 22 4.00 11 08:55 13:30 -", result(123, Y));
    }

    @Test
    void leaveAndTripStartingWhereTheLastLeaveEndsAreAllRecorded() {
        // 09:00-10:00 假之后 10:00 起又有假和出差
        assertEquals("1 4.00 0 13 1.00 13 08:55 18:05 -", result(117, Y));
    }

    @Test
    void tripSegmentOfTheClassWithoutClockMinutesDefaults() {
        // 13:02 is accepted as the sign-out at the start of the out segment (bdlx '9'), which sets
        // no early or late minutes. The day stays normal at 8.00.
        assertEquals("5 8.00 0 - - - 08:55 13:02 -", result(119, Y));
    }

    @Test
    void flexibleClassWithoutStartClockInAfterMorningLeave() {
        // 早退15分钟
        assertEquals("4 7.75 1 13 1.00 11 - 17:45 -", result(118, Y));
    }

    @Test
    void overtimePlansAreRecordedInBothResults() {
        // The 18:01 clock closes the shift, and 20:05 becomes the second sign-out that ends the
        // 18:00-20:00 overtime plan.
        assertEquals("1 8.00 0 15 2.00 - 08:55 18:01 20:05", result(108, Y));
        // Reads the id of the attendance result so the overtime row can be checked as pointing
        // back to it through lyid.
        String cqjgId = DbTools.getSqlToMap("select id from uf_jcl_kq_cqjg where ygid=108 and rq=?", Y).get("id").toString();
        List<Map<String, Object>> overtime = DbTools.getSqlToList("select concat_ws(' ',jblx,sjksrq,sjkssj,sjjsrq,sjjssj,sjjbsc,jbjgly,lyid,formmodeid) r from uf_jcl_kq_jbjg where jbry=108");
        // Exactly one overtime row means the job wrote only the planned block for 108.
        assertEquals(1, overtime.size());
        // The actual end is the 20:05 clock, while the duration stays at the planned 2.00. The
        // source is 4, lyid is the attendance result's id, and formmodeid is stored as 140.
        assertEquals("15 " + Y + " 18:00 " + Y + " 20:05 2.00 4 " + cqjgId + " 140", overtime.get(0).get("r"));
        // 班前的加班计划排在班段之前，出勤结果的班次仍是排班的班次；只有一个班段时也是
        assertEquals("1 8.00 0 15 1.50 - - 08:31 18:05", result(112, Y));
        assertEquals("2 9.00 0 15 1.50 - - 08:31 18:05", result(116, Y));
    }

    @Test
    void overtimeLimitsCountTheOvertimeAlreadyRecorded() {
        // 周、月上限3小时，当天已有2、4小时；日上限3小时，前一段已记2小时，上次分析记下的不计
        assertEquals("1.00|0.00|2.00,1.00", String.join("|", overtime(120), overtime(121), overtime(122)));
    }

    private static String overtime(int userId) {
        // Only rows with source '4', the value the job writes (see the 108 check), are
        // concatenated in start-time order. The seeded source-'0' rows of 120 and 121 are
        // therefore excluded.
        return DbTools.getSqlToMap("select group_concat(sjjbsc order by sjkssj) r from uf_jcl_kq_jbjg where jbjgly='4' and jbry=?", userId).get("r").toString();
    }

    @Test
    void restDayOvertimePlanWithoutStartClockInIsRecorded() {
        // 休息日无班次：加班项目不要求开始打卡，只按结束打卡取时间窗口
        assertEquals("- 0.00 0 15 3.00 - - 12:25 - 2", result(113, Y) + " " + DbTools.getSqlToMap("select rqlx from uf_jcl_kq_cqjg where ygid=113 and rq=?", Y).get("rqlx"));
        // 113 has one result row on Y, so its id identifies the overtime row written from it.
        String cqjgId = DbTools.getSqlToMap("select id from uf_jcl_kq_cqjg where ygid=113 and rq=?", Y).get("id").toString();
        // List.toString of the map prints [{r=...}]. The start 09:00 comes from the plan, and the
        // end 12:25 comes from the last clock.
        assertEquals("[{r=15 09:00 12:25 3.00 " + cqjgId + "}]", DbTools.getSqlToList("select concat_ws(' ',jblx,sjkssj,sjjssj,sjjbsc,lyid) r from uf_jcl_kq_jbjg where jbry=113").toString());
    }

    @Test
    void nightShiftSegmentsLieOnTheirOwnDates() {
        // 前天 22:00 上班、昨天 06:00 下班：迟到10分钟按步长为15分钟
        assertEquals("3 6.75 1 10 15.00 - 22:10 06:05 -", result(111, Y2));
    }

    @Test
    void allowanceRecordsFollowTheResults() {
        // rq >= Y excludes the allowance seeded for 114 on Y2. Only 101 is linked through
        // uf_jcl_syzz to plan 1, which carries item 16.
        List<Map<String, Object>> allowances = DbTools.getSqlToList("select concat_ws(' ',yg,rq,bc,jtlx,sc) r from uf_jcl_kq_cqjt where rq>=?", Y);
        assertEquals(1, allowances.size());
        // All 8 hours worked inside shift 1 count toward the hourly allowance, which gives 8.00.
        assertEquals("101 " + Y + " 1 16 8.00", allowances.get(0).get("r"));
    }
}
