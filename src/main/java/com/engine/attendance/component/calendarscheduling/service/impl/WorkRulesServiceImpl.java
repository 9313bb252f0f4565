/*
 * Serves a calendar scheduling screen with three operations: a single-select paged table of shift
 * records, a month grid showing each employee's shift per day, and a save that assigns one shift
 * on one date to a list of employees. For any user other than id 1, the grid and the save are
 * limited to employees granted through person-grouping rows whose bdate..edate range overlaps the
 * month or contains the date. The id-1 user instead gets database-paged employees with no grant
 * filter. Department, subcompany and shift lookup maps are loaded once, when the service object is
 * built, and turn ids into display values. Each employee's schedule comes from running
 * GetDatatableRecurrenceCmd, and each day cell is marked editable or not from the user's granted
 * window.
 */
package com.engine.attendance.component.calendarscheduling.service.impl;

import com.cloudstore.eccom.constant.WeaBoolAttr;
import com.cloudstore.eccom.pc.table.WeaTable;
import com.cloudstore.eccom.pc.table.WeaTableColumn;
import com.cloudstore.eccom.pc.table.WeaTableType;
import com.cloudstore.eccom.result.WeaResultMsg;
import com.engine.attendance.component.calendarscheduling.service.WorkRulesService;
import com.engine.attendance.component.persongroup.cmd.GetDatatableRecurrenceCmd;
import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.PersonGroupListTypeEnum;
import com.engine.attendance.enums.RegularScheduleTypeEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSet;
import weaver.general.PageIdConst;
import weaver.general.Util;

public class WorkRulesServiceImpl extends Service implements WorkRulesService {


    private static final Logger log = LoggerFactory.getLogger(WorkRulesServiceImpl.class);

    /**
     * This map and the two below are filled once, at construction, and this class only reads them
     * afterwards, so changes in the source data are not seen by an existing instance.
     */
    private Map<String, Object> departmentMap = PersongroupCommonUtil.getDepartment();

    private Map<String, Object> subCompanyMap = PersongroupCommonUtil.getSubCompany();

    /**
     * Maps a shift id (the bcxx value of a schedule row) to the content shown in a grid cell.
     */
    private Map<String, Object> classesInformationMap = PersongroupCommonUtil.getClassesInformation();

    /**
     * Describes a single-select paged table over every row of uf_jcl_kq_bcxx, with a hidden id
     * column and four visible columns (name, short name, colour, shift time). The table component
     * builds and pages the query from the backfields, from and where parts set below.
     */
    @Override
    public Map<String, Object> getWorkRulesList(String resourceIds) {
        Map<String, Object> resultMap = new HashMap<>(4);
        WeaTable table = new WeaTable();
        String pageId = "936b04850b7b478cafd59d1cf4cb9fc1";
        table.setPageID(pageId);
        table.setPageUID(String.format("%s_%s", pageId, user.getUID()));
        // Page size is looked up for this page id and the current user.
        String pageSize = PageIdConst.getPageSize(pageId, user.getUID());
        table.setPagesize(pageSize);
        String fields = "t.id, t.mc,t.jc,t.ys,t.bcsdxx";
        table.setBackfields(fields);
        String fromSql = " from uf_jcl_kq_bcxx t ";
        table.setSqlform(fromSql);
        String sqlWhere = " where 1=1 ";
        table.setSqlwhere(sqlWhere);
        table.setSqlprimarykey("id");
        table.getColumns().add(new WeaTableColumn("id").setDisplay(WeaBoolAttr.FALSE));
        table.getColumns().add(new WeaTableColumn("20%", "班次名称", "mc"));
        table.getColumns().add(new WeaTableColumn("20%", "简称", "jc"));
        table.getColumns().add(new WeaTableColumn("20%", "颜色", "ys"));
        table.getColumns().add(new WeaTableColumn("40%", "班次时间", "bcsdxx"));
        table.setTableType(WeaTableType.RADIO);
        // The message starts out not-successful and is marked success only after the table data
        // has been merged into it.
        WeaResultMsg result = new WeaResultMsg(false);
        result.putAll(table.makeDataResult());
        result.success();
        resultMap.putAll(result.getResultMap());
        return resultMap;
    }

    /**
     * Builds one month of the scheduling grid for the scope given by type, returning rows, column
     * definitions and paging values.
     */
    @Override
    public Map<String, Object> getDepartSchedule(Map<String, Object> params) {

        Map<String, Object> resultMap = new HashMap<>();
        // dateTime is a year-month string; the code later appends "-01" and "-" plus the day count
        // to it to form the month's first and last dates.
        String dateTime = Util.null2String(params.get("dateTime"));
        // Integer.valueOf throws NumberFormatException unless pageSize and pageindex hold numeric
        // text.
        int pageSize = Integer.valueOf(Util.null2String(params.get("pageSize")));
        int pageindex = Integer.valueOf(Util.null2String(params.get("pageindex")));
        String departmentId = Util.null2String(params.get("deparment"));
        String subcompanyId = Util.null2String(params.get("subcompany"));
        String userId = Util.null2String(user.getUID());
        String type = Util.null2String(params.get("type"));
        // type selects the scope: 0 means all employees, 1 one subcompany, 2 one department.
        String conditions = "";

        // 分部、部门id只接受数字，避免拼入sql
        if (type.equals("0")) {
            conditions = " 1=1 ";
        } else if (type.equals("1")) {
            conditions = " subcompanyid1=" + Util.getIntValue(subcompanyId);
        } else if (type.equals("2")) {
            conditions = " departmentid=" + Util.getIntValue(departmentId);
        }

        RecordSet rs = new RecordSet();
        String dbType = rs.getDBType();
        List<Map<String, Object>> dataTable = null;
        // Row window for paging, e.g. pageindex 2 with pageSize 20 gives startindex 20 and
        // endindex 40, i.e. rows 21 through 40.
        int startindex = (pageindex - 1) * pageSize;
        int endindex = pageindex * pageSize;
        // 月天数
        int monthDays = DateUtil.getDays(dateTime, Calendar.DAY_OF_MONTH);
        String startTime = dateTime + "-01";
        String endTime = dateTime + "-" + (monthDays);
        // Only the user with id 1 gets database-side paging; every other user loads all employees
        // in scope and then keeps only those granted to them.
        if("1".equals(userId)){
            // Oracle and the dm, jc and st types page with ROWNUM: the inner query caps rows at
            // endindex and the outer query drops the first startindex.
            if ("oracle".equals(dbType) || "dm".equals(dbType) || "jc".equals(dbType) || "st".equals(dbType)) {
                String sql = "select id,subcompanyid1,departmentid,workcode,lastname,ROWNUM rn from hrmresource where 1=1 and ROWNUM<=" + endindex;
                sql += " and " + conditions;
                String queryDatatablesql = "select * from (" + sql + ") where rn >" + startindex;
                log.info("queryDatatablesql : {}", queryDatatablesql);
                dataTable = DbTools.getSqlToList(queryDatatablesql);
            } else if ("sqlserver".equals(dbType)) {
                // SQL Server finds the id of the row after startindex, then takes pageSize rows
                // whose id is at or above it; with startindex 20 the lower bound is the 21st id.
                String sql = "select row_number() over(order by id asc) rownum,id from hrmresource where " + conditions;
                sql = "select top 1 a.id from ( " + sql + " ) a where a.rownum>" + startindex;
                String queryDatatablesql = "select top " + pageSize + " id,subcompanyid1,departmentid,workcode,lastname from hrmresource where id >=(" + sql + ") and " + conditions + " order by id";
                log.info("queryDatatablesql : {}", queryDatatablesql);
                dataTable = DbTools.getSqlToList(queryDatatablesql);
            } else {
                // Other databases use LIMIT offset,1 to find the lower-bound id at startindex.
                // When startindex is past the last row, the subquery yields no id, the comparison
                // matches nothing and the page is empty.
                String sql = "select id from hrmresource where " + conditions + " order by id limit " + startindex + ",1";
                String querySql = "select id,subcompanyid1,departmentid,workcode,lastname from hrmresource where id >=(" + sql + ") and " + conditions + " order by id limit " + pageSize;
                log.info("queryDatatablesql : {}", querySql);
                dataTable = DbTools.getSqlToList(querySql);
            }
        }else {
            // This path is unpaged: every employee matching conditions is loaded, then cut down to
            // the ones the user may schedule.
            String querySql = "select id,subcompanyid1,departmentid,workcode,lastname from hrmresource ";
            if (!conditions.equals("")) {
                querySql += " where " + conditions;
            }
            dataTable = DbTools.getSqlToList(querySql);

            // Each grant row either names one employee (empid) or a filter, and is valid from
            // bdate to edate; rows are selected by userfor 5 and fzgly equal to the current user.
            String sql = "select a.list_type,b.mainid,b.empid,b.filters,b.bdate,b.edate from uf_ryqz a left join uf_ryqz_dt1 b on a.id=b.mainid  where a.userfor=5 and a.fzgly=?";
            // 获取该计划员被授权的人员授权范围
            List<Map<String, Object>> personnelGrouping = DbTools.getSqlToList(sql, userId);
            // Keeps grants overlapping the month: bdate on or before endTime, and edate either
            // empty (open-ended) or on or after startTime. Every row needs a bdate, because it is
            // read with toString.
            personnelGrouping = personnelGrouping.stream().filter(e -> DateUtil.getTime(endTime).compareTo(DateUtil.getTime(e.get("bdate").toString())) >= 0
                    && (Util.null2String(e.get("edate")).equals("") || DateUtil.getTime(startTime).compareTo(DateUtil.getTime(e.get("edate").toString())) <= 0)).collect(Collectors.toList());
            Map<String, String> userIdMap = Maps.newHashMap();
            // The current user starts with the whole month as their own window; a later grant that
            // includes them replaces it.
            userIdMap.put(userId, startTime + "," + endTime);
            for (Map<String, Object> data : personnelGrouping) {
                String empid = Util.null2String(data.get("empid"));
                String filters = Util.null2String(data.get("filters"));
                String list_type = Util.null2String(data.get("list_type"));
                String bdate = Util.null2String(data.get("bdate"));
                String edate = Util.null2String(data.get("edate"));
                // The window is the overlap of grant and month: the start is the later of
                // startTime and bdate, and the end is edate when it falls before endTime,
                // otherwise endTime. For example, a grant from day 10 to day 20 inside the month
                // yields "day10,day20"; an open-ended grant from day 10 yields "day10,endTime".
                String date = "";
                if (DateUtil.getTime(startTime).compareTo(DateUtil.getTime(bdate)) >= 0) {
                    date = startTime;
                } else {
                    date = bdate;
                }
                if (!edate.equals("") && DateUtil.getTime(endTime).compareTo(DateUtil.getTime(edate)) > 0) {
                    if (DateUtil.getTime(endTime).compareTo(DateUtil.getTime(edate)) > 0) {
                        date = date + "," + edate;
                    }
                } else {
                    date = date + "," + endTime;
                }
                // When several grants cover the same employee, the last one processed wins,
                // because put replaces the earlier window.
                if (PersonGroupListTypeEnum.PERSON.getKey().equals(list_type) && !"".equals(empid)) {
                    // 选的单个员工，直接加入授权范围
                    userIdMap.put(empid, date);
                } else if (PersonGroupListTypeEnum.CONDITION.getKey().equals(list_type) && !"".equals(filters)) {
                    // Full-width ａｎｄ/ｏｒ in stored filters are turned into plain SQL keywords
                    // before the filter text is appended to the query.
                    filters = filters.replace("ａｎｄ", "and");
                    filters = filters.replace("ｏｒ", "or");
                    sql = "select id,seclevel from hrmresource where " + conditions;
                    // Filters that mention field refer to custom HR fields, so the query joins
                    // cus_fielddata for scope HrmCustomFieldByInfoType with scopeid -1; other
                    // filters apply to hrmresource directly. Both forms are also limited by the
                    // scope conditions.
                    if (filters.contains("field")) {
                        sql = "select a.id from hrmresource a left join cus_fielddata b on a.id=b.id where scope='HrmCustomFieldByInfoType' and scopeid=-1 and " + filters+ " and " + conditions;
                    } else {
                        // 获取条件不等于空，根据获取条件sql获取人员
                        filters = filters.replace("ａｎｄ", "and");
                        filters = filters.replace("ｏｒ", "or");
                        sql += " and " + filters;
                    }
                    log.info("getPersonnelGroupingByPerson filter sql : {}", sql);
                    List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);
                    for (Map<String, Object> dataMap : dataList) {
                        String hrmId = Util.null2String(dataMap.get("id"));
                        userIdMap.put(hrmId, date);
                    }
                }
            }
            // Removes, in place, every loaded employee with no window; kept rows get effectTime in
            // the form "start,end".
            for(int i =0;i<dataTable.size();i++){
                Map<String, Object> map = dataTable.get(i);
                String id = Util.null2String(map.get("id"));
                if(userIdMap.get(id) == null){
                    // 该计划员没权限，则该人移除
                    dataTable.remove(i);
                    // Stepping i back makes the element that shifted into slot i get checked on
                    // the next pass instead of being skipped.
                    i--;
                }else {
                    // 该计划员能计划有权限日期
                    map.put("effectTime",userIdMap.get(id));
                }
            }
        }

        // One parameter map is shared by all GetDatatableRecurrenceCmd runs. It covers the whole
        // month, asks for page 1 with a size of 31 (the most days a month has), and gets a new
        // pbdx for each employee.
        Map<String, Object> param = Maps.newHashMap();
        param.put("tableName", params.get("tableName"));
        param.put("startDate", startTime);
        param.put("endDate", endTime);
        param.put("pblx", "0");
        param.put("current", "1");
        param.put("pageSize", "31");
        param.put("recurrence", "1");
        List<Map<String, Object>> datas = Lists.newArrayList();


        // Builds one grid row per remaining employee: identity fields, subcompany and department
        // names from the cached maps, then one cell keyed by date for each scheduled day.
        for (Map<String, Object> map : dataTable) {
            String id = map.get("id").toString();
            String effectTime = Util.null2String(map.get("effectTime"));
            String startEffectTime = "";
            String endEffectTime = "";
            // effectTime is empty on the id-1 path, and then every cell is marked editable.
            if(!"".equals(effectTime)) {
                startEffectTime = effectTime.split(",")[0];
                endEffectTime = effectTime.split(",")[1];
            }


            Map<String, Object> data = Maps.newHashMap();
            data.put("workcode", map.get("workcode"));
            data.put("resourceId", id);
            data.put("lastname", map.get("lastname"));
            data.put("subcompanyId", map.get("subcompanyid1"));
            data.put("subcompany", subCompanyMap.get(map.get("subcompanyid1")));
            data.put("departmentId", map.get("departmentid"));
            data.put("department", departmentMap.get(map.get("departmentid")));

            param.put("pbdx", id);
            // One command runs per employee, so a page of N employees issues N schedule queries.
            Map<String, Object> result = commandExecutor.execute(new GetDatatableRecurrenceCmd(param));
            List<Map<String, Object>> dataTableList = (List<Map<String, Object>>) result.get("dataTableList");
            dataTableList = Utils.getSchedulingList(dataTableList);
            log.info("dataTableList : [{}]", dataTableList);
            for (Map<String, Object> scheduleMap : dataTableList) {
                String bcrq = Util.null2String(scheduleMap.get("bcrq"));
                String bcxx = Util.null2String(scheduleMap.get("bcxx"));
                // Days with no shift id get no cell, so the grid shows them blank.
                if(!"".equals(bcxx)){

                    // A day is editable only when its date lies inside the window, inclusive at
                    // both ends; with a window from day 10 to day 20, day 20 is editable and day
                    // 21 is read-only.
                    if(!"".equals(effectTime)){
                        // 如果该计划员不是1号，手动添加权限范围，可维护日期，结束日期
                        if(DateUtil.getTime(bcrq).compareTo(DateUtil.getTime(startEffectTime))>=0 && DateUtil.getTime(bcrq).compareTo(DateUtil.getTime(endEffectTime))<=0){
                            // Each cell holds the shift content looked up by shift id, the shift
                            // id itself, and the edit flag.
                            data.put(bcrq, new HashMap(){{put("content",classesInformationMap.get(bcxx));put("id",bcxx);put("edit",true);}});
                        } else {
                            data.put(bcrq, new HashMap(){{put("content",classesInformationMap.get(bcxx));put("id",bcxx);put("edit",false);}});
                        }
                    }else {
                        data.put(bcrq, new HashMap(){{put("content",classesInformationMap.get(bcxx));put("id",bcxx);put("edit",true);}});
                    }
                }
            }
            datas.add(data);
        }

        // pagesize and pageindex echo the request, but non-id-1 users receive all their rows in
        // one response.
        resultMap.put("datas", datas);
        resultMap.put("columns", getColumns(monthDays, startTime));
        resultMap.put("pagesize", pageSize);
        // 系统管理员按页查询，总数按条件统计
        resultMap.put("count", "1".equals(userId) ? Util.getIntValue(Util.null2String(DbTools.getSqlToMap("select count(0) total from hrmresource where " + conditions).get("total")), 0) : dataTable.size());
        resultMap.put("pageindex", pageindex);
        return resultMap;
    }

    /**
     * Returns four left-fixed identity columns (code, name, subcompany, department), then one
     * column per day. Day columns read cells under the date DateUtil.afterDay(startTime, i)
     * returns, while grid rows store cells under their bcrq dates. monthDays 28 gives 32 columns,
     * the last titled 28.
     */
    public List<Map<String, Object>> getColumns(int monthDays, String startTime) {
        List<Map<String, Object>> columns = Lists.newArrayList();


        columns.add(new HashMap() {{
            put("title", "编号");
            put("width", 100);
            put("dataIndex", "workcode");
            put("key", "workcode");
            put("fixed", "left");
            put("align", "center");
        }});
        columns.add(new HashMap() {{
            put("title", "姓名");
            put("width", 100);
            put("dataIndex", "lastname");
            put("key", "lastname");
            put("fixed", "left");
            put("align", "center");
        }});
        columns.add(new HashMap() {{
            put("title", "分部");
            put("width", 150);
            put("dataIndex", "subcompany");
            put("key", "subcompany");
            put("fixed", "left");
            put("align", "center");
        }});
        columns.add(new HashMap() {{
            put("title", "部门");
            put("width", 150);
            put("dataIndex", "department");
            put("key", "department");
            put("fixed", "left");
            put("align", "center");
        }});
        // i counts days after the first, while title and key are 1-based day numbers.
        for (int i = 0; i < monthDays; i++) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("title", i + 1);
            map.put("dataIndex", DateUtil.afterDay(startTime, i));
            map.put("key", i + 1);
            map.put("width", 90);
            map.put("isCalendar", 0);
            columns.add(map);
        }
        return columns;
    }

    /**
     * Assigns shift bcxx on date to each requested employee the user may schedule, passing one
     * insert row plus a list of organization entries (dx = employee id, dxlx 0) to
     * PersongroupCommonUtil.insertShiftSchedulingResults, and returns its result.
     */
    @Override
    public Map<String, Object> saveCalendarWork(Map<String, Object> params) {
        String bcxxId = Util.null2String(params.get("bcxx"));
        String resourceIds = Util.null2String(params.get("resourceIds"));
        String date = Util.null2String(params.get("date"));
        Map<String, Object> resultMap = Maps.newHashMap();
        // An empty resourceIds yields a one-element list holding an empty string.
        List<String> resourceList = Arrays.asList(resourceIds.split(","));
        List<String> beContainIds = null;
        // User id 1 writes for every requested id; other users write only for ids granted to them
        // on date, plus their own id.
        if (user.getUID() == 1) {
            beContainIds = resourceList;
        } else {
            beContainIds = getHaveResourceIds(String.valueOf(user.getUID()), resourceList, date);
        }
        // The form-mode id is looked up by the table name uf_pbjg.
        String formmodeid = Utils.getFormmodeIdMap().get("uf_pbjg");
        List<Map<String, Object>> organizationList = Lists.newArrayList();
        for (String resourceId : beContainIds) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("dx", resourceId);
            map.put("dxlx", "0");
            organizationList.add(map);
        }
        List<Map<String, Object>> insertDataList = Lists.newArrayList();
        // Only one insert row is built; the employees it applies to travel separately in
        // organizationList.
        Map<String, Object> insertDataMap = Maps.newHashMap();
        insertDataList.add(insertDataMap);
        // 排班途径为日表
        insertDataMap.put("pbtj", RegularScheduleTypeEnum.CALENDAR.getKey());
        insertDataMap.put("bcrq", date);
        insertDataMap.put("sfxx", CheckBoxEnum.UNCHECKED.getKey());
        insertDataMap.put("sfdkpp", CheckBoxEnum.UNCHECKED.getKey());
        insertDataMap.put("bcxx", bcxxId);
        // 排班日期
        insertDataMap.put("pbrq", DateUtil.getCurrentDate());
        // 排班时间
        insertDataMap.put("pbsj", DateUtil.getCurrentTime("yyyy-MM-dd HH:mm").split(" ")[1]);
        // 是否是默认 日历 为是
        String sql="select b.rqlx,b.rq from uf_jcl_kq_rlmc a left join uf_jcl_kq_rlxx b on a.id=b.rlmc where a.mrrl=? and b.rq=?";
        // Looks up rqlx for this date in the calendar whose mrrl holds the checked value, and
        // copies it onto the insert row.
        Map<String ,Object> dateMap=DbTools.getSqlToMap(sql,CheckBoxEnum.CHECKED.getKey(),date);
        insertDataMap.put("rqlx",dateMap.get("rqlx"));
        resultMap.put("result", PersongroupCommonUtil.insertShiftSchedulingResults(organizationList, insertDataList, formmodeid));
        return resultMap;
    }

    //获取该计划员拥有的人员
    public List<String> getHaveResourceIds(String userId, List<String> resourceIds,String date){
        String sql="select a.list_type,b.mainid,b.empid,b.filters,b.bdate,b.edate from uf_ryqz a left join uf_ryqz_dt1 b on a.id=b.mainid  where a.userfor=5 and a.fzgly=?";
        List<Map<String,Object>> personnelGrouping=DbTools.getSqlToList(sql,userId);
        // 匹配日期
        personnelGrouping=personnelGrouping.stream().filter(e->DateUtil.getTime(date).compareTo(DateUtil.getTime(e.get("bdate").toString()))>=0
                &&(Util.null2String(e.get("edate")).equals("")||DateUtil.getTime(date).compareTo(DateUtil.getTime(e.get("edate").toString()))<=0)).collect(Collectors.toList());
        Set<String> userIds=PersongroupCommonUtil.getUserIdsByPersonnelGrouping(personnelGrouping);
        userIds.add(userId);
        List<String> beContainIds = Lists.newArrayList();
        for (String resourceId : resourceIds) {
            if (userIds.contains(resourceId)) {
                beContainIds.add(resourceId);
            }
        }
        log.info("be contain userIds : [{}]", beContainIds);
        return beContainIds;
    }
}
