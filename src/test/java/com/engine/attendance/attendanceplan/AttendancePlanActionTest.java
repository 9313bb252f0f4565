package com.engine.attendance.attendanceplan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.engine.common.util.Utils;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.TestHost;

class AttendancePlanActionTest {

    @BeforeAll
    static void rows() throws Exception {
        TestHost.start();
        String fa = Utils.getFormmodeIdMap().get("uf_jcl_kq_kqfa");
        String zhgs = Utils.getFormmodeIdMap().get("uf_jcl_kq_zhgs");
        TestHost.sql("delete from hrmdepartment", "delete from hrmresource", "delete from uf_jcl_kq_kqxm",
                "delete from uf_jcl_kq_kqfa", "delete from uf_jcl_kq_kqfa_dt1", "delete from uf_jcl_syzz",
                "delete from uf_ryqz_dt1", "delete from uf_jcl_kq_zhgs",
                "insert into hrmdepartment values (10,'总部',0,1),(11,'研发部',10,1),(12,'测试组',11,1),(20,'销售部',0,1)",
                "insert into hrmresource (id,lastname,departmentid,subcompanyid1) values (101,'张三',20,1),(102,'李四',12,1),(103,'王五',20,2),(104,'赵六',20,2),(105,'钱七',20,3)",
                "insert into uf_jcl_kq_kqxm (id,mc,tyxm,xmlx) values (1,'通用',1,3),(2,'个人',0,0),(3,'部门',0,2),(4,'分组',0,5),(5,'过期分组',0,5)",
                "insert into uf_jcl_kq_kqfa (id,mc) values (1,'个人方案'),(2,'部门方案'),(3,'分组方案'),(4,'过期分组方案')",
                "insert into uf_jcl_kq_kqfa_dt1 (mainid,kqxm) values (1,2),(2,3),(3,4),(4,5)",
                // 人员分组 7：104 在上半年，以及分部3的人员；人员分组 8：103 在去年
                "insert into uf_ryqz_dt1 (mainid,empid,filters,bdate,edate) values (7,104,null,'2026-01-01','2026-06-30'),"
                        + "(7,null,'subcompanyid1 = 3','2026-01-01',null),(8,103,null,'2025-01-01','2025-12-31')",
                "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values (" + fa + ",1,'0','101-张三'),(" + fa + ",2,'2','10-总部'),"
                        + "(" + fa + ",3,'1','7-分组'),(" + fa + ",4,'1','8-过期分组'),(" + fa + ",4,'3','9-分部9')",
                "insert into uf_jcl_kq_zhgs (id,mc) values (1,'个人综合工时'),(2,'部门综合工时')",
                "insert into uf_jcl_syzz (modeid,dataid,dxlx,dx) values (" + zhgs + ",1,'0','101-张三'),(" + zhgs + ",2,'2','11-研发部')");
    }

    private static Set<String> ids(String path, String resourceId, String startDate, String endDate) throws Exception {
        JSONObject answer = TestHost.post(path, "resourceId", resourceId, "startDate", startDate, "endDate", endDate);
        assertEquals("200", answer.getString("code"));
        JSONArray data = answer.getJSONObject("data").getJSONArray("data");
        Set<String> ids = new TreeSet<>();
        for (int i = 0; i < data.size(); i++) {
            ids.add(data.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    private static Set<String> items(String resourceId, String startDate, String endDate) throws Exception {
        return ids("/attendance/attendanceplan/getAttendanceItemsByPerson", resourceId, startDate, endDate);
    }

    @Test
    void attendanceItemsCoverPersonAndParentDepartment() throws Exception {
        assertEquals(new TreeSet<>(java.util.Arrays.asList("1", "2")), items("101", "2026-03-01", "2026-03-31"));
        assertEquals(new TreeSet<>(java.util.Arrays.asList("1", "3")), items("102", "2026-03-01", "2026-03-31"));
        assertEquals(new TreeSet<>(java.util.Arrays.asList("1")), items("103", "2026-03-01", "2026-03-31"));
    }

    @Test
    void personGroupCoversByPersonOrConditionWithinItsDates() throws Exception {
        assertEquals(new TreeSet<>(java.util.Arrays.asList("1", "4")), items("104", "2026-03-01", "2026-03-31"));
        assertEquals(new TreeSet<>(java.util.Arrays.asList("1")), items("104", "2026-08-01", "2026-08-31"));
        assertEquals(new TreeSet<>(java.util.Arrays.asList("1", "4")), items("105", "2026-08-01", "2026-08-31"));
    }

    @Test
    void workHoursItemsCoverPersonAndParentDepartment() throws Exception {
        String path = "/attendance/attendanceplan/getWorkHoursItemByPerson";
        assertEquals(new TreeSet<>(java.util.Arrays.asList("1")), ids(path, "101", "2026-03-01", "2026-03-31"));
        assertEquals(new TreeSet<>(java.util.Arrays.asList("2")), ids(path, "102", "2026-03-01", "2026-03-31"));
        assertEquals(new TreeSet<>(), ids(path, "103", "2026-03-01", "2026-03-31"));
    }
}
