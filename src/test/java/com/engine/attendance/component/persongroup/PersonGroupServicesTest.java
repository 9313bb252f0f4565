/*
 * Calls PersonGroupServiceImpl and SchedulingResultsServiceImpl directly through ServiceUtil and
 * flattens the maps they return with column. The first block seeds HR field metadata: built-in and
 * custom fields, select options, browser urls and labels. The second block seeds one person in a
 * department tree, a group, shifts, a team and schedule rows at every level. The field test checks
 * that fields are grouped by type. The save test checks that only one bill's organization rows are
 * replaced. The scheduling tests check lookup from the nearest level, the per-day result actually
 * used, and paging.
 */
package com.engine.attendance.component.persongroup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.engine.attendance.component.persongroup.service.impl.PersonGroupServiceImpl;
import com.engine.attendance.component.persongroup.service.impl.SchedulingResultsServiceImpl;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.TestHost;
import weaver.general.Util;
import weaver.hrm.User;

/**
 * 人员分组服务（人事字段条件、适用组织）与排班结果服务（逐级查找的排班、实际使用的排班）
 */
class PersonGroupServicesTest {

    private static final User USER = new User(1);

    @BeforeAll
    static void rows() throws Exception {
        TestHost.start();
        // 'other' sits in field group 2 and never appears in the results. Only language 7 labels
        // are inserted, so 'lastname' (label 413) has no showName.
        TestHost.sql("delete from hrm_fieldgroup", "delete from hrm_formfield", "delete from cus_formfield", "delete from cus_formdict",
                "delete from hrm_selectitem", "delete from cus_selectitem", "delete from wf_browser_config", "delete from htmllabelinfo where indexid in (416,464,600)",
                "insert into hrm_fieldgroup values (1,'1'),(2,'2')",
                "insert into hrm_formfield (fieldid,fieldname,fieldlabel,fieldhtmltype,type,fieldorder,groupid) values "
                        + "(1,'sex',416,'5',1,1,1),(2,'birthday',464,'3',2,2,1),(3,'lastname',413,'1',1,0,1),(4,'other',500,'5',1,1,2)",
                "insert into cus_formfield (fieldid,fieldlable,fieldorder,groupid,scope,scopeid) values (5,600,3,1,'HrmCustomFieldByInfoType',-1)",
                "insert into cus_formdict (id,fieldname,fieldhtmltype,type) values (5,'field5','5',1)",
                "insert into hrm_selectitem values (1,'0','男'),(1,'1','女')", "insert into cus_selectitem values (5,'0','甲')",
                "insert into wf_browser_config values (1,'/select'),(2,'/date')",
                "insert into htmllabelinfo (indexid,labelname,languageid) values (416,'性别',7),(464,'出生日期',7),(600,'学历',7)",
                "delete from hrmsubcompany", "delete from hrmdepartment", "delete from hrmresource", "delete from uf_jcl_kq_bcxx",
                "delete from uf_jcl_kq_hxbz", "delete from uf_ryqz", "delete from uf_ryqz_dt1", "delete from uf_pbjg",
                "insert into hrmsubcompany (id,subcompanyname) values (1,'总公司')", "insert into hrmdepartment (id,departmentname,supdepid,subcompanyid1) values (10,'总部',0,1),(11,'研发部',10,1)",
                "insert into hrmresource (id,lastname,departmentid,subcompanyid1) values (101,'张三',11,1)",
                "insert into uf_jcl_kq_bcxx (id,mc) values (1,'早班'),(2,'晚班'),(3,'休息班')", "insert into uf_jcl_kq_hxbz values (1,'一班组')",
                "insert into uf_ryqz (id,mc) values (7,'一组')", "insert into uf_ryqz_dt1 (mainid,empid,bdate) values (7,101,'2020-01-01')",
                // 101 本人规律排班、所在人员分组日历排班、上级部门导入排班、分部流程排班；部门11的规律排班被本人的规律排班取代
                "insert into uf_pbjg (dxlx,pbdxry,pbdxryfz,pbdxbm,pbdxfb,pbtj,bcrq,bcxx,hxbz) values ('0',101,null,null,null,'0','2026-03-01',1,null),"
                        + "('1',null,7,null,null,'2','2026-03-01',3,null),('1',null,7,null,null,'2','2026-03-02',2,null),"
                        + "('2',null,null,11,null,'0','2026-03-01',2,null),('2',null,null,11,null,'0','2026-03-03',2,null),"
                        + "('2',null,null,10,null,'1','2026-03-03',3,null),('3',null,null,null,1,'5','2026-03-04',null,1)");
    }

    /** 每行所列字段中不为空的值，以空格连接 */
    private static List<String> column(List<Map<String, Object>> list, String... keys) {
        // Util.null2String turns missing values into "", and the filter drops them. Rows with
        // fewer filled columns therefore produce shorter strings, for example "7 0 101-张三" with no
        // aqjb.
        return list.stream().map(e -> Arrays.stream(keys).map(k -> Util.null2String(e.get(k))).filter(v -> !v.isEmpty())
                .collect(Collectors.joining(" "))).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> hrmCondition(String fieldType) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("fieldType", fieldType);
        // getHrmCondition returns a map whose data entry is the list of fields, so the cast
        // extracts it.
        return (List<Map<String, Object>>) ServiceUtil.getService(PersonGroupServiceImpl.class, USER).getHrmCondition(params, USER).get("data");
    }

    @Test
    void hrmConditionListsFieldsByType() {
        List<Map<String, Object>> selects = hrmCondition("1");
        // Type 1 lists the select fields, both built-in (sex) and custom (field5), with their
        // labels and the /select url.
        assertEquals(Arrays.asList("sex 性别 /select", "field5 学历 /select"), column(selects, "fieldname", "showName", "linkurl"));
        assertEquals(Arrays.asList("男", "女"), column((List<Map<String, Object>>) selects.get(0).get("selectItems"), "selectname"));
        assertEquals(Arrays.asList("甲"), column((List<Map<String, Object>>) selects.get(1).get("selectItems"), "selectname"));
        // Type 0 yields the date field, and type 2 yields the text field.
        assertEquals(Arrays.asList("birthday 出生日期 /date"), column(hrmCondition("0"), "fieldname", "showName", "linkurl"));
        assertEquals(Arrays.asList("lastname"), column(hrmCondition("2"), "fieldname"));
    }

    @Test
    void saveApplicableOrganizationRewritesOneRecord() {
        // Two bills under modeid 40, so the save can be checked not to touch bill 8.
        TestHost.sql("delete from uf_jcl_syzz", "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values (40,7,'3','1-总公司'),(40,8,'0','101-张三')");
        Map<String, Object> params = Maps.newHashMap();
        params.put("billid", "7");
        params.put("modeId", "40");
        params.put("data", "[{\"dxlx\":0,\"dx\":\"101-张三\"},{\"dxlx\":\"2\",\"dx\":\"11-研发部\",\"aqjb\":\"10\"}]");
        // dxlx is sent once as the number 0 and once as the string "2". Both are stored as plain
        // values.
        assertEquals(true, ServiceUtil.getService(PersonGroupServiceImpl.class, USER).saveApplicableOrganization(params).get("result"));
        // Bill 7's old subcompany row is gone and replaced by the two posted rows, while bill 8
        // keeps its row.
        assertEquals(Arrays.asList("7 0 101-张三", "7 2 11-研发部 10", "8 0 101-张三"),
                column(DbTools.getSqlToList("select dataid,dxlx,dx,aqjb from uf_jcl_syzz where modeid=40 order by dataid,dxlx"), "dataid", "dxlx", "dx", "aqjb"));
    }

    /**
     * Always queries uf_pbjg for March. nameValues are read as name and value pairs that may
     * override these defaults.
     */
    private static Map<String, Object> query(boolean actualUse, String... nameValues) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("tableName", "uf_pbjg");
        params.put("startDate", "2026-03-01");
        params.put("endDate", "2026-03-31");
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        SchedulingResultsServiceImpl service = ServiceUtil.getService(SchedulingResultsServiceImpl.class);
        return actualUse ? service.queryDataTableActualUse(params) : service.queryDataTable(params);
    }

    @SuppressWarnings("unchecked")
    private static List<String> data(Map<String, Object> result, String... keys) {
        return column((List<Map<String, Object>>) result.get("data"), keys);
    }

    @Test
    void schedulingResultsOfPersonComeFromTheNearestLevelForEachWay() {
        String[] person = {"recurrence", "1", "pblx", "0", "pbdx", "101", "current", "1", "pageSize", "10"};
        Map<String, Object> result = query(false, person);
        // Of the 7 rows, department 11's two regular rows are dropped because 101 has its own
        // regular row, which leaves 5.
        assertEquals(5, result.get("total"));
        // Each way (pbtj) comes from the nearest level that has it: regular from the person,
        // import from department 10, calendar from group 7, and workflow from subcompany 1.
        assertEquals(Arrays.asList("0 2026-03-01 1-早班 101-张三", "1 2026-03-03 3-休息班 10-总部", "2 2026-03-01 3-休息班 7-一组",
                "2 2026-03-02 2-晚班 7-一组", "5 2026-03-04 1-一班组 1-总公司"), data(result, "pbtj", "bcrq", "bcxx", "hxbz", "pbdxry", "pbdxbm", "pbdxryfz", "pbdxfb"));
        // One row per day. On the 1st the calendar row (2) is chosen over the regular one (0), and
        // the 4th's workflow row has no shift.
        assertEquals(Arrays.asList("2026-03-01 2 3-休息班", "2026-03-02 2 2-晚班", "2026-03-03 1 3-休息班", "2026-03-04 5"),
                data(query(true, person), "bcrq", "pbtj", "bcxx"));
        // 最后一页只有余下的行
        assertEquals(Arrays.asList("2026-03-02", "2026-03-04"),
                data(query(false, "recurrence", "1", "pblx", "0", "pbdx", "101", "current", "2", "pageSize", "3"), "bcrq"));
    }

    @Test
    void schedulingResultsOfDepartmentArePaged() {
        // Department 11 has two regular rows, and page 2 of size 1 holds the second, dated the
        // 3rd.
        Map<String, Object> result = query(false, "pblx", "2", "pbdx", "11", "current", "2", "pageSize", "1");
        assertEquals(2, result.get("total"));
        assertEquals(Arrays.asList("2026-03-03 11-研发部"), data(result, "bcrq", "pbdxbm"));
        // 未选对象类型时不按排班对象过滤
        result = query(false, "pbdx", "11", "current", "3", "pageSize", "3");
        // Without pblx, all 7 rows count, and page 3 of size 3 holds only the 7th row.
        assertEquals(7, result.get("total"));
        assertEquals(Arrays.asList("2026-03-04"), data(result, "bcrq"));
    }
}
