/*
 * Exercises the department calendar scheduling endpoints: the shift list, the paged month grid for
 * the administrator and for planner 102, and saving a calendar shift. The seed data builds two
 * subcompanies, a department tree, three shifts, two calendars, person groups managed by 102, and
 * regular and calendar schedule rows. The schedule helper fetches a month and checks the grid's
 * column count, ids flattens the person order, and cell renders one day with a read-only mark. The
 * save test writes only rows for the 12th, while the grid tests read the 3rd, 4th and 25th.
 */
package com.engine.attendance.component.calendarscheduling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.engine.common.util.DbTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.TestHost;

/**
 * 部门日历排班接口：班次列表、月排班（系统管理员与按人员分组授权的计划员）、保存日历排班
 */
class WorkRulesControllerTest {

    /**
     * Ends with '/' so endpoint names can be appended directly.
     */
    private static final String PATH = "/attendance/calendarscheduling/workrules/";

    @BeforeAll
    static void rows() throws Exception {
        TestHost.start();
        TestHost.sql("delete from hrmsubcompany", "delete from hrmdepartment", "delete from hrmresource", "delete from uf_jcl_kq_bcxx",
                "delete from uf_jcl_kq_rlmc", "delete from uf_jcl_kq_rlxx", "delete from uf_ryqz", "delete from uf_ryqz_dt1", "delete from uf_pbjg",
                "insert into hrmsubcompany (id,subcompanyname) values (1,'总公司'),(2,'分公司')",
                "insert into hrmdepartment (id,departmentname,supdepid,subcompanyid1) values (10,'总部',0,1),(11,'研发部',10,1),(20,'销售部',0,2)",
                "insert into hrmresource (id,lastname,departmentid,subcompanyid1,workcode) values (1,'管理员',10,1,'A0'),"
                        + "(101,'张三',11,1,'A1'),(102,'李四',11,1,'A2'),(103,'王五',20,2,'B1'),(104,'赵六',20,2,'B2')",
                "insert into uf_jcl_kq_bcxx (id,mc,jc,sfxx) values (1,'早班','早','0'),(2,'晚班','晚','0'),(3,'休息班','休','1')",
                "insert into uf_jcl_kq_rlmc (id,mrrl) values (1,'0'),(2,'1')",
                "insert into uf_jcl_kq_rlxx (rlmc,nd,rq,rqlx) values (1,2026,'2026-03-12','0'),(2,2026,'2026-03-12','1')",
                // 计划员102：人员101自3月10日起，分部2的人员3月1日至20日
                "insert into uf_ryqz (id,mc,list_type,userfor,fzgly) values (9,'人员','0','5',102),(10,'条件','1','5',102),(11,'其他','0','0',102)",
                "insert into uf_ryqz_dt1 (mainid,empid,filters,bdate,edate) values (9,101,null,'2026-03-10',null),"
                        + "(10,null,'subcompanyid1 = 2','2026-03-01','2026-03-20'),(11,1,null,'2026-03-01',null)",
                // 部门11规律排班；101 在3日有日历排班；103 在25日有日历排班
                "insert into uf_pbjg (dxlx,pbdxbm,pbtj,bcrq,bcxx) values ('2',11,'0','2026-03-03',1),('2',11,'0','2026-03-04',2)",
                "insert into uf_pbjg (dxlx,pbdxry,pbtj,bcrq,bcxx) values ('0',101,'2','2026-03-03',3),('0',103,'2','2026-03-25',1)");
    }

    private static JSONArray schedule(String userId, String... params) throws Exception {
        // 同名参数取第一个：params 在前，其后为默认值
        List<String> all = new ArrayList<>(Arrays.asList(params));
        // The defaults come after params, so an earlier dateTime, pageindex or pageSize in params
        // wins.
        all.addAll(Arrays.asList("dateTime", "2026-03", "tableName", "uf_pbjg", "pageindex", "1", "pageSize", "10"));
        JSONObject answer = TestHost.call("GET", PATH + "queryDepartSchedule", userId, all.toArray(new String[0]));
        assertTrue(answer.getBoolean("status"), answer.toJSONString());
        // March has 31 day columns, plus 4 further columns. A different month in dateTime would
        // break this check.
        assertEquals(31 + 4, answer.getJSONObject("data").getJSONArray("columns").size());
        return answer.getJSONObject("data").getJSONArray("datas");
    }

    private static List<String> ids(JSONArray datas) {
        return datas.stream().map(e -> ((JSONObject) e).getString("resourceId")).collect(Collectors.toList());
    }

    /**
     * Returns null when the row has no entry for that date. Otherwise it appends (只读) when edit is
     * false.
     */
    private static String cell(JSONArray datas, int index, String date) {
        JSONObject cell = datas.getJSONObject(index).getJSONObject(date);
        return cell == null ? null : cell.getString("content") + (cell.getBoolean("edit") ? "" : "(只读)");
    }

    @Test
    void listShowsShiftsTable() throws Exception {
        JSONObject data = TestHost.get(PATH + "list", "resourceIds", "1,2").getJSONObject("data");
        assertEquals(true, data.getBoolean("status"));
        // The first column is sent with display "false", so it is hidden.
        assertEquals("false", data.getJSONArray("columns").getJSONObject(0).getString("display"));
        // The shifts come back in id order 1, 2, 3.
        assertEquals(Arrays.asList("早班", "晚班", "休息班"), data.getJSONArray("datas").stream()
                .map(e -> ((JSONObject) e).getString("mc")).collect(Collectors.toList()));
    }

    @Test
    void administratorSeesPagedPersonsWithActualShifts() throws Exception {
        // The parameter is spelled "deparment" because the endpoint reads that name. Type 2 with
        // department 11 returns its persons 101 and 102.
        JSONArray datas = schedule(null, "type", "2", "deparment", "11");
        assertEquals(Arrays.asList("101", "102"), ids(datas));
        assertEquals("研发部", datas.getJSONObject(0).getString("department"));
        assertEquals("总公司", datas.getJSONObject(0).getString("subcompany"));
        // 日历排班优先于部门的规律排班
        assertEquals("休息班", cell(datas, 0, "2026-03-03"));
        // 101 has no calendar row on the 4th, so department 11's regular shift 2 shows.
        assertEquals("晚班", cell(datas, 0, "2026-03-04"));
        // 102 has no personal rows, so it inherits department 11's shift 1 on the 3rd.
        assertEquals("早班", cell(datas, 1, "2026-03-03"));
        // Type 0 lists all five persons in id order (1, 101, 102, 103, 104). Page 2 of size 2
        // therefore holds 102 and 103.
        assertEquals(Arrays.asList("102", "103"), ids(schedule(null, "type", "0", "pageSize", "2", "pageindex", "2")));
        // 总数为全部人员，不是当页的人数
        assertEquals(5, TestHost.get(PATH + "queryDepartSchedule", "type", "0", "dateTime", "2026-03", "tableName", "uf_pbjg", "pageindex", "2", "pageSize", "2")
                .getJSONObject("data").getIntValue("count"));
    }

    @Test
    void plannerSeesPersonsOfItsGroupsEditableWithinTheirDates() throws Exception {
        // 101 comes from group 9, and 103 and 104 come from group 10's filter subcompanyid1 = 2.
        // Person 1 belongs only to group 11, whose userfor is '0', and does not appear.
        JSONArray datas = schedule("102", "type", "0");
        assertEquals(Arrays.asList("101", "102", "103", "104"), ids(datas));
        // Group 9 covers 101 only from the 10th, so the 3rd is read-only.
        assertEquals("休息班(只读)", cell(datas, 0, "2026-03-03"));
        assertEquals("早班", cell(datas, 1, "2026-03-03"));
        // Group 10 ends on the 20th, so 103's shift on the 25th is read-only.
        assertEquals("早班(只读)", cell(datas, 2, "2026-03-25"));
    }

    @Test
    void saveCalendarWorkKeepsToThePlannersPersons() throws Exception {
        // Planner 102 saves shift 2 for four persons, including person 1, who is outside its
        // groups.
        JSONObject answer = TestHost.call("POST", PATH + "saveCalendarWork", "102", "bcxx", "2", "resourceIds", "101,103,104,1", "date", "2026-03-12");
        assertEquals(true, answer.getJSONObject("data").getBoolean("result"));
        // Called without a user, this saves as the administrator and sets 101 back to shift 1 on
        // the same day.
        TestHost.post(PATH + "saveCalendarWork", "bcxx", "1", "resourceIds", "101", "date", "2026-03-12");
        // 系统管理员的保存覆盖同一天的日历排班；日期类型取默认日历
        assertEquals(Arrays.asList("101 1 1", "103 2 1", "104 2 1"), DbTools.getSqlToList("select concat(pbdxry,' ',bcxx,' ',rqlx) s from uf_pbjg"
                + " where pbtj='2' and bcrq='2026-03-12' and dxlx='0' and sfxx='0' and formmodeid=41 order by pbdxry")
                .stream().map(e -> e.get("s")).collect(Collectors.toList()));
    }
}
