/*
 * Static helpers for attendance person groups and shift scheduling. They find which groups a
 * person belongs to, expand group details into employee ids, write scheduling results to uf_pbjg,
 * and load id-to-name maps. Membership checks and expansion both go through getUserIds. It takes a
 * detail's empid directly, or else runs the detail's filters condition against hrmresource.
 * insertShiftSchedulingResults replaces rows per organization by deleting rows with the same
 * object, shift date and route before inserting. The name lookups share getNameMap, which runs its
 * query on every call.
 */
package com.engine.attendance.component.persongroup.commonutil;

import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSet;
import weaver.general.Util;

/**
 * 人员分组公共方法
 */
public class PersongroupCommonUtil {

    private static final Logger log = LoggerFactory.getLogger(PersongroupCommonUtil.class);

    /**
     * 人员所在的人员分组
     * @param personGroupData 人员分组明细(mainid,empid,filters,bdate,edate)
     * @param resourceId 人员id
     * @param startDate 开始日期，为空时不按日期过滤
     * @param endDate 结束日期，为空时不按日期过滤
     * @return 人员分组id
     */
    public static Set<String> getPersonnelGroupingByPerson(List<Map<String, Object>> personGroupData, String resourceId, String startDate, String endDate) {
        Set<String> personnelGroupIds = Sets.newHashSet();
        for (Map<String, Object> data : personGroupData) {
            String mainid = Util.null2String(data.get("mainid"));
            String empid = Util.null2String(data.get("empid"));
            String filters = Util.null2String(data.get("filters"));
            String bdate = Util.null2String(data.get("bdate"));
            String edate = Util.null2String(data.get("edate"));
            // 分组明细的有效期与查询期间不重叠时跳过
            if (!"".equals(Util.null2String(endDate)) && !"".equals(bdate)
                    && DateUtil.getTime(bdate).compareTo(DateUtil.getTime(endDate)) > 0) {
                // An empty bdate or endDate disables this check, so open-ended details and
                // unbounded queries keep the row. Values are compared as parsed LocalDateTime, so
                // a bare date counts as midnight.
                continue;
            }
            if (!"".equals(Util.null2String(startDate)) && !"".equals(edate)
                    && DateUtil.getTime(edate).compareTo(DateUtil.getTime(startDate)) < 0) {
                // Only a detail that ended strictly before the queried start is skipped; an edate
                // equal to startDate still overlaps.
                continue;
            }
            // Passing resourceId narrows the filter query to this one person instead of expanding
            // the whole group; an empid detail is matched directly.
            if (getUserIds(data, resourceId).contains(resourceId)) {
                // The set stores group main ids, so several matching details of the same group
                // yield one id.
                personnelGroupIds.add(mainid);
            }
        }
        return personnelGroupIds;
    }

    /**
     * 人员分组明细包含的全部人员
     * @param personnelGrouping 人员分组明细(empid,filters)
     * @return 人员id
     */
    public static Set<String> getUserIdsByPersonnelGrouping(List<Map<String, Object>> personnelGrouping) {
        Set<String> userIds = Sets.newHashSet();
        for (Map<String, Object> data : personnelGrouping) {
            // A null resourceId leaves the filter query unrestricted. No date filtering happens
            // here, and ids from all details are merged into one set.
            userIds.addAll(getUserIds(data, null));
        }
        return userIds;
    }

    /**
     * 一条人员分组明细包含的人员：选的单个员工，或按条件筛选的员工；resourceId 不为空时只查该人员
     */
    private static Set<String> getUserIds(Map<String, Object> data, String resourceId) {
        Set<String> userIds = Sets.newHashSet();
        String empid = Util.null2String(data.get("empid"));
        String filters = Util.null2String(data.get("filters"));
        // An empid takes precedence and its filters are ignored. A detail with neither empid nor
        // filters contributes no ids.
        if (!"".equals(empid)) {
            userIds.add(empid);
        } else if (!"".equals(filters)) {
            // Full-width spellings of the keywords are replaced with ASCII "and"/"or" so the
            // stored condition runs as SQL.
            filters = filters.replace("ａｎｄ", "and");
            filters = filters.replace("ｏｒ", "or");
            String sql = "select a.id from hrmresource a where (" + filters + ")";
            // Conditions that mention custom fields need cus_fielddata joined on the employee id,
            // limited to the HrmCustomFieldByInfoType scope with scopeid -1.
            if (filters.contains("field")) {
                sql = "select a.id from hrmresource a left join cus_fielddata b on a.id=b.id where scope='HrmCustomFieldByInfoType' and scopeid=-1 and (" + filters + ")";
            }
            if (resourceId != null) {
                // The id goes through Util.getIntValue before it is appended, so only its integer
                // value reaches the query.
                sql += " and a.id = " + Util.getIntValue(resourceId);
            }
            log.info("getPersonnelGroupingByPerson filter sql : {}", sql);
            for (Map<String, Object> map : DbTools.getSqlToList(sql)) {
                userIds.add(Util.null2String(map.get("id")));
            }
        }
        return userIds;
    }

    /**
     * 规律排班起始日期(bdate)到执行日期(executeDate)的天数，即执行日期在排班周期中的位置
     */
    public static int getBetweenDays(Map<String, Object> data) {
        // Counts whole days with times ignored: a bdate on day 1 and an executeDate on day 8 of
        // the same month give 7; the same day gives 0; an executeDate before bdate gives a
        // negative number.
        return DateUtil.getBetweenDays(Util.null2String(data.get("bdate")), Util.null2String(data.get("executeDate")));
    }

    /**
     * 写入排班结果(uf_pbjg)：每个适用组织各一份，同一对象、班次日期和排班途径的旧结果先删除
     * @param organizationList 适用组织(dxlx 0-人员 1-人员分组 2-部门 3-分部，dx 为 "对象id-名称" 或对象id)
     * @param insertDataList 排班数据
     * @param formmodeid 排班结果的建模模块id
     */
    @SuppressWarnings("rawtypes")
    public static boolean insertShiftSchedulingResults(List<Map<String, Object>> organizationList, List<Map<String, Object>> insertDataList, String formmodeid) {
        // Indexed by dxlx: 0 person → pbdxry, 1 person group → pbdxryfz, 2 department → pbdxbm, 3
        // subcompany → pbdxfb. dxlx must be 0–3 to index this array.
        String[] objectFields = {"pbdxry", "pbdxryfz", "pbdxbm", "pbdxfb"};
        // The order must line up with the insert: formmodeid, dxlx and the object column plus
        // these ten fields make the 13 placeholders.
        String[] fields = {"pbtj", "pbgl", "bcrq", "rqlx", "sfxx", "sfdkpp", "hxbz", "bcxx", "pbrq", "pbsj"};
        boolean result = true;
        RecordSet rs = new RecordSet();
        for (Map<String, Object> organization : organizationList) {
            String dxlx = Util.null2String(organization.get("dxlx"));
            // A value like "12-Sales" becomes "12"; a plain id stays unchanged.
            String dx = Util.null2String(organization.get("dx")).split("-")[0];
            String objectField = objectFields[Util.getIntValue(dxlx)];
            List<List> deleteLists = Lists.newArrayList();
            List<List> insertLists = Lists.newArrayList();
            for (Map<String, Object> data : insertDataList) {
                // The delete key is object type, object, shift date and route. Rerunning therefore
                // replaces earlier rows instead of duplicating them, while rows from other routes
                // on the same date are kept.
                deleteLists.add(Lists.newArrayList(dxlx, dx, data.get("bcrq"), data.get("pbtj")));
                List<Object> values = Lists.newArrayList(formmodeid, dxlx, dx);
                for (String field : fields) {
                    String value = Util.null2String(data.get(field));
                    // Empty values are stored as SQL null rather than as empty strings.
                    values.add("".equals(value) ? null : value);
                }
                insertLists.add(values);
            }
            // For each organization the deletes run before the inserts. &= does not short-circuit,
            // so later batches still run after a failure, but the method then returns false.
            result &= rs.executeBatchSql("delete from uf_pbjg where dxlx=? and " + objectField + "=? and bcrq=? and pbtj=?", deleteLists);
            result &= rs.executeBatchSql("insert into uf_pbjg (formmodeid,dxlx," + objectField + "," + String.join(",", fields)
                    + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?)", insertLists);
        }
        log.info("insertShiftSchedulingResults organization : {}, size : {}, result : {}", organizationList.size(), insertDataList.size(), result);
        return result;
    }

    /**
     * 班次 id -> 名称
     */
    public static Map<String, Object> getClassesInformation() {
        return getNameMap("select id,mc name from uf_jcl_kq_bcxx");
    }

    /**
     * 部门 id -> 名称
     */
    public static Map<String, Object> getDepartment() {
        return getNameMap("select id,departmentname name from hrmdepartment");
    }

    /**
     * 分部 id -> 名称
     */
    public static Map<String, Object> getSubCompany() {
        return getNameMap("select id,subcompanyname name from hrmsubcompany");
    }

    /**
     * 人员分组 id -> 名称
     */
    public static Map<String, Object> getPersonGroup() {
        return getNameMap("select id,mc name from uf_ryqz");
    }

    /**
     * 候选班组 id -> 名称
     */
    public static Map<String, Object> getCandidateTeam() {
        return getNameMap("select id,mc name from uf_jcl_kq_hxbz");
    }

    /**
     * Keys are ids turned into strings and names are kept as returned. A duplicate id keeps the
     * last row.
     */
    private static Map<String, Object> getNameMap(String sql) {
        Map<String, Object> nameMap = Maps.newHashMap();
        DbTools.getSqlToList(sql).forEach(e -> nameMap.put(Util.null2String(e.get("id")), e.get("name")));
        return nameMap;
    }
}
