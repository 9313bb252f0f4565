/*
 * Integration tests for the attendance workflow HTTP endpoints. The class clears and seeds
 * departments, people, schemes, items, attendance results, leave and trip records and attendance
 * cycles once. Each test then calls endpoints through TestHost and checks either the JSON answer
 * or rows read back with DbTools. Every test reads the same seeded rows, and the tables are
 * emptied before seeding, so each run starts from the same data.
 */
package com.engine.attendance.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.engine.common.util.DbTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.TestHost;

class WorkflowApiTest {

    /**
     * Common prefix of every endpoint path; TestHost puts its own base URL, which already ends in
     * /api, in front of it.
     */
    private static final String API = "/attendance/workflow";

    /**
     * Runs once before all tests: it starts the host if needed and then seeds the data. Every
     * table touched is emptied before the inserts, so a rerun against the same database does not
     * hit duplicate ids.
     */
    @BeforeAll
    static void rows() throws Exception {
        TestHost.start();
        // Statements run in this order, and TestHost.sql throws at the first failure. Item 61 is
        // also linked to scheme 61, but that scheme is disabled. This is why employee 202 gets no
        // allowance, although it has a shift-5 result with overtime.
        TestHost.sql("delete from hrmdepartment", "delete from hrmresource", "delete from uf_jcl_kq_kqxm", "delete from uf_jcl_kq_kqfa",
                "delete from uf_jcl_kq_kqfa_dt1", "delete from uf_jcl_syzz", "delete from uf_jcl_kq_cqjg", "delete from uf_jcl_kq_cqjt",
                "delete from uf_jcl_kq_jqye", "delete from uf_jcl_kq_qjjl", "delete from uf_jcl_kq_qjjl_dt1", "delete from uf_jcl_kq_ccjl",
                "delete from uf_jcl_kq_ccjl_dt1", "delete from uf_jcl_kq_kqzqmc", "delete from uf_jcl_kq_kqzq", "delete from uf_jcl_kq_kqzq_dt1",
                "insert into hrmdepartment (id,departmentname,supdepid,subcompanyid1) values (30,'生产部',0,1),(31,'一车间',30,1),(40,'财务部',0,1)",
                "insert into hrmresource (id,lastname,departmentid,subcompanyid1) values (201,'张三',31,1),(202,'李四',40,1),(203,'王五',40,1)",
                // 方案60（有效）覆盖201，停用方案61覆盖202；津贴61：班次5，小时，核算量0.5，起算60分，最多480分，每30分叠加，有旷工63时不计
                "insert into uf_jcl_kq_kqfa (id,mc,zt) values (60,'生产方案','0'),(61,'停用方案','1')",
                "insert into uf_jcl_kq_kqfa_dt1 (mainid,kqxm) values (60,61),(61,61),(60,64)",
                "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values (3,60,'0','201-张三'),(3,61,'0','202-李四')",
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx,hsdw,hsl,sydbc,bxsdxm,ljbcngzsj,xysjd,jtqsfzs,zdhsfzs,cchsfzs) values "
                        + "(61,'夜班津贴','0','7','1',0.5,'5','63','1','0',60,480,30),(62,'加班','0','2','1',1,null,null,null,null,null,null,null),"
                        + "(63,'旷工','0','5','1',1,null,null,null,null,null,null,null)",
                // 津贴64：班次7(14:00-22:00)，分钟，15:00 须在岗，计班内工作时长，起算0分，最多2000分，每1分叠加
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx,hsdw,hsl,sydbc,ljbcngzsj,xysjd,sjd,jtqsfzs,zdhsfzs,cchsfzs) values (64,'中班津贴','0','7','2',1,'7','1','1','15:00',0,2000,1)",
                // 6月：津贴66 班次9 未设最多分钟，67 班次9 未设起算分钟(最多540分)，均每60分叠加；通用津贴65 班次8；方案62 只有加班项目，覆盖203
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx,hsdw,hsl,sydbc,ljbcngzsj,jtqsfzs,zdhsfzs,cchsfzs) values (66,'晚班津贴','0','7','1',1,'9','1',60,null,60),"
                        + "(67,'值班津贴','0','7','1',1,'9','1',null,540,60),(65,'通用津贴','1','7','1',1,'8','1',60,600,60)",
                "insert into uf_jcl_kq_kqfa (id,mc,zt) values (62,'仓库方案','0')", "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values (3,62,'0','203-王五')",
                "insert into uf_jcl_kq_kqfa_dt1 (mainid,kqxm) values (60,66),(60,67),(62,62)",
                "insert into uf_jcl_kq_cqjg (ygid,rq,bc,szjg,cqsc) values (201,'2026-06-01',9,1,10),(203,'2026-06-01',8,1,10)",
                "insert into uf_jcl_kq_cqjg (ygid,rq,bc,szjg,cqsc,xm1,sc1,bcbdxx,j1,c1,j2,c2) values (201,'2026-03-06',7,1,7.5,62,3,'14:00-22:00',"
                        + "'2026-03-06 13:55:00','2026-03-06 18:00:00','2026-03-06 18:30:00','2026-03-06 23:30:00')",
                "insert into uf_jcl_kq_cqjg (ygid,rq,bc,szjg,cqsc,xm1,sc1) values (201,'2026-03-02',5,1,8,62,2),(201,'2026-03-03',5,1,0,62,1.75),"
                        + "(201,'2026-03-04',5,1,8,63,1),(201,'2026-03-05',6,1,8,62,2),(201,'2026-04-01',5,1,8,62,2),(202,'2026-03-02',5,1,8,62,2)",
                // 事假71 强制优先使用调休72，调休余额 3-10 过期
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx,hsdw,hsl,jcbyxsyqjb,yxsydjb,qzsyyxjb) values (71,'事假','0','0','1',1,'1',72,'1'),"
                        + "(72,'调休','0','0','1',0.5,null,null,null)",
                "insert into uf_jcl_kq_jqye (ygid,jqid,sxrq,yqsxrq,ktsc,yxsc,wxsc,ztsc) values (201,72,'2026-01-01','2026-03-10',8,0,8,0)",
                "insert into uf_jcl_kq_qjjl (id,qjry,jqlx,ksrq,jsrq) values (1,201,71,'2026-03-02','2026-03-03'),(2,201,71,'2026-05-02','2026-05-02')",
                "insert into uf_jcl_kq_qjjl_dt1 (id,mainid,cxqj,ksrq,kssj,jsrq,jssj,qjsc) values (1,1,null,'2026-03-02','09:00','2026-03-02','18:00',8),"
                        + "(2,1,'1','2026-03-03','09:00','2026-03-03','18:00',8),(3,2,'0','2026-05-02','09:00','2026-05-02','12:00',3)",
                "insert into uf_jcl_kq_ccjl (id,cclx) values (1,81),(2,82)",
                "insert into uf_jcl_kq_ccjl_dt1 (id,mainid,ccr,cxcc,ksrq,jsrq,ccsc) values (1,1,201,null,'2026-03-02','2026-03-04',3),"
                        + "(2,1,201,'1','2026-03-06','2026-03-06',1),(3,2,201,'0','2026-03-02','2026-03-02',1),(4,1,202,'0','2026-03-02','2026-03-02',1)",
                // 考勤周期名称1 覆盖部门30、40；3月生产部(30)单独在 3-20 12:00 关账，2月已结束
                "insert into uf_jcl_kq_kqzqmc (id,mrzq) values (1,'1')",
                "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values (60,1,'2','30-生产部'),(60,1,'2','40-财务部')",
                "insert into uf_jcl_kq_kqzq (id,mc,nd,yf,zt,ksrq,jsrq,gzrq,gzsj) values (1,1,2026,3,'0','2026-03-01','2026-03-31','2026-04-05','18:00'),"
                        + "(2,1,2026,4,'0','2026-04-01','2026-04-30','2026-05-05','18:00'),(3,1,2026,2,'1','2026-02-01','2026-02-28','2026-03-05','18:00')",
                "insert into uf_jcl_kq_kqzq_dt1 (mainid,zt,tsbm,gzrq,gzsj) values (1,'0',30,'2026-03-20','12:00')");
    }

    /**
     * Collects the id field of each element of data.result, keeping the order of the answer. A
     * missing result array gives an empty list, which prints as [].
     */
    private static List<String> ids(JSONObject data) {
        List<String> ids = new ArrayList<>();
        JSONArray result = data.getJSONArray("result");
        for (int i = 0; result != null && i < result.size(); i++) {
            ids.add(result.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    private static String juneAllowances() throws Exception {
        // Regenerates allowances for the whole of June before reading them, so each call reflects
        // the current attendance results.
        TestHost.post(API + "/allowance/addAllowanceRecords", "startDate", "2026-06-01", "endDate", "2026-06-30");
        // concat_ws joins employee, allowance item and hours with spaces, giving strings such as
        // 201 66 10.00. Only June rows are read, so the March rows made by the same test do not
        // show up here.
        return DbTools.getSqlToList("select concat_ws(' ',yg,jtlx,sc) r from uf_jcl_kq_cqjt where rq >= '2026-06-01' order by yg,jtlx").toString();
    }

    @Test
    void allowanceRecordsFromResultsOfShiftsWithAllowance() throws Exception {
        // Runs generation twice, so the three expected rows show that regeneration replaces rows
        // rather than appending them. In the first March row, 120 overtime minutes plus 480
        // attendance minutes are capped at 480, giving 8.00 hours. The second row drops the 15 of
        // its 105 minutes that do not fill another 30-minute step.
        for (int i = 0; i < 2; i++) {
            JSONObject answer = TestHost.post(API + "/allowance/addAllowanceRecords", "startDate", "2026-03-01", "endDate", "2026-03-31");
            // The endpoint reports success as a boolean result field, not as a string.
            assertEquals(true, answer.getBoolean("result"));
        }
        // 3-02：加班120+出勤480分，超出最多480；3-03：加班105分 -> 60+30 分 = 1.5 小时；3-04 有旷工，3-05 班次无津贴，202 的方案停用
        // 3-06 两段打卡：15:00 后的班内时长 15:00-18:00、18:30-22:00 共390分，加上加班180分
        assertEquals("[{r=201 2026-03-02 61 8.00 61}, {r=201 2026-03-03 61 1.50 61}, {r=201 2026-03-06 64 570.00 61}]",
                DbTools.getSqlToList("select concat_ws(' ',yg,rq,jtlx,sc,formmodeid) r from uf_jcl_kq_cqjt order by rq").toString());
        // 6月600分：66 不封顶；67 从0分起算，封顶540分；203 得通用津贴
        assertEquals("[{r=201 66 10.00}, {r=201 67 9.00}, {r=203 65 10.00}]", juneAllowances());
        // 更正出勤结果后重算：不再有津贴，原记录删除
        TestHost.sql("update uf_jcl_kq_cqjg set cqsc = 0 where rq >= '2026-06-01'");
        // Compared against the string form of an empty list, so any June row left over from the
        // previous run fails the test.
        assertEquals("[]", juneAllowances());
    }

    /**
     * Calls the getUesdHolidayItem endpoint for employee 201 and leave type 71. detail is a JSON
     * array of detail rows in which only ksrq is filled.
     */
    private static JSONObject usedHolidayItem(String detail) throws Exception {
        return TestHost.get(API + "/askforleave/getUesdHolidayItem", "mainTableData", "{\"qjry\":\"201\",\"jqlx\":\"71\"}", "detailTableData", detail);
    }

    @Test
    void usedHolidayItemTakesPriorityBalanceWhileItLasts() throws Exception {
        // Both days fall before the expiry of the only item-72 balance, so the forced priority
        // item 72 is returned. The details are not in date order, and the result does not depend
        // on that order.
        assertEquals("72", usedHolidayItem("[{\"ksrq\":\"2026-03-05\"},{\"ksrq\":\"2026-03-02\"}]").getJSONObject("data").getString("jqlx"));
        // A day after that expiry leaves no usable item-72 balance, so the requested type 71
        // itself comes back.
        assertEquals("71", usedHolidayItem("[{\"ksrq\":\"2026-03-12\"}]").getJSONObject("data").getString("jqlx"));
        // Here one day is before the expiry and one is after. The endpoint does not split the
        // request across the two types; it answers status false with the
        // insufficient-priority-balance message.
        JSONObject mixed = usedHolidayItem("[{\"ksrq\":\"2026-03-05\"},{\"ksrq\":\"2026-03-12\"}]");
        assertEquals(false, mixed.getBoolean("status"));
        assertEquals("优先使用的调休余额不足", mixed.getString("errormsg"));
    }

    @Test
    void leaveAndTripListsLeaveOutRevokedRows() throws Exception {
        // Leave list for employee 201, type 71, March to May, where the ids are detail row ids.
        // Detail 2 has cxqj '1' and is left out. Detail 1 (null cxqj) and detail 3 ('0') are both
        // kept.
        JSONObject leave = TestHost.get(API + "/askforleave/getAskForLeaveRecordList", "targetUserId", "201", "businessTripsType", "71",
                "startDate", "2026-03-01", "endDate", "2026-05-31");
        assertEquals("[1, 3]", ids(leave.getJSONObject("data")).toString());
        // Trip list for type 81 in March. Detail 2 is revoked, detail 3 belongs to trip record 2
        // of type 82, and detail 4 belongs to employee 202, so only detail 1 remains.
        JSONObject trips = TestHost.get(API + "/businesstrips/getBusinessTripsApplyList", "targetUserId", "201", "businessTripsType", "81",
                "startDate", "2026-03-01", "endDate", "2026-03-31");
        assertEquals("[1]", ids(trips.getJSONObject("data")).toString());
        // 销假：请假期间在范围内的请假记录的全部明细
        JSONObject eliminations = TestHost.get(API + "/processsubmitcheck/getEliminationsEvctionList", "targetUserId", "201",
                "businessTripsType", "71", "startDate", "2026-03-01", "endDate", "2026-03-31");
        // Unlike the two lists above, this one includes the revoked detail 2. Leave record 2 is
        // excluded because its period lies in May.
        assertEquals("[1, 2]", ids(eliminations.getJSONObject("data")).toString());
    }

    /**
     * Posts userId and submitDate to a submit-check endpoint and returns its data object. The
     * assertions read result 1 as blocked and 0 as allowed.
     */
    private static JSONObject check(String path, String userId, String submitDate) throws Exception {
        return TestHost.post(API + path, "userId", userId, "submitDate", submitDate).getJSONObject("data");
    }

    @Test
    void submitCheckClosesDatesOfClosedCycles() throws Exception {
        String path = "/processsubmitcheck/processSubmitCheck";
        // Employee 201 is in department 31, whose parent 30 is covered by cycle name 1. The April
        // cycle has no special department row, so the date passes.
        assertEquals("0", check(path, "201", "2026-04-10").getString("result"));
        // 3 月：上级部门 30 单独关账
        JSONObject closed = check(path, "201", "2026-03-25");
        // The special March row for department 30 reaches 201 through sub-department 31. The
        // blocked date is echoed back in submitDate.
        assertEquals("1", closed.getString("result"));
        assertEquals("2026-03-25", closed.getString("submitDate"));
        // Employee 202 sits in department 40, which has no special March row, so the same date
        // passes for 202.
        assertEquals("0", check(path, "202", "2026-03-25").getString("result"));
        // 2 月周期已结束，排在开放日期之后也被查出
        assertEquals("2026-02-10", check(path, "201", "2026-04-10,2026-02-10").getString("submitDate"));
        // The make-up clock-in check endpoint gives the same answers for the same employee and
        // dates.
        assertEquals("1", check("/makeupclockin/processSubmitCheck", "201", "2026-03-25").getString("result"));
        assertEquals("0", check("/makeupclockin/processSubmitCheck", "201", "2026-04-10").getString("result"));
    }
}
