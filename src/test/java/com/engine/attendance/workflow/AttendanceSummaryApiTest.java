/*
 * Tests the attendance summary web API against seeded organisation, attendance result, make-up
 * punch and allowance tables. rows() builds a subcompany tree (3 under 2, 9 separate), three
 * people and two March 2026 summary headers for subcompanies 2 and 9, once for the class. One test
 * triggers background summary generation and polls for its detail rows. The others call the report
 * and search-condition endpoints and flatten the JSON with rows() into one comparable string.
 */
package com.engine.attendance.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.engine.common.util.DbTools;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.TestHost;

class AttendanceSummaryApiTest {

    private static final String API = "/attendance/workflow/attendancesummary";

    @BeforeAll
    static void rows() throws Exception {
        TestHost.start();
        // The headers' nd and yf come from today's date so "this month" (typeselect 9) finds them
        // on any run date. Their ksrq and jsrq stay fixed to March 2026.
        LocalDate now = LocalDate.now();
        TestHost.sql("delete from hrmsubcompany", "delete from hrmdepartment", "delete from hrmresource", "delete from uf_jcl_kq_kqxm",
                "delete from uf_jcl_kq_cqjg", "delete from uf_jcl_kq_bdkjl", "delete from uf_jcl_kq_cqjt", "delete from uf_jcl_kq_cqhz",
                "delete from uf_jcl_kq_cqhz_dt1", "delete from kq_holidayset",
                // 分部2 下有3；9 另一分部；303 已离职
                "insert into hrmsubcompany (id,subcompanyname,supsubcomid) values (1,'总部',0),(2,'华东分部',1),(3,'上海子公司',2),(9,'华北分部',1)",
                "insert into hrmdepartment (id,departmentname,supdepid,subcompanyid1) values (30,'生产部',0,2),(31,'一车间',30,3),(90,'北京部',0,9)",
                "insert into hrmresource (id,lastname,departmentid,subcompanyid1,status) values (301,'张三',30,2,1),(302,'李四',31,3,0),(303,'王五',90,9,5)",
                // 1 正常出勤、5 异常出勤（按出勤状态），2 工作日、3 休息日、4 节假日出勤（按日期类型）
                "insert into uf_jcl_kq_kqxm (id,mc,hsdw) values (1,'正常出勤','3'),(2,'工作日出勤','0'),(3,'休息日出勤','0'),(4,'节假日出勤','0'),"
                        + "(5,'异常出勤','3'),(62,'加班','1'),(71,'补卡','3'),(81,'夜班津贴','1')",
                "insert into uf_jcl_kq_cqjg (ygid,rq,fbid,bm,cqzt,rqlx,xm1,sc1) values (301,'2026-03-02',2,30,'0','0',62,2),"
                        + "(301,'2026-03-03',2,30,'1','0',62,1.5),(302,'2026-03-07',3,31,'0','2',null,null),(303,'2026-03-02',9,90,'0','0',null,null),"
                        + "(301,'2026-04-01',2,30,'0','0',62,3)",
                "insert into uf_jcl_kq_bdkjl (bdkry,dkrq,bdklx) values (301,'2026-03-02',71),(301,'2026-03-03',71),(301,'2026-04-01',71)",
                "insert into uf_jcl_kq_cqjt (yg,rq,jtlx,sc) values (301,'2026-03-02',81,8)",
                "insert into uf_jcl_kq_cqhz (id,fb,ksrq,jsrq,nd,yf) values (1,2,'2026-03-01','2026-03-31'," + now.getYear() + "," + now.getMonthValue()
                        + "),(2,9,'2026-03-01','2026-03-31'," + now.getYear() + "," + now.getMonthValue() + ")",
                "insert into kq_holidayset (holidaydate,changetype,holidaydesc) values ('2026-03-08',1,'妇女节'),('2026-05-01',1,'劳动节')");
    }

    private static JSONObject report(String data) throws Exception {
        // The filter object is sent as a JSON string in the single form field data.
        return TestHost.post(API + "/getCqSummaryReport", "data", data);
    }

    private static String rows(JSONObject report) {
        List<String> rows = new ArrayList<>();
        JSONArray datas = report.getJSONArray("datas");
        for (int i = 0; i < datas.size(); i++) {
            JSONObject row = datas.getJSONObject(i);
            // The id fields are removed and the remaining item columns are sorted by key through a
            // TreeMap. Each row then reads "name subcompany department {kqxm_x=...}".
            rows.add(row.getString("lastname") + " " + row.getString("subcompany") + " " + row.getString("department") + " "
                    + new TreeMap<>(row.fluentRemove("lastname").fluentRemove("subcompany").fluentRemove("department")
                    .fluentRemove("resourceId").fluentRemove("subcompanyId").fluentRemove("departmentId")));
        }
        // The total count comes first. For example, a one-row page yields "2 [李四 ...]" when two
        // people match.
        return report.getString("count") + " " + rows;
    }

    @Test
    void summaryDetailsOfEachRecordFromItsSubcompanyTreeAndPeriod() throws Exception {
        // addAttendanceSummary answers {} at once. The loop then waits at most 100 × 100 ms for
        // summary 2 to get both of its detail rows.
        assertEquals("{}", TestHost.post(API + "/addAttendanceSummary", "mainIds", "1,2").toString());
        // 后台运行：等到第二条汇总的明细写入
        for (int i = 0; i < 100 && DbTools.getSqlToList("select id from uf_jcl_kq_cqhz_dt1 where mainid = 2").size() < 2; i++) {
            Thread.sleep(100);
        }
        // 出勤状态、日期类型、出勤项目各计次数与时长；补卡、津贴按分部取；4 月的不计
        assertEquals("[1 301 1 1 - - - 2 30, 1 301 2 2 2.00 - - 2 30, 1 301 5 1 - - - 2 30, 1 301 62 2 - 3.50 - 2 30, 1 301 71 2 - - - 2 30, "
                        + "1 301 81 1 - 8.00 - 2 30, 1 302 1 1 - - - 3 31, 1 302 3 1 1.00 - - 3 31, 2 303 1 1 - - - 9 90, 2 303 2 1 1.00 - - 9 90]",
                DbTools.getSqlToList("select concat_ws(' ',mainid,ry,kqxm,lc,ifnull(lt,'-'),ifnull(ls,'-'),ifnull(lf,'-'),gzfb,gzbm) r "
                        + "from uf_jcl_kq_cqhz_dt1 order by mainid,ry,kqxm").toString().replace("{r=", "").replace("}", ""));
        // 本月(9)：读已生成的汇总明细
        assertEquals("1 [李四 上海子公司 一车间 {kqxm_1=1, kqxm_3=1.00}]", rows(report("{\"typeselect\":\"9\",\"departmentId\":\"31\"}")));
    }

    @Test
    void reportOfAPeriodFilteredAndPaged() throws Exception {
        // Subcompanies 2 and 3 with status 8 match 301 and 302. Page 2 of size 1 holds the second
        // of them, 302.
        JSONObject report = report("{\"typeselect\":\"6\",\"fromDate\":\"2026-03-01\",\"toDate\":\"2026-03-31\",\"subCompanyId\":\"2,3\","
                + "\"status\":\"8\",\"pageSize\":\"1\",\"pageIndex\":\"2\"}");
        assertEquals("2 [李四 上海子公司 一车间 {kqxm_1=1, kqxm_3=1.0}]", rows(report));
        // These fields read page 2 of 2, with a previous page (1) and no next page (0).
        assertEquals("2 2 1 0", report.getString("pageindex") + " " + report.getString("pagecount") + " "
                + report.getString("ishavepre") + " " + report.getString("ishavenext"));
        // Only holidays inside the period are returned. 2026-05-01 is excluded.
        assertEquals("[{\"date\":\"2026-03-08\",\"name\":\"妇女节\",\"type\":\"1\"}]", report.getString("holidays"));
        List<String> columns = new ArrayList<>();
        for (Object column : report.getJSONArray("columns")) {
            columns.add(((JSONObject) column).getString("title") + ((JSONObject) column).getString("unit"));
        }
        // Each column shows its title followed by its unit, one per leave/attendance item in id
        // order after the three name columns.
        assertEquals("[姓名, 分部, 部门, 正常出勤次, 工作日出勤天, 休息日出勤天, 节假日出勤天, 异常出勤次, 加班小时, 补卡次, 夜班津贴小时]", columns.toString());
        // 正式(1) 只剩 301：补卡与津贴也算入
        assertEquals("1 [张三 华东分部 生产部 {kqxm_1=1, kqxm_2=2.0, kqxm_5=1, kqxm_62=3.5, kqxm_71=2, kqxm_81=8.0}]",
                rows(report("{\"typeselect\":\"6\",\"fromDate\":\"2026-03-01\",\"toDate\":\"2026-03-31\",\"status\":\"1\"}")));
        // 在职(8) 不含已离职的 303；全部(9) 含
        String period = "{\"typeselect\":\"6\",\"fromDate\":\"2026-03-01\",\"toDate\":\"2026-03-31\",\"resourceId\":\"303\",\"status\":";
        // 303 has status 5, so status 8 returns nothing for it while status 9 includes it.
        assertEquals("0 []", rows(report(period + "\"8\"}")));
        assertEquals("1 [王五 华北分部 北京部 {kqxm_1=1, kqxm_2=1.0}]", rows(report(period + "\"9\"}")));
    }

    @Test
    void searchConditionsAreTheFieldsTheReportReads() throws Exception {
        // Each item's domkey names are joined with commas. When options are present, their keys
        // follow after a colon, so the assertion fixes both the fields and the option order.
        JSONArray items = TestHost.post(API + "/getCqSummarySearchCondition").getJSONArray("condition").getJSONObject(0).getJSONArray("items");
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            fields.append(String.join(",", items.getJSONObject(i).getJSONArray("domkey").toJavaList(String.class)));
            JSONArray options = items.getJSONObject(i).getJSONArray("options");
            for (int j = 0; options != null && j < options.size(); j++) {
                fields.append(j == 0 ? ":" : ",").append(options.getJSONObject(j).getString("key"));
            }
            fields.append(' ');
        }
        assertEquals("typeselect,fromDate,toDate:0,1,2,3,4,5,7,8,6,9,10 subCompanyId departmentId resourceId status:0,1,2,3,4,5,6,7,8,9 ",
                fields.toString());
    }
}
