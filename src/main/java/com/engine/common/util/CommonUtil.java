package com.engine.common.util;

import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.attendance.enums.CheckBoxEnum;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import weaver.conn.RecordSet;
import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;
import weaver.soa.workflow.request.Cell;
import weaver.soa.workflow.request.Property;
import weaver.soa.workflow.request.RequestInfo;
import weaver.soa.workflow.request.Row;

/**
 * 公共方法
 */
public class CommonUtil {

    /**
     * 适用组织(uf_jcl_syzz)包含该人员的建模数据id
     * dxlx：0-人员，1-人员组，2-部门(含上级部门)，3-分部；dx 为 "对象id-名称"
     * @param startDate 人员分组的有效期在此之后，为空时不限
     * @param endDate 人员分组的有效期在此之前，为空时不限
     */
    public static Set<String> getDataIds(String userId, String modeId, String startDate, String endDate) {
        Set<String> dataIds = Sets.newHashSet();
        Map<String, Object> person = DbTools.getSqlToMap("select id,departmentid,subcompanyid1 from hrmresource where id =?", userId);
        String deptid = Util.null2String(person.get("departmentid"));
        // Own department plus its parents, so a rule assigned to any ancestor department also
        // applies.
        List<String> deptids = Lists.newArrayList((deptid + DepartmentComInfo.getAllParentDepartId(deptid, "")).split(","));
        List<Map<String, Object>> organizationList = DbTools.getSqlToList("select dxlx,dataid,dx from uf_jcl_syzz where modeid=?", modeId);
        for (Map<String, Object> organization : organizationList) {
            String dxlx = Util.null2String(organization.get("dxlx"));
            String id = Util.null2String(organization.get("dx")).split("-")[0];
            boolean contain = false;
            if ("0".equals(dxlx)) {
                contain = id.equals(userId);
            } else if ("1".equals(dxlx)) {
                List<Map<String, Object>> personGroupData = DbTools.getSqlToList("select mainid,empid,filters,bdate,edate from uf_ryqz_dt1 where mainid=?", id);
                // Only rows of group id are loaded, so the result contains id exactly when the
                // person is in that group within the dates.
                contain = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData, userId, startDate, endDate).contains(id);
            } else if ("2".equals(dxlx)) {
                contain = deptids.contains(id);
            } else if ("3".equals(dxlx)) {
                // Only the person's own subcompanyid1 matches, not parent subcompanies.
                contain = id.equals(Util.null2String(person.get("subcompanyid1")));
            }
            if (contain) {
                // Several organization rows can point at one dataid, and the set keeps it once.
                dataIds.add(Util.null2String(organization.get("dataid")));
            }
        }
        return dataIds;
    }

    /**
     * 建模数据的适用组织(uf_jcl_syzz)包含的全部人员
     */
    public static List<String> getEmpIds(String dataId, String modeId) {
        // The linked set drops people reached through more than one organization and keeps
        // first-seen order.
        Set<String> empIds = Sets.newLinkedHashSet();
        List<Map<String, Object>> organizationList = DbTools.getSqlToList("select dxlx,dx from uf_jcl_syzz where modeid=? and dataid=?", modeId, dataId);
        for (Map<String, Object> organization : organizationList) {
            String dxlx = Util.null2String(organization.get("dxlx"));
            String id = Util.null2String(organization.get("dx")).split("-")[0];
            String sql = null;
            if ("0".equals(dxlx)) {
                empIds.add(id);
            } else if ("1".equals(dxlx)) {
                // Group rows are taken here regardless of their bdate and edate.
                empIds.addAll(PersongroupCommonUtil.getUserIdsByPersonnelGrouping(
                        DbTools.getSqlToList("select mainid,empid,filters,bdate,edate from uf_ryqz_dt1 where mainid=?", id)));
            } else if ("2".equals(dxlx)) {
                // 部门及其全部下级部门
                Set<String> deptids = Sets.newHashSet(id);
                // Each pass adds children of every known department and stops when a pass adds
                // none. For A > B > C the size goes 1, 2, 3, 3. A loop in supdepid also ends,
                // because the set stops growing.
                for (int size = 0; size != deptids.size(); ) {
                    size = deptids.size();
                    DbTools.getSqlToList("select id from hrmdepartment where supdepid in (" + String.join(",", deptids) + ")")
                            .forEach(e -> deptids.add(Util.null2String(e.get("id"))));
                }
                sql = "select id from hrmresource where departmentid in (" + String.join(",", deptids) + ")";
            } else if ("3".equals(dxlx)) {
                sql = "select id from hrmresource where subcompanyid1 = " + Util.getIntValue(id);
            }
            if (sql != null) {
                DbTools.getSqlToList(sql).forEach(e -> empIds.add(Util.null2String(e.get("id"))));
            }
        }
        return Lists.newArrayList(empIds);
    }

    /**
     * 以 separator 分隔的 str 中是否有一项等于 target，如 ifContainStr("12,11,10", "11", ",")
     */
    public static boolean ifContainStr(String str, String target, String separator) {
        // split takes a regular expression, and whole items are compared. ("12,11,10", "1", ",")
        // is false. A null str becomes a single empty item.
        return Lists.newArrayList(Util.null2String(str).split(separator)).contains(target);
    }

    /**
     * 设置了假期额度(uf_jcl_kq_jqed)的假别，请假时需校验并扣减假期余额
     */
    public static List<String> getJqInfoWithAmount() {
        List<String> jqIds = Lists.newArrayList();
        DbTools.getSqlToList("select distinct jb from uf_jcl_kq_jqed where jb is not null").forEach(e -> jqIds.add(Util.null2String(e.get("jb"))));
        return jqIds;
    }

    /**
     * 批量插入，列为第一条数据的全部键
     */
    @SuppressWarnings("rawtypes")
    public static boolean insertBatch(List<Map<String, Object>> dataList, String tableName) {
        // dataList must not be empty. Columns come from the first map only, so later maps insert
        // null for missing keys and their extra keys are ignored.
        List<String> columns = Lists.newArrayList(dataList.get(0).keySet());
        List<List> rows = Lists.newArrayList();
        for (Map<String, Object> data : dataList) {
            rows.add(columns.stream().map(data::get).collect(Collectors.toList()));
        }
        String sql = "insert into " + tableName + " (" + String.join(",", columns) + ") values ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
        return new RecordSet().executeBatchSql(sql, rows);
    }

    /**
     * 拼接更新语句：update 表 set 列='值',... where 条件列='值' and ...
     */
    public static String makeUpdateSql(String tableName, Map<String, Object> dataMap, Map<String, Object> condition) {
        List<String> sets = Lists.newArrayList();
        // Single quotes are doubled inside values. A null value becomes SQL null, but a null
        // condition value becomes ''. Column names go in unquoted.
        dataMap.forEach((k, v) -> sets.add(k + "=" + (v == null ? "null" : "'" + v.toString().replace("'", "''") + "'")));
        List<String> wheres = Lists.newArrayList();
        condition.forEach((k, v) -> wheres.add(k + "='" + Util.null2String(v).replace("'", "''") + "'"));
        return "update " + tableName + " set " + String.join(",", sets) + " where " + String.join(" and ", wheres);
    }

    /**
     * 班次是否休息(uf_jcl_kq_bcxx.sfxx)，没有该班次或未设置时为否
     */
    public static String ifRestByClass(String bcxx) {
        String sfxx = Util.null2String(DbTools.getSqlToMap("select sfxx from uf_jcl_kq_bcxx where id=?", bcxx).get("sfxx"));
        return "".equals(sfxx) ? CheckBoxEnum.UNCHECKED.getKey() : sfxx;
    }

    /**
     * 流程主表字段：字段名 -> 值，另含主表数据 id
     */
    public static HashMap<String, String> getMainTableInfo(RequestInfo requestInfo) {
        HashMap<String, String> mainTableData = new HashMap<>();
        for (Property property : requestInfo.getMainTableInfo().getProperty()) {
            mainTableData.put(property.getName(), Util.null2String(property.getValue()));
        }
        // The bill id overwrites any main-table field also named "id".
        mainTableData.put("id", String.valueOf(requestInfo.getRequestManager().getBillid()));
        return mainTableData;
    }

    /**
     * 流程第 index 个明细表(从0起)的各行：字段名 -> 值，另含明细行 id
     */
    public static List<Map<String, String>> getDetailTableInfo(RequestInfo requestInfo, int index) {
        List<Map<String, String>> detailTableData = Lists.newArrayList();
        // index counts from 0, and an index past the last detail table throws.
        for (Row row : requestInfo.getDetailTableInfo().getDetailTable()[index].getRow()) {
            Map<String, String> rowData = new HashMap<>();
            for (Cell cell : row.getCell()) {
                rowData.put(cell.getName(), Util.null2String(cell.getValue()));
            }
            // The row id overwrites any cell also named "id".
            rowData.put("id", row.getId());
            detailTableData.add(rowData);
        }
        return detailTableData;
    }

    /**
     * 人员在某日的日期类型(rqlx)：取适用组织包含该人员的日历，没有时取默认日历
     */
    public static String getRqlx(String userId, String date) {
        // date is both bounds, so only person-group rows valid on that day count.
        Set<String> rlmcIds = getDataIds(userId, Utils.getFormmodeIdMap().get("uf_jcl_kq_rlmc"), date, date);
        if (rlmcIds.isEmpty()) {
            return Utils.getDateType(date);
        }
        // With several matching calendars, the one taken follows HashSet iteration, which has no
        // defined order.
        return Utils.getDateType(date, rlmcIds.iterator().next());
    }
}
