/*
 * Tests workflow node actions end to end. request() writes a workflow_requestbase row plus the
 * form's main row and first-detail rows. run() has host.Ecology build a RequestInfo for that
 * request id and invoke the named action class. Each test then checks the returned code, the
 * request manager's message and the affected table rows. All tests share the database seeded once
 * in rows(). Each request uses its own request id, and so its own main row id, so requests from
 * different tests never collide.
 */
package com.engine.attendance.workflow.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.engine.common.util.DbTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Ecology;
import host.TestHost;
import weaver.soa.workflow.request.RequestInfo;

/**
 * 流程节点动作：按 host.Ecology action 的方式由请求的表单数据组装 RequestInfo 并执行
 */
class WorkflowActionTest {

    /**
     * Empties every table the tests read or write, including the numbered form tables, and seeds
     * them again. A rerun on the same database therefore starts from identical rows.
     */
    @BeforeAll
    static void rows() throws Exception {
        TestHost.start();
        List<String> sql = new ArrayList<>();
        // Names starting with the digit 1 are form-table suffixes, so 100_dt1 becomes
        // formtable_main_100_dt1. formtable_main_100_dt2 is written out in full because it starts
        // with f.
        for (String table : ("hrmdepartment hrmresource workflow_requestbase uf_jcl_syzz uf_jcl_kq_kqzqmc uf_jcl_kq_kqzq uf_jcl_kq_kqzq_dt1 uf_jcl_kq_kqxm"
                + " uf_jcl_kq_jqed uf_jcl_kq_jqye uf_jcl_kq_qjjl uf_jcl_kq_qjjl_dt1 uf_jcl_kq_qjjl_dt2 uf_jcl_kq_ccjl_dt1 uf_jcl_kq_bdkjl formtable_main_100_dt2"
                + " 100 100_dt1 101 101_dt1 102 102_dt1 103 103_dt1 104 104_dt1 105").split(" ")) {
            sql.add("delete from " + (table.charAt(0) == '1' ? "formtable_main_" : "") + table);
        }
        TestHost.sql(sql.toArray(new String[0]));
        // Both employees are in department 30, the department named in the June special rows.
        // Employee 202 has no cycle and serves as the no-cycle case in every check below.
        TestHost.sql("insert into hrmdepartment (id,departmentname,supdepid,subcompanyid1) values (30,'生产部',0,1)", "insert into hrmresource (id,lastname,departmentid,subcompanyid1) values (201,'张三',30,1),(202,'李四',30,1)",
                // 考勤周期只适用于201：3月开放，2月已结束，5月没有周期，7月开放但未填关账日期
                "insert into uf_jcl_kq_kqzqmc (id,mrzq) values (1,'0')", "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values (60,1,'0','201-张三')",
                "insert into uf_jcl_kq_kqzq (id,mc,nd,yf,zt,ksrq,jsrq,gzrq,gzsj) values (1,1,2026,3,'0','2026-03-01','2026-03-31','2099-12-31','23:59'),"
                        + "(2,1,2026,2,'1','2026-02-01','2026-02-28','2026-03-05','18:00'),(4,1,2026,6,'0','2026-06-01','2026-06-30','2099-12-31','23:59'),"
                        + "(5,1,2026,7,'0','2026-07-01','2026-07-31',null,null)",
                // 6月特殊部门：50已关账，201所在的30已结束
                "insert into uf_jcl_kq_kqzq_dt1 (mainid,zt,tsbm,gzrq,gzsj) values (4,'0',50,'2026-06-01','00:00'),(4,'1',30,null,null)",
                // 年假73、病假75按小时，调休74按天核算；补打卡91 周期内限2次
                "insert into uf_jcl_kq_kqxm (id,mc,hsdw,xzsydcs) values (73,'年假','1',null),(74,'调休','0',null),(75,'病假','1',null),(91,'补打卡','2',2)",
                "insert into uf_jcl_kq_jqed (jb) values (73)",
                "insert into uf_jcl_kq_jqye (id,ygid,jqid,sxrq,yqsxrq,ktsc,yxsc,wxsc,ztsc) values (11,201,73,'2026-01-01','2026-03-10',4,0,4,0),"
                        + "(12,201,73,'2026-01-01','2026-12-31',10,0,10,0),(13,201,75,'2026-01-01','2026-12-31',7,7,0,0),(14,201,74,'2026-01-01','2026-12-31',1,1,0,0),"
                        + "(15,201,75,'2026-01-01','2026-12-31',4,4,0,0)",
                // 已归档的请假记录：明细1 时长3小时、明细2 全天(余额13、15各4小时)、明细3 已撤销、明细4 半天调休、明细5 在已结束的2月
                "insert into uf_jcl_kq_qjjl (id,qjry,jqlx) values (1,201,75),(2,201,74)",
                "insert into uf_jcl_kq_qjjl_dt1 (id,mainid,cxqj,ksrq,qjsc,qtj,btj) values (1,1,null,'2026-03-02',3,'0','0'),(2,1,null,'2026-03-03',0,'1','0'),"
                        + "(3,1,'1','2026-03-04',0,'1','0'),(4,2,null,'2026-03-05',0,'0','1'),(5,1,null,'2026-02-10',0,'1','0')",
                "insert into uf_jcl_kq_qjjl_dt2 (mainid,glmxid,jqye,glrq,sysc) values (1,1,13,'2026-03-02',3),(1,2,13,'2026-03-03',4),(1,2,15,'2026-03-03',4),(2,4,14,'2026-03-05',0.5)",
                "insert into uf_jcl_kq_ccjl_dt1 (id,mainid,ccr,cxcc,ksrq) values (1,1,201,null,'2026-03-05'),(2,1,201,'1','2026-03-06'),(3,1,201,null,'2026-02-10')",
                "insert into uf_jcl_kq_bdkjl (bdkry,dkrq,dksj,bdklx) values (201,'2026-03-02','09:00',91)");
    }

    /** 请求 requestid：流程 workflowid 的表单主表行(id = requestid - 1000)及其明细1各行 */
    private static void request(int requestid, int workflowid, String mainFields, String mainValues, String detailFields, String... detailValues) {
        // The main row id comes from the request id: 1002 gives 2 and 1101 gives 101. Detail rows
        // use it as mainid. The extra dt2 row inserted in the leave-submit test relies on this to
        // point at request 1002.
        int id = requestid - 1000;
        String form = "formtable_main_" + workflowid;
        // workflow_requestbase is filled by position with only the request id and the workflow id.
        TestHost.sql("insert into workflow_requestbase values (" + requestid + "," + workflowid + ")",
                "insert into " + form + " (id,requestid," + mainFields + ") values (" + id + "," + requestid + "," + mainValues + ")");
        // Writes one detail row per value string. Calls without value strings, such as the
        // overtime requests that pass null detail fields, create no detail rows and never use
        // detailFields.
        for (String values : detailValues) {
            TestHost.sql("insert into " + form + "_dt1 (mainid," + detailFields + ") values (" + id + "," + values + ")");
        }
    }

    /** 执行节点动作，返回 "结果 提示信息" */
    private static String run(String action, int requestid) throws Exception {
        // The same RequestInfo object is handed to the action, so the message the action sets can
        // be read from it afterwards.
        RequestInfo requestInfo = Ecology.requestInfo(String.valueOf(requestid));
        String answer = Ecology.action("com.engine.attendance.workflow.action." + action, requestInfo);
        // trim removes the joining space when the action sets no message. A bare success therefore
        // reads 1, and a failure reads 0 followed by the message.
        return (answer + " " + requestInfo.getRequestManager().getMessagecontent()).trim();
    }

    /**
     * Rows print in the form [{r=...}], which is the form every expected string is written in.
     */
    private static String rows(String sql) {
        return DbTools.getSqlToList(sql).toString();
    }

    /**
     * Reads wxsc, ztsc and yxsc of balances 11 and 12, in that order, so the three numbers after
     * each id follow this column order.
     */
    private static final String BALANCES = "select concat_ws(' ',id,wxsc,ztsc,yxsc) r from uf_jcl_kq_jqye where id in (11,12) order by id";

    @Test
    void leaveSubmitHoldsBalancesAndArchivingMovesThemToUsed() throws Exception {
        String submit = "askforleave.AskForLeaveWorkFlowSubmitAction";
        // 全天按8小时：3-09 用完余额11的4小时再从余额12取4小时，3-12 只剩余额12的6小时
        request(1001, 100, "qjry,sjqjlx,cxjqj", "201,73,'0'", "ksrq", "'2026-03-09'", "'2026-03-12'");
        // Only the day that could not be covered is named in the message; the first day, which
        // could be covered, is not mentioned.
        assertEquals("0 2026-03-12对应的年假假期余额不足！", run(submit, 1001));
        // After the failure both balances are still as seeded, so the 8 hours worked out for the
        // first day were not held.
        assertEquals("[{r=11 4.00 0.00 0.00}, {r=12 10.00 0.00 0.00}]", rows(BALANCES));

        request(1002, 100, "qjry,sjqjlx,cxjqj", "201,73,'0'", "ksrq", "'2026-03-09'");
        // A stale dt2 row for main id 2, with glmxid 9, which the action must remove.
        TestHost.sql("insert into formtable_main_100_dt2 (mainid,glmxid,jqye,glrq,sysc) values (2,9,12,'2026-03-01',1)");
        assertEquals("1", run(submit, 1002));
        // 明细2 先按主表id清空再写入占用的余额
        assertEquals("[{r=2 11 2026-03-09 4.00}, {r=2 12 2026-03-09 4.00}]",
                rows("select concat_ws(' ',mainid,jqye,glrq,sysc) r from formtable_main_100_dt2 order by id"));
        // Held hours move from wxsc to ztsc. Balance 11 goes from 4/0 to 0/4, and balance 12 goes
        // from 10/0 to 6/4, which is 4 + 4 = 8 hours for the one full day.
        assertEquals("[{r=11 0.00 4.00 0.00}, {r=12 6.00 4.00 0.00}]", rows(BALANCES));

        // Archiving moves the same hours from ztsc to yxsc and leaves wxsc unchanged.
        assertEquals("1", run("askforleave.AskForLeaveWorkFlowArchivingAction", 1002));
        assertEquals("[{r=11 0.00 0.00 4.00}, {r=12 6.00 0.00 4.00}]", rows(BALANCES));
    }

    @Test
    void leaveCancellationRevokesDetailsAndGivesBalanceBackPerUnit() throws Exception {
        // Cancels leave details 1 and 2 (cx '1') and leaves detail 3 alone (cx '0'). Detail 3 was
        // already revoked when seeded.
        request(1101, 101, "xjr,qjlx", "201,75", "cx,cxlyid,cxsm", "'1',1,'提前返回'", "'1',2,'提前返回'", "'0',3,null");
        assertEquals("1", run("EliminationsAskForLeaveAction", 1101));
        assertEquals("1", run("RevokeEliminationsAskForLeaveAction", 1101));
        request(1102, 101, "xjr,qjlx", "201,74", "cx,cxlyid,cxsm", "'1',4,'取消'");
        // For 1102 only the revoke action runs, yet detail 4 still ends up marked and balance 14
        // refunded. So marking and refunding happen in that action.
        assertEquals("1", run("RevokeEliminationsAskForLeaveAction", 1102));
        // concat_ws skips nulls, so detail 3, untouched since seeding, prints only its id and
        // cxqj. cxid holds the id of the cancelling request.
        assertEquals("[{r=1 1 0 提前返回 1101}, {r=2 1 0 提前返回 1101}, {r=3 1}, {r=4 1 0 取消 1102}]",
                rows("select concat_ws(' ',id,cxqj,cxly,cxsm,cxid) r from uf_jcl_kq_qjjl_dt1 where id < 5 order by id"));
        // 各余额退回各自使用的时长：13 为3+4小时，15 为4小时；天：半天0.5
        assertEquals("[{r=13 7.00 0.00}, {r=14 0.50 0.50}, {r=15 4.00 0.00}]",
                rows("select concat_ws(' ',id,wxsc,yxsc) r from uf_jcl_kq_jqye where id in (13,14,15) order by id"));

        // Detail 3 is already revoked and detail 1 is marked cx '0', so nothing is left to revoke
        // and the action refuses.
        request(1103, 101, "xjr,qjlx", "201,75", "cx,cxlyid", "'1',3", "'0',1");
        assertEquals("0 未撤销任何假期！", run("EliminationsAskForLeaveAction", 1103));
    }

    @Test
    void tripSubmitCancellationAndRevoke() throws Exception {
        // A trip starting in the open March cycle passes the check.
        request(1201, 102, "ccr", "201", "ksrq", "'2026-03-05'");
        assertEquals("1", run("EvctionCheckAction", 1201));
        // Cancels trip detail 1 with a reason. Detail 3 is marked cx '0' and stays as seeded.
        request(1301, 103, "xjr", "201", "cx,cxlyid,cxsm", "'1',1,'取消'", "'0',3,null");
        assertEquals("1", run("EliminationsEvctionCheckAction", 1301));
        assertEquals("1", run("RevokeLeaveAction", 1301));
        // Detail 2 was revoked when seeded and detail 3 has a null cxcc, so concat_ws prints them
        // as 2 1 and 3.
        assertEquals("[{r=1 1 0 取消 1301}, {r=2 1}, {r=3}]", rows("select concat_ws(' ',id,cxcc,cxly,cxsm,cxid) r from uf_jcl_kq_ccjl_dt1 order by id"));
        request(1302, 103, "xjr", "201", "cx,cxlyid", "'1',2");
        // Detail 2 is already revoked, so nothing is cancelled and the action refuses.
        assertEquals("0 未撤销任何出差！", run("EliminationsEvctionCheckAction", 1302));
    }

    @Test
    void makeUpClockInWithinLimitIsImportedThenLimitIsReached() throws Exception {
        // The seed holds one type-91 make-up record for 201 in March, which is under the limit of
        // 2.
        request(1401, 104, "bdkry", "201", "bdkrq,bdksj,bdksm,bdklx", "'2026-03-05','09:00','忘带卡',91");
        assertEquals("1", run("MakeUpClockInAction", 1401));
        // Import copies the form row into uf_jcl_kq_bdkjl. The new row carries formmodeid 106 and
        // modedatacreater 1, as asserted below.
        assertEquals("1", run("MakeUpClockImportAction", 1401));
        // After the import there are two March records. Running the check again on the same
        // request therefore reaches the limit, because the count includes the imported record.
        assertEquals("[{r=201 2026-03-02 09:00 91}, {r=201 2026-03-05 09:00 忘带卡 91 106 1}]",
                rows("select concat_ws(' ',bdkry,dkrq,dksj,dksm,bdklx,formmodeid,modedatacreater) r from uf_jcl_kq_bdkjl order by id"));
        // 周期内已有2次补打卡
        assertEquals("0 考勤项目已达到补打卡上限！", run("MakeUpClockInAction", 1401));
    }

    @Test
    void checksStopRequestsOutsideOpenCycles() throws Exception {
        // Message for a date whose cycle is closed. It is used both with and without the leading 0
        // result code.
        String closed = "2026-02-10对应的考勤周期的考勤周期已关账";
        // When one request has a no-cycle date and a closed date, both messages are joined. The
        // no-cycle message comes first even though the closed date is listed first.
        String both = "0 2026-05-04未找对对应的考勤周期；" + closed;
        String noCycle = "0 该人员没有考勤周期！";
        String empty = "0 明细表没有数据！";
        // Overtime requests have no detail rows; the date checked is the main ksrq field.
        request(1501, 105, "jbry,ksrq", "201,'2026-03-05'", null);
        assertEquals("1", run("OvertimeResultCheckAction", 1501));
        request(1502, 105, "jbry,ksrq", "201,'2026-05-04'", null);
        // The no-cycle message keeps its trailing full-width semicolon, which trim does not
        // remove.
        assertEquals("0 2026-05-04未找对对应的考勤周期；", run("OvertimeResultCheckAction", 1502));
        request(1503, 105, "jbry,ksrq", "202,'2026-03-05'", null);
        assertEquals(noCycle, run("OvertimeResultCheckAction", 1503));
        request(1504, 105, "jbry,ksrq", "201,'2026-06-05'", null);
        // The June main cycle is open, but the special row for 201's department 30 has zt '1',
        // which closes June for 201. The department-50 row does not apply to this employee.
        assertEquals("0 2026-06-05对应的考勤周期的考勤周期已关账", run("OvertimeResultCheckAction", 1504));

        String leave = "askforleave.AskForLeaveWorkFlowSubmitAction";
        request(1003, 100, "qjry,sjqjlx,cxjqj", "201,73,'0'", "ksrq", "'2026-02-10'", "'2026-05-04'");
        request(1004, 100, "qjry,sjqjlx,cxjqj", "202,73,'0'", "ksrq", "'2026-03-09'");
        // No detail values are given, so this form has no detail rows and gets the empty-detail
        // message.
        request(1005, 100, "qjry,sjqjlx,cxjqj", "201,73,'0'", "ksrq");
        assertEquals(both, run(leave, 1003));
        assertEquals(noCycle, run(leave, 1004));
        assertEquals(empty, run(leave, 1005));

        // Cancellation checks use the date of the leave detail named by cxlyid. Detail 5 lies in
        // February, whose cycle has ended.
        request(1104, 101, "xjr,qjlx", "201,75", "cx,cxlyid", "'1',5");
        request(1105, 101, "xjr,qjlx", "202,75", "cx,cxlyid", "'1',1");
        assertEquals("0 " + closed, run("EliminationsAskForLeaveAction", 1104));
        assertEquals(noCycle, run("EliminationsAskForLeaveAction", 1105));

        request(1202, 102, "ccr", "201", "ksrq", "'2026-02-10'", "'2026-05-04'");
        request(1203, 102, "ccr", "202", "ksrq", "'2026-03-05'");
        request(1204, 102, "ccr", "201", "ksrq");
        assertEquals(both, run("EvctionCheckAction", 1202));
        assertEquals(noCycle, run("EvctionCheckAction", 1203));
        assertEquals(empty, run("EvctionCheckAction", 1204));
        // 7月周期查不了关账，其后已结束的2月也不能当作开放
        request(1205, 102, "ccr", "201", "ksrq", "'2026-07-06'", "'2026-02-10'");
        // The whole request gets only the no-cycle message; the February date is not reported as
        // closed.
        assertEquals(noCycle, run("EvctionCheckAction", 1205));

        // Trip detail 3 is dated in February, so cancelling it hits the ended cycle.
        request(1303, 103, "xjr", "201", "cx,cxlyid", "'1',3");
        request(1304, 103, "xjr", "202", "cx,cxlyid", "'1',1");
        assertEquals("0 " + closed, run("EliminationsEvctionCheckAction", 1303));
        assertEquals(noCycle, run("EliminationsEvctionCheckAction", 1304));

        // For make-up forms the checked date is the detail field bdkrq.
        request(1402, 104, "bdkry", "201", "bdkrq,bdklx", "'2026-02-10',91", "'2026-05-04',91");
        request(1403, 104, "bdkry", "202", "bdkrq,bdklx", "'2026-03-05',91");
        request(1404, 104, "bdkry", "201", "bdkrq");
        assertEquals(both, run("MakeUpClockInAction", 1402));
        assertEquals(noCycle, run("MakeUpClockInAction", 1403));
        assertEquals(empty, run("MakeUpClockInAction", 1404));
    }
}
