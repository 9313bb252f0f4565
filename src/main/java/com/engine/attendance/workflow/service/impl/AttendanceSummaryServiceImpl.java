/*
 * Builds per-person attendance summaries from three sources: the attendance result table
 * uf_jcl_kq_cqjg, the supplementary punch table uf_jcl_kq_bdkjl and uf_jcl_kq_cqjt.
 * addAttendanceSummary rebuilds the stored detail rows of summary headers in a background task,
 * using the get*AddList collectors. Each collector groups source rows by subcompany, department,
 * person and item, and turns every group into one row with a count (lc) and a summed duration in
 * lt, ls or lf, chosen by the item's accounting unit. getCqSummaryReport returns a paged report.
 * For the month options it reads stored detail rows through getDtData; otherwise it computes rows
 * on the fly through getTemAttendanceSummary and the getTem* collectors, then pivots them into one
 * map per person, subcompany and department. SQL is built by string concatenation, with toIdList
 * reducing id lists to integers and toSqlText doubling quotes in date text.
 */
package com.engine.attendance.workflow.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.DateTypeEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.attendance.workflow.cmd.GetCqSummarySearchConditionCmd;
import com.engine.attendance.workflow.service.AttendanceSummaryService;
import com.engine.common.util.DbTools;
import com.engine.core.impl.Service;
import com.engine.kq.biz.KQHolidaySetBiz;
import com.engine.kq.biz.KQReportBiz;
import com.engine.kq.util.PageUidFactory;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.general.TimeUtil;
import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;
import weaver.hrm.company.SubCompanyComInfo;
import weaver.hrm.job.JobTitlesComInfo;
import weaver.hrm.resource.ResourceComInfo;
import weaver.systeminfo.SystemEnv;

/**
 * The user and commandExecutor members used below are inherited from Service; user supplies the
 * language for labels and the id for page size and holiday scope.
 */
public class AttendanceSummaryServiceImpl extends Service implements AttendanceSummaryService {
    /**
     * Shared logger for every method here, including the background task started by
     * addAttendanceSummary, which writes through this same instance.
     */
    BaseBean bs = new BaseBean();
    /**
     * Rebuilds the detail rows of each summary header id in params.mainIds (comma separated) and
     * returns an empty map at once. The work itself runs on another thread, so the caller never
     * learns whether it succeeded. For each header it reads the subcompany and date range,
     * collects rows from all three sources, deletes the header's old detail rows and batch-inserts
     * the new ones.
     */
    @Override
    public Map<String, Object> addAttendanceSummary(Map<String, Object> params) {
    	bs.writeLog("params : " + params);
    	String mainIds = Util.null2String(params.get("mainIds"));
    	bs.writeLog("mainIds : " + mainIds);
    	// 多线程运行
    	ExecutorService taskExecutor = Executors.newCachedThreadPool();
    	// A new cached pool is created on every call and given exactly this one task. mainIds is
    	// captured as an effectively final local, so the lambda can read it after the method has
    	// returned.
    	taskExecutor.execute(() -> {
    		// 获取传递过来的主表id
        	List<String> mainIdList = new ArrayList<>();
        	// An empty mainIds leaves the list empty and the loop does nothing. Otherwise each
        	// comma-separated token is processed in order, duplicates included, so a repeated id
        	// is rebuilt twice.
        	if (!mainIds.equals("")) {
        		mainIdList = Arrays.asList(mainIds.split(","));
        	}
        	// 遍历主表
        	for (String mainId: mainIdList) {
        		// 存放需要新增明细到对应的主表的数据
        		List<Map<String, String>> addList = new ArrayList<>();
        		// 首先根据主表id查询考勤汇总主表的信息
        		String sql = "select * from uf_jcl_kq_cqhz where id=" + toIdList(mainId);
        		// The id goes through toIdList, so a non-numeric token becomes -1 and matches no
        		// header row. The fb, ksrq and jsrq columns read below then come back empty, and
        		// the header is skipped.
        		Map<String, Object> data = DbTools.getSqlToMap(sql);
        		// 然后根据主表信息去对应表里面查询对应的明细人员级别数据
                // 先获取主表中的分部、开始日期、截止日期
                String subCompany = Util.null2String(data.get("fb"));
                String startDate = Util.null2String(data.get("ksrq"));
                String endDate = Util.null2String(data.get("jsrq"));
                bs.writeLog("subCompany : " + subCompany + ", startDate : " + startDate + ", endDate : " + endDate);
                // A header lacking a subcompany, start date or end date is skipped before anything
                // is deleted, so its existing detail rows stay untouched. The subcompany id is
                // then expanded to itself plus all child subcompanies, and that comma list goes
                // unchanged into each collector's IN clause.
                if (subCompany.equals("") || startDate.equals("") || endDate.equals("")) continue;
                // 根据subCompany获取分部及所有子分部
                String subCompanyListStr = SubCompanyComInfo.getAllChildSubcompanyId(subCompany, subCompany);
                // 根据考勤期间去考勤结果数据表中获取需要处理的数据
                List<Map<String, String>> cqAddList = getCqAddList(mainId, subCompanyListStr, startDate, endDate);
                // Attendance-result groups come first in addList, then punch groups, then cqjt
                // groups. The three are concatenated and never merged, so the same person and item
                // can appear in more than one row.
                bs.writeLog("cqAddList_size : " + cqAddList.size());
                if (cqAddList.size() > 0) {
                    addList.addAll(cqAddList);
                }
                // Punch records use the same header id, subcompany list and date range as the
                // attendance results, so all three sources cover one identical period.
                List<Map<String, String>> bdkAddList = getBdkAddList(mainId, subCompanyListStr, startDate, endDate);
                bs.writeLog("bdkAddList_size : " + bdkAddList.size());
                if (bdkAddList.size() > 0) {
                    addList.addAll(bdkAddList);
                }
                // 根据考勤期间去 uf_jcl_kq_cqjt 表中获取需要处理的数据
                List<Map<String, String>> cqjtAddList = getCqjtAddList(mainId, subCompanyListStr, startDate, endDate);
                bs.writeLog("cqjtAddList_size : " + cqjtAddList.size());
                if (cqjtAddList.size() > 0) {
                    addList.addAll(cqjtAddList);
                }
                bs.writeLog("addList_size : " + addList.size());
                // 删除所有mainId是当前id的数据
                String delSql = "delete from uf_jcl_kq_cqhz_dt1 where mainid = " + toIdList(mainId);
                // Deleting before inserting makes a rerun replace the header's rows rather than
                // append to them. The delete runs even when addList is empty, so a period with no
                // source data ends with no detail rows at all.
                boolean delSign = DbTools.update(delSql);
                bs.writeLog("delSign : " + delSign + ", delSql : " + delSql);
                // 将数据需要新增的数据新增到对应的明细列表中
                List<List> dataList = new ArrayList<>();
                // Placeholder order is mainid, ry, kqxm, lc, lf, ls, lt, gzfb, gzbm. The list
                // built below must add values in exactly this order, which differs from the lt,
                // ls, lf order used when the collectors fill each row.
                String insertSql = " insert into uf_jcl_kq_cqhz_dt1(mainid,ry,kqxm,lc,lf,ls,lt,gzfb,gzbm) values(?,?,?,?,?,?,?,?,?)";
                for (Map<String, String> map: addList) {
                	List<String> list = new ArrayList<>();
                	list.add(mainId);
                	list.add(map.get("ry"));
                	list.add(map.get("kqxm"));
                	list.add(map.get("lc"));
                	list.add(map.get("lf"));
                	list.add(map.get("ls"));
                	list.add(map.get("lt"));
                	// Empty subcompany or department strings are stored as SQL NULL instead of
                	// empty text. A key absent from the row map also yields null here, since
                	// map.get returns null. lf, ls and lt are added as-is, so units the item does
                	// not use are inserted as null.
                	list.add("".equals(map.get("gzfb")) ? null : map.get("gzfb"));
                	list.add("".equals(map.get("gzbm")) ? null : map.get("gzbm"));
                    dataList.add(list);
                }
                bs.writeLog("dataList_size : " + dataList.size());
                // 判断是否有数据需要去处理
                if (dataList.size() > 0) {
                	// The batch insert runs only when there are rows, because an empty batch has
                	// nothing to write. Its boolean result is only logged; a failed insert leaves
                	// the header with no detail rows, since the delete has already happened.
                	RecordSet rs = new RecordSet();
                	bs.writeLog("入库开始---");
                	boolean insertSign = rs.executeBatchSql(insertSql, dataList);
                	bs.writeLog("insertSign : " + insertSign);
                }
        	}
    	});
    	// Returned before the background task finishes, so the map says nothing about the
    	// rebuild's outcome.
    	return new HashMap<>();
    }

    /**
     * Builds the paged summary report from the JSON string in params.data. The result holds column
     * definitions, one row map per person, subcompany and department, paging counters, and the
     * holidays in the user's scope. Any exception is logged and the partly filled retmap is
     * returned, so a failure early on yields an empty map rather than an error.
     */
    @Override
    public Map<String, Object> getCqSummaryReport(Map<String, Object> params) {
        Map<String, Object> retmap = new HashMap<>();
        try {
            // The page uid identifies this report when KQReportBiz looks up the user's stored page
            // size below.
            String pageUid = PageUidFactory.getHrmPageUid("CqSummaryReport");
            SubCompanyComInfo subCompanyComInfo = new SubCompanyComInfo();
            DepartmentComInfo departmentComInfo = new DepartmentComInfo();
            ResourceComInfo resourceComInfo = new ResourceComInfo();
            JobTitlesComInfo jobTitlesComInfo = new JobTitlesComInfo();


            // jsonObj is modified further down (fromDate and toDate are written back into it) and
            // then passed on as the parameter map for getTemAttendanceSummary.
            JSONObject jsonObj = JSON.parseObject(Util.null2String(params.get("data")));

            String serial = Util.null2String(jsonObj.get("attendanceSerial"));
            String fromDate = Util.null2String(jsonObj.get("fromDate"));
            String toDate = Util.null2String(jsonObj.get("toDate"));
            String typeSelect = Util.null2String(jsonObj.get("typeselect"));
            // A missing typeselect defaults to option "3", so the date fields in the request are
            // ignored unless the option is "0" or "6".
            if (typeSelect.length() == 0) {
                typeSelect = "3";
            }
            // Options "0" and "6" keep the fromDate and toDate sent by the client. Option "1" sets
            // both to today. Every other option, including "9" and "10", asks
            // TimeUtil.getDateByOption for the range start ("0") and end ("1"). These dates also
            // drive the holiday lookup at the end.
            if (!typeSelect.equals("") && !typeSelect.equals("0") && !typeSelect.equals("6")) {
                if(typeSelect.equals("1")) {
                    fromDate = TimeUtil.getCurrentDateString();
                    toDate = TimeUtil.getCurrentDateString();;
                } else {
                    fromDate = TimeUtil.getDateByOption(typeSelect, "0");
                    toDate = TimeUtil.getDateByOption(typeSelect, "1");
                }
            }
            String status = Util.null2String(jsonObj.get("status"));
            String subCompanyId = Util.null2String(jsonObj.get("subCompanyId"));
            String departmentId = Util.null2String(jsonObj.get("departmentId"));
            String resourceId = Util.null2String(jsonObj.get("resourceId"));
            bs.writeLog("status : " + status + ", subCompanyId : " + subCompanyId + ", departmentId : " + departmentId + ", resourceId : " + resourceId);
            String allLevel = Util.null2String(jsonObj.get("allLevel"));
            String isNoAccount = Util.null2String(jsonObj.get("isNoAccount"));
            String viewScope = Util.null2String(jsonObj.get("viewScope"));
            String isFromMyAttendance = Util.null2String(jsonObj.get("isFromMyAttendance"));
            int pageIndex = Util.getIntValue(Util.null2String(jsonObj.get("pageIndex")), 1);
            // pageIndex defaults to 1 when missing or non-numeric. The page size comes from
            // KQReportBiz, using the requested value, this report's page uid and the current user
            // id.
            int pageSize = KQReportBiz.getPageSize(Util.null2String(jsonObj.get("pageSize")),pageUid,user.getUID());
            int count = 0;
            int pageCount = 0;
            int isHavePre = 0;
            int isHaveNext = 0;
            Map<String, Object> column;
            List<Object> columns = new ArrayList<>();

            // Three fixed leading columns for name, subcompany and department. Their dataIndex
            // values match the lastname, subcompany and department keys put into each row map
            // below.
            column = new HashMap<>();
            column.put("title", SystemEnv.getHtmlLabelName(413, user.getLanguage()));
            column.put("unit", "");
            column.put("dataIndex", "lastname");
            column.put("type", "lastname");
            column.put("key", "lastname");
            column.put("rowSpan", 3);
            column.put("width", 105);
            column.put("showDetial", "1");
            columns.add(column);

            column = new HashMap<>();
            column.put("title", SystemEnv.getHtmlLabelName(528842, user.getLanguage()));
            column.put("unit", "");
            column.put("dataIndex", "subcompany");
            column.put("type", "subcompany");
            column.put("key", "subcompany");
            column.put("rowSpan", 3);
            column.put("width", 105);
            column.put("showDetial", "1");
            columns.add(column);

            column = new HashMap<>();
            column.put("title", SystemEnv.getHtmlLabelName(528843, user.getLanguage()));
            column.put("unit", "");
            column.put("dataIndex", "department");
            column.put("type", "department");
            column.put("key", "department");
            column.put("rowSpan", 3);
            column.put("width", 105);
            column.put("showDetial", "1");
            columns.add(column);

            // 查询考勤项目列表
            String kqxmSql = "select * from uf_jcl_kq_kqxm";
            List<Map<String, Object>> kqxmData = DbTools.getSqlToList(kqxmSql);

            // One column per item row in uf_jcl_kq_kqxm, keyed "kqxm_" plus the item id. The pivot
            // below writes each item's value under the same key, so an item with no data for a
            // person leaves that cell absent. The unit label comes from getKqxmUnit and is empty
            // for an unrecognized accounting unit.
            for (Map<String, Object> kqxm: kqxmData) {
                String unit = getKqxmUnit(Util.null2String(kqxm.get("hsdw")));
                column = new HashMap<>();
                column.put("title", kqxm.get("mc"));
                column.put("unit", unit);
                column.put("dataIndex", "kqxm_" + kqxm.get("id"));
                column.put("type", "kqxm_" + kqxm.get("id"));
                column.put("key", "kqxm_" + kqxm.get("id"));
                column.put("rowSpan", 3);
                column.put("width", 105);
                column.put("showDetial", "1");
                columns.add(column);
            }
            bs.writeLog("columns : " + columns);
            //查询考勤结果汇总列表
            List<Map<String, Object>> dtData = null;
            LocalDate targetDate = LocalDate.now();
            bs.writeLog("currentDate : " + targetDate);
            // Option "9" reads stored summary rows for the current calendar year and month,
            // instead of computing them from the date range. getMonthValue gives 1 to 12 with no
            // leading zero, so the yf column is compared with plain numbers such as 3.
            if (typeSelect.equals("9")) {
                String targetYear = String.valueOf(targetDate.getYear());
                String targetMonth = String.valueOf(targetDate.getMonthValue());
                bs.writeLog("targetYear : " + targetYear + ", targetMonth : " + targetMonth);
                dtData = getDtData(targetYear, targetMonth, status, subCompanyId, departmentId, resourceId);
            } else if (typeSelect.equals("10")) {
                // Option "10" steps back one month from today before reading stored rows. In
                // January this gives month 12 of the previous year, because minusMonths rolls the
                // year as well.
                targetDate = targetDate.minusMonths(1);
                String targetYear = String.valueOf(targetDate.getYear());
                String targetMonth = String.valueOf(targetDate.getMonthValue());
                bs.writeLog("targetYear : " + targetYear + ", targetMonth : " + targetMonth);
                dtData = getDtData(targetYear, targetMonth, status, subCompanyId, departmentId, resourceId);
            } else {
                // 将计算后的日期放入参数中
                jsonObj.put("fromDate", fromDate);
                // All other options compute the summary live. The dates resolved above are written
                // back so getTemAttendanceSummary sees the same range; that method reapplies the
                // same typeselect rules, so it arrives at the same dates.
                jsonObj.put("toDate", toDate);
                dtData = getTemAttendanceSummary(jsonObj);
            }

            bs.writeLog("dtDates_size : " + (dtData == null ? "null" : dtData.size()));
            // 根据人员、分部、部门将数据分到一组中
            Map<String, Map<String, String>> groupData = new HashMap<>();
            // Pivots item-level rows into one map per person, subcompany and department. For
            // example, rows (ry 5, gzfb 2, gzbm 9, kqxm 14) and (ry 5, gzfb 2, gzbm 9, kqxm 15)
            // share the key "5_2_9" and become one map holding kqxm_14 and kqxm_15. Display names
            // are looked up only when the key is first seen.
            for (Map<String, Object> map: dtData) {
                String groupKey = map.get("ry") + "_" + map.get("gzfb") + "_" + map.get("gzbm");
                Map<String, String> itemMap = new HashMap<>();
                if (groupData.get(groupKey) == null) {
                    itemMap.put("resourceId", Util.null2String(map.get("ry")));
                    itemMap.put("lastname", resourceComInfo.getLastname(Util.null2String(map.get("ry"))));
                    itemMap.put("subcompanyId", Util.null2String(map.get("gzfb")));
                    itemMap.put("subcompany", subCompanyComInfo.getSubcompanyname(Util.null2String(map.get("gzfb"))));
                    itemMap.put("departmentId", Util.null2String(map.get("gzbm")));
                    itemMap.put("department", departmentComInfo.getDepartmentName(Util.null2String(map.get("gzbm"))));
                    String cumulativeValue = "";
                    // 需要计算累计值，取决于各个考勤项目的核算单位
                    cumulativeValue = Util.null2String(map.get("lt")) + Util.null2String(map.get("ls")) + Util.null2String(map.get("lf"));
                    // The shown value is the text concatenation of lt, ls and lf, not their sum.
                    // The collectors set at most one of the three per row, so a row with only ls
                    // "7.5" shows "7.5". When all three are empty, as for once-counted items and
                    // punch rows, the count lc is shown instead.
                    if (!cumulativeValue.equals("")) {
                        itemMap.put("kqxm_" + map.get("kqxm").toString(), cumulativeValue);
                    } else {
                        itemMap.put("kqxm_" + map.get("kqxm").toString(), map.get("lc").toString());
                    }
                    groupData.put(groupKey, itemMap);
                } else {
                    // Later rows for a known key reuse the same map. A second row with the same
                    // item id replaces the earlier kqxm_ value rather than adding to it, which can
                    // happen when two sources yield the same item id for one person.
                    itemMap = groupData.get(groupKey);
                    // 需要计算累计值，取决于各个考勤项目的核算单位
                    String cumulativeValue = Util.null2String(map.get("lt")) + Util.null2String(map.get("ls")) + Util.null2String(map.get("lf"));
                    if (!cumulativeValue.equals("")) {
                        itemMap.put("kqxm_" + map.get("kqxm").toString(), cumulativeValue);
                    } else {
                        itemMap.put("kqxm_" + map.get("kqxm").toString(), map.get("lc").toString());
                    }
                    groupData.put(groupKey, itemMap);
                }
            }
            // 将分组后的考勤汇总数据转成列表
            List<Map<String, String>> dataList = new ArrayList<>(groupData.values());
            // 根据人员id排序
            Collections.sort(dataList, new Comparator<Map<String, String>>() {
                @Override
                public int compare(Map<String, String> o1, Map<String, String> o2) {
                    // Sorting compares resource ids as strings, so the order is lexicographic:
                    // "12" sorts before "9". HashMap values come in no fixed order, so this sort
                    // is what gives pages a stable order.
                    String resourceId1 = o1.get("resourceId").toString();
                    String resourceId2 = o2.get("resourceId").toString();
                    return resourceId1.compareTo(resourceId2);
            }});
            // 手动分页
            int start = (pageIndex - 1) * pageSize; // 计算起始索引
            // Paging is done in memory over the whole grouped list. With 25 rows, pageSize 10 and
            // pageIndex 3: start is 20 and end is min(30, 25) = 25, so the page holds rows 20 to
            // 24. pageIndex 4 gives start 30, which fails the next check and leaves the page
            // empty.
            int end = Math.min(pageIndex * pageSize, dataList.size()); // 计算结束索引
            List<Map<String, String>> resultList = new ArrayList<>();
            // subList returns a view backed by dataList, not a copy; that view is what goes into
            // retmap as datas.
            if (start <= dataList.size()) {
                // 获取指定范围的元素
                resultList = dataList.subList(start, end);
            }

            count = dataList.size();
            if(count <= 0) {
                pageCount = 0;
            } else{
                // Ceiling division: 25 rows at pageSize 10 give 2 full pages plus 1 for the
                // remainder of 5, so pageCount is 3. count holds the number of grouped person
                // rows, not source rows.
                pageCount = (count / pageSize) + (count % pageSize > 0 ? 1: 0);
            }

            // With pageIndex 3 of 3, ishavenext is 0 and ishavepre is 1; a first page that is also
            // the last gives 0 for both.
            isHaveNext = pageIndex < pageCount ? 1: 0;
            isHavePre = pageIndex > 1 ? 1: 0;

            // 获取这个人在当前人力资源范围内有效的节假日
            List<Object> lsHolidays = KQHolidaySetBiz.getHolidaySetListByScope(user.getUID()+"", fromDate, toDate);

            // Holidays are fetched for the current user's scope over fromDate to toDate as
            // resolved near the top, even for options "9" and "10", whose data come from a
            // calendar month instead.
            retmap.put("holidays", lsHolidays);
            retmap.put("columns", columns);
            retmap.put("datas", resultList);

            retmap.put("pagesize", pageSize);
            retmap.put("pageindex", pageIndex);
            retmap.put("count", count);
            retmap.put("pagecount", pageCount);
            retmap.put("ishavepre", isHavePre);
            retmap.put("ishavenext", isHaveNext);

        }catch (Exception e){
            // Only logged. The caller receives whatever keys were put before the failure, and
            // since every put comes at the end, that is usually none.
            bs.writeLog(e);
        }

        return retmap;
    }

    @Override
    public Map<String, Object> getCqSummarySearchCondition(Map<String, Object> params) {
        // Search-condition building is handed to GetCqSummarySearchConditionCmd through the
        // inherited command executor, passing the request parameters and the current user.
        return commandExecutor.execute(new GetCqSummarySearchConditionCmd(params, this.user));
    }

    /**
     * @description 根据考勤项目的核算单位获取考勤统计表的头部显示
     * @param hsdw 考勤项目的核算单位
     * @return String
     */
    private String getKqxmUnit(String hsdw) {
        // Compares the stored accounting-unit key against each AccountingUnitEnum key in turn and
        // returns the matching label in the user's language.
        if (hsdw.equals(AccountingUnitEnum.DAY.getKey())) {
            return SystemEnv.getHtmlLabelName(518514, user.getLanguage());
        } else if (hsdw.equals(AccountingUnitEnum.HOUR.getKey())) {
            return SystemEnv.getHtmlLabelName(518515, user.getLanguage());
        } else if (hsdw.equals(AccountingUnitEnum.MINUTES.getKey())) {
            return SystemEnv.getHtmlLabelName(518516, user.getLanguage());
        } else if (hsdw.equals(AccountingUnitEnum.ONCE.getKey())) {
            return SystemEnv.getHtmlLabelName(18083, user.getLanguage());
        }
        // An empty or unrecognized unit key gives an empty label, so that column header shows no
        // unit.
        return "";
    }

    /**
     * @description 将逗号分隔的id串转换为整数id列表
     * @param ids 逗号分隔的id串
     * @return String
     */
    private String toIdList(String ids) {
        // Each comma-separated token is trimmed and parsed as an int; any token that fails becomes
        // -1. For example, "12, ab,7" becomes "12,-1,7", so the result holds only integers and can
        // be placed straight into an IN list or an equality test.
        List<String> idList = new ArrayList<>();
        for (String id : ids.split(",")) {
            idList.add(String.valueOf(Util.getIntValue(id.trim(), -1)));
        }
        return String.join(",", idList);
    }

    /**
     * @description 转义sql字符串中的单引号
     * @param value 字符串值
     * @return String
     */
    private String toSqlText(String value) {
        // Doubles every single quote so the value can sit between quotes in SQL text: O'Neil
        // becomes O''Neil. Callers use it for the date bounds.
        return value.replace("'", "''");
    }

    /**
     * @description 获取汇总数据
     * @param targetYear 目标年份
     * @param targetMonth 目标月份
     * @param status 人员状态
     * @param subCompanyIds 分部条件
     * @param depIds 部门条件
     * @param empIds 人员条件
     * @return List<Map<String, Object>>
     */
    private List<Map<String, Object>> getDtData(String targetYear, String targetMonth, String status, String subCompanyIds, String depIds, String empIds) {
        // 查询考勤结果汇总 主表 列表
        String mainListSql = "select * from uf_jcl_kq_cqhz where nd= " + targetYear + " and yf = " + targetMonth;
        // Finds the summary headers whose nd and yf columns equal the given year and month. Both
        // values come from LocalDate in the caller, so they are plain numbers.
        List<Map<String, Object>> mainData = DbTools.getSqlToList(mainListSql);
        // 存放主表id
        List<String> mainIds = new ArrayList<>();
        for (Map<String, Object> map: mainData) {
            mainIds.add(map.get("id").toString());
        }
        bs.writeLog("mainIds : " + mainIds);
        // 考勤结果汇总 明细表
        String dtListSql = "select * from uf_jcl_kq_cqhz_dt1 a left join hrmresource b on a.ry = b.id where 1=1";
        // Employee status filter on the joined hrmresource row. Empty or "9" adds no condition;
        // "8" keeps statuses 0 through 3; any other value must match exactly, and a non-numeric
        // value becomes -1.
        if (status.length() > 0) {
            if (!status.equals("8") && !status.equals("9")) {
                dtListSql += " and b.status = " + Util.getIntValue(status, -1) +"";
            } else if (status.equals("8")){
                dtListSql += " and (b.status = 0 or b.status = 1 or b.status = 2 or b.status = 3) ";
            }
        }
        // Subcompany, department and employee filters are optional; each is turned into an integer
        // IN list by toIdList and applied to the detail row's gzfb, gzbm and ry columns.
        if (!subCompanyIds.equals("")) {
            dtListSql += " and a.gzfb in (" + toIdList(subCompanyIds) + ")";
        }
        if (!depIds.equals("")) {
            dtListSql += " and a.gzbm in (" + toIdList(depIds) + ")";
        }
        if (!empIds.equals("")) {
            dtListSql += " and a.ry in (" + toIdList(empIds) + ")";
        }
        // Details are queried only when at least one header matched the month. Otherwise an empty
        // list is returned without querying, so a month with no header shows an empty report even
        // if detail rows exist elsewhere.
        if (mainIds.size() > 0) {
            dtListSql += " and a.mainid in (" + String.join(",", mainIds) + ")";
            List<Map<String, Object>> dtData = DbTools.getSqlToList(dtListSql);
            bs.writeLog("dtDates_size : " + dtData.size() + ", dtListSql : " + dtListSql);
            return dtData;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Computes summary rows live for the report. It resolves the date range from typeselect the
     * same way getCqSummaryReport does, then concatenates rows from the attendance-result, punch
     * and cqjt collectors in that order. It returns an empty list when either date ends up empty.
     * Rows carry no mainid, since nothing is stored.
     */
    public List<Map<String, Object>> getTemAttendanceSummary(Map<String, Object> params) {
        bs.writeLog("params : " + params);
        // 存放汇总数据
        List<Map<String, Object>> addList = new ArrayList<>();

        String dateRange = Util.null2String(params.get("typeselect"));
        String startDate = Util.null2String(params.get("fromDate"));
        String endDate = Util.null2String(params.get("toDate"));
        if (dateRange.length() == 0) {
            dateRange = "3";
        }
        // Options "0" and "6" keep fromDate and toDate as passed; "1" means today; any other
        // option asks TimeUtil for the range. Because the caller has already written its resolved
        // dates back into params, both computations agree.
        if (!dateRange.equals("") && !dateRange.equals("0") && !dateRange.equals("6")) {
            if(dateRange.equals("1")) {
                startDate = TimeUtil.getCurrentDateString();
                endDate = TimeUtil.getCurrentDateString();;
            } else {
                startDate = TimeUtil.getDateByOption(dateRange, "0");
                endDate = TimeUtil.getDateByOption(dateRange, "1");
            }
        }
        String viewScope = Util.null2String(params.get("viewScope"));
        String subCompanyIds = Util.null2String(params.get("subCompanyId"));
        String departmentIds = Util.null2String(params.get("departmentId"));
        String empIds = Util.null2String(params.get("resourceId"));
        String empStatus = Util.null2String(params.get("status"));
        bs.writeLog("startDate : " + startDate + ", endDate : " + endDate + ", subCompanyIds : " + subCompanyIds + ", departmentIds : " + departmentIds + ", empIds : " + empIds + ", empStatus : " + empStatus);
        // Only a missing date stops the work here; an empty filter list just means that filter is
        // not applied.
        if (startDate.equals("") || endDate.equals("")) return addList;
        // 根据考勤期间去考勤结果数据表中获取需要处理的数据
        List<Map<String, Object>> cqAddList = getTemCqAddList(startDate, endDate, subCompanyIds, departmentIds, empIds, empStatus);
        bs.writeLog("cqAddList_size : " + cqAddList.size());
        if (cqAddList.size() > 0) {
            addList.addAll(cqAddList);
        }
        List<Map<String, Object>> bdkAddList = getTemBdkAddList(startDate, endDate, subCompanyIds, departmentIds, empIds, empStatus);
        bs.writeLog("bdkAddList_size : " + bdkAddList.size());
        if (bdkAddList.size() > 0) {
            addList.addAll(bdkAddList);
        }
        List<Map<String, Object>> cqjtAddList = getTemCqjtAddList(startDate, endDate, subCompanyIds, departmentIds, empIds, empStatus);
        bs.writeLog("cqjtAddList_size : " + cqjtAddList.size());
        if (cqjtAddList.size() > 0) {
            addList.addAll(cqjtAddList);
        }
        return addList;
    }

    /**
     * Collects attendance-result rows for the expanded subcompany list and date range of one
     * summary header, and returns one row per (subcompany, department, person, item) group, tagged
     * with mainId. Dates are compared as quoted text in the rq column. subCompanyListStr is
     * inserted into the IN clause as given.
     */
    public List<Map<String, String>> getCqAddList(String mainId, String subCompanyListStr, String startDate, String endDate) {
        // 根据分部及考勤期间查询考勤结果数据
        String cqSql = "select * from uf_jcl_kq_cqjg where fbid in (" + subCompanyListStr + ") and rq >= '" + toSqlText(startDate) + "'" + " and rq <= '" + toSqlText(endDate) + "'";
        // 查询出来过后，将这些数据按照 | 分部、考勤部门、人员、考勤项目 | 做分组
        List<Map<String, Object>> cqData = DbTools.getSqlToList(cqSql);
        // Maps a composite key "fbid_bm_ygid_itemId" to the entries collected for it. Each entry
        // is a small map with xm (item id) and sc (duration), and one source row can add entries
        // to several groups.
        Map<String, List<Map<String, Object>>> toDealCqDataWithGroup = new HashMap<>();
        for (Map<String, Object> map: cqData) {
            // 处理出勤状态
            String cqzt = Util.null2String(map.get("cqzt"));
            // A non-empty cqzt adds one entry with sc "1", counted under the NORMAL system item
            // when cqzt equals the unchecked key and under ABNORMAL for any other value.
            if (!cqzt.equals("")) {
                // 根据出勤状态获取出勤考勤项目的id
                String kqxmId = cqzt.equals(CheckBoxEnum.UNCHECKED.getKey()) ? SystemItemEnum.NORMAL.getKey(): SystemItemEnum.ABNORMAL.getKey();
                // 根据 | 分部、考勤部门、人员、考勤项目 | 作为分组的key值
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + kqxmId;
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", kqxmId);
                itemMap.put("sc", "1");
                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
            }
            // 根据 rqlx 获取考勤项目的id
            String rqlx = Util.null2String(map.get("rqlx"));
            // A non-empty rqlx adds one more entry with sc "1". Work days and changed-class days
            // map to WORK_DAY, public rest days and exchanged leave days map to REST_DAY, and
            // holidays map to HOLIDAY. Any other non-empty value leaves the item id null, and null
            // becomes part of the group key text.
            if (!rqlx.equals("")) {
                String kqxmId = null;
                if (rqlx.equals(DateTypeEnum.WORK_DAY.getKey()) || rqlx.equals(DateTypeEnum.CHANGECLASS.getKey())) {
                    kqxmId = SystemItemEnum.WORK_DAY.getKey();
                } else if (rqlx.equals(DateTypeEnum.PUBLIC_RESTDAY.getKey()) || rqlx.equals(DateTypeEnum.EXCHANGE_LEAVEDAY.getKey())) {
                    kqxmId = SystemItemEnum.REST_DAY.getKey();
                } else if (rqlx.equals(DateTypeEnum.HOLIDAY.getKey())) {
                    kqxmId = SystemItemEnum.HOLIDAY.getKey();
                }
                // 根据 | 分部、考勤部门、人员、考勤项目 | 作为分组的key值
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + kqxmId;
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", kqxmId);
                itemMap.put("sc", "1");
                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
            }
            // 考勤项目为空的需要剔除掉
            if (!Util.null2String(map.get("xm1")).equals("")) {
                // Up to eight item and duration pairs (xm1/sc1 through xm8/sc8) are read from each
                // row. The checks are nested, so reading stops at the first empty slot: with xm1
                // set, xm2 empty and xm3 set, only xm1 is counted.
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm1");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", map.get("xm1"));
                itemMap.put("sc", map.get("sc1"));
                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
                // Each deeper slot repeats the same grouping with its own item and duration
                // columns. Entries from different slots that name the same item for the same
                // person fall into one group and are summed together.
                if (!Util.null2String(map.get("xm2")).equals("")) {
                    String groupKey1 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm2");
                    Map<String, Object> itemMap1 = new HashMap<>();
                    itemMap1.put("fbid", map.get("fbid"));
                    itemMap1.put("bm", map.get("bm"));
                    itemMap1.put("ygid", map.get("ygid"));
                    itemMap1.put("xm", map.get("xm2"));
                    itemMap1.put("sc", map.get("sc2"));
                    if (toDealCqDataWithGroup.get(groupKey1) != null) {
                        toDealCqDataWithGroup.get(groupKey1).add(itemMap1);
                    } else {
                        List<Map<String, Object>> list = new ArrayList<>();
                        list.add(itemMap1);
                        toDealCqDataWithGroup.put(groupKey1, list);
                    }
                    if (!Util.null2String(map.get("xm3")).equals("")) {
                        String groupKey2 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm3");
                        Map<String, Object> itemMap2 = new HashMap<>();
                        itemMap2.put("fbid", map.get("fbid"));
                        itemMap2.put("bm", map.get("bm"));
                        itemMap2.put("ygid", map.get("ygid"));
                        itemMap2.put("xm", map.get("xm3"));
                        itemMap2.put("sc", map.get("sc3"));
                        if (toDealCqDataWithGroup.get(groupKey2) != null) {
                            toDealCqDataWithGroup.get(groupKey2).add(itemMap2);
                        } else {
                            List<Map<String, Object>> list = new ArrayList<>();
                            list.add(itemMap2);
                            toDealCqDataWithGroup.put(groupKey2, list);
                        }
                        if (!Util.null2String(map.get("xm4")).equals("")) {
                            String groupKey3 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm4");
                            Map<String, Object> itemMap3 = new HashMap<>();
                            itemMap3.put("fbid", map.get("fbid"));
                            itemMap3.put("bm", map.get("bm"));
                            itemMap3.put("ygid", map.get("ygid"));
                            itemMap3.put("xm", map.get("xm4"));
                            itemMap3.put("sc", map.get("sc4"));
                            if (toDealCqDataWithGroup.get(groupKey3) != null) {
                                toDealCqDataWithGroup.get(groupKey3).add(itemMap3);
                            } else {
                                List<Map<String, Object>> list = new ArrayList<>();
                                list.add(itemMap3);
                                toDealCqDataWithGroup.put(groupKey3, list);
                            }
                            if (!Util.null2String(map.get("xm5")).equals("")) {
                                String groupKey4 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm5");
                                Map<String, Object> itemMap4 = new HashMap<>();
                                itemMap4.put("fbid", map.get("fbid"));
                                itemMap4.put("bm", map.get("bm"));
                                itemMap4.put("ygid", map.get("ygid"));
                                itemMap4.put("xm", map.get("xm5"));
                                itemMap4.put("sc", map.get("sc5"));
                                if (toDealCqDataWithGroup.get(groupKey4) != null) {
                                    toDealCqDataWithGroup.get(groupKey4).add(itemMap4);
                                } else {
                                    List<Map<String, Object>> list = new ArrayList<>();
                                    list.add(itemMap4);
                                    toDealCqDataWithGroup.put(groupKey4, list);
                                }
                                if (!Util.null2String(map.get("xm6")).equals("")) {
                                    String groupKey5 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm6");
                                    Map<String, Object> itemMap5 = new HashMap<>();
                                    itemMap5.put("fbid", map.get("fbid"));
                                    itemMap5.put("bm", map.get("bm"));
                                    itemMap5.put("ygid", map.get("ygid"));
                                    itemMap5.put("xm", map.get("xm6"));
                                    itemMap5.put("sc", map.get("sc6"));
                                    if (toDealCqDataWithGroup.get(groupKey5) != null) {
                                        toDealCqDataWithGroup.get(groupKey5).add(itemMap5);
                                    } else {
                                        List<Map<String, Object>> list = new ArrayList<>();
                                        list.add(itemMap5);
                                        toDealCqDataWithGroup.put(groupKey5, list);
                                    }
                                    if (!Util.null2String(map.get("xm7")).equals("")) {
                                        String groupKey6 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm7");
                                        Map<String, Object> itemMap6 = new HashMap<>();
                                        itemMap6.put("fbid", map.get("fbid"));
                                        itemMap6.put("bm", map.get("bm"));
                                        itemMap6.put("ygid", map.get("ygid"));
                                        itemMap6.put("xm", map.get("xm7"));
                                        itemMap6.put("sc", map.get("sc7"));
                                        if (toDealCqDataWithGroup.get(groupKey6) != null) {
                                            toDealCqDataWithGroup.get(groupKey6).add(itemMap6);
                                        } else {
                                            List<Map<String, Object>> list = new ArrayList<>();
                                            list.add(itemMap6);
                                            toDealCqDataWithGroup.put(groupKey6, list);
                                        }
                                        if (!Util.null2String(map.get("xm8")).equals("")) {
                                            String groupKey7 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm8");
                                            Map<String, Object> itemMap7 = new HashMap<>();
                                            itemMap7.put("fbid", map.get("fbid"));
                                            itemMap7.put("bm", map.get("bm"));
                                            itemMap7.put("ygid", map.get("ygid"));
                                            itemMap7.put("xm", map.get("xm8"));
                                            itemMap7.put("sc", map.get("sc8"));
                                            if (toDealCqDataWithGroup.get(groupKey7) != null) {
                                                toDealCqDataWithGroup.get(groupKey7).add(itemMap7);
                                            } else {
                                                List<Map<String, Object>> list = new ArrayList<>();
                                                list.add(itemMap7);
                                                toDealCqDataWithGroup.put(groupKey7, list);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // 查询考勤项目 , 存到map中(使用id映射其核算单位)
        Map<String, String> hsdwInfoMap = new HashMap<>();
        // Loads every item's accounting unit once into a map keyed by item id. The groups below
        // then look up their unit without one query per group, unlike the cqjt and live-report
        // collectors.
        String kqxmSql = "select * from uf_jcl_kq_kqxm";
        List<Map<String, Object>> kqxmData = DbTools.getSqlToList(kqxmSql);
        for (Map<String, Object> kqxmMap: kqxmData) {
            hsdwInfoMap.put(kqxmMap.get("id").toString(), Util.null2String(kqxmMap.get("hsdw")));
        }
        // 对分组之后的数据再做处理，将每个分组作为一条数据，这条数据存放的一样的 人员、考勤部门、考勤项目
        List<Map<String, String>> cqAddList = new ArrayList<>();
        // Each group becomes one output row. Person, item, subcompany and department are taken
        // from the group's first entry, which is valid because all four are part of the group key.
        for (List<Map<String, Object>> list: toDealCqDataWithGroup.values()) {
            String ry = list.get(0).get("ygid").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            // 记录次数(lc)记录每个分组的条数
            int num = 0;
            // 核算单位不为3时将时长相加，按核算单位记录到 lt(0)、ls(1) 或 lf(2)
            double time = 0.0;
            // 在哈希表中获取当前项目的核算单位
            String accountUnit = Util.null2String(hsdwInfoMap.get(kqxm));
            for (Map<String, Object> map: list) {
                // Both branches increment num, so lc always equals the group size. Durations are
                // summed only when the unit is not ONCE. Example: three HOUR entries with sc 1.5,
                // 2 and empty give lc 3 and time 3.5. Twenty WORK_DAY entries, each sc "1", under
                // a DAY unit give lc 20 and time 20.0.
                if (!accountUnit.equals(AccountingUnitEnum.ONCE.getKey())) {
                    // 次数加一
                    num ++;
                    // An empty or missing sc counts as 0.0; any other text must parse as a double.
                    double sc = Util.null2String(map.get("sc")).equals("") ? 0.0: Double.parseDouble(map.get("sc").toString());
                    time += sc;
                } else {
                    // 核算单位为3时只计次数
                    num ++;
                }
            }
            // 存入到主表id、人员、考勤部门、考勤项目、核算单位对应值中
            Map<String, String> itemMap = new HashMap<>();
            itemMap.put("mainid", mainId);
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            itemMap.put("lc", String.valueOf(num));
            // The sum is stored under lt for DAY, ls for HOUR or lf for MINUTES. ONCE, or a unit
            // missing from the item table, stores none of them, leaving only lc; the report then
            // shows lc.
            if (accountUnit.equals(AccountingUnitEnum.DAY.getKey())) {
                itemMap.put("lt", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.HOUR.getKey())) {
                itemMap.put("ls", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.MINUTES.getKey())) {
                itemMap.put("lf", String.valueOf(time));
            }
            cqAddList.add(itemMap);
        }
        return cqAddList;
    }

    /**
     * Counts supplementary punch records per (subcompany, department, person, punch type) within
     * one header's period and subcompanies. The punch type is used directly as the item id, and
     * only lc is filled, never a duration.
     */
    public List<Map<String, String>> getBdkAddList(String mainId, String subCompanyListStr, String startDate, String endDate) {
        // 查询考勤期间内的补打卡记录，关联考勤结果获取分部和部门，
        // 按照 分部、考勤部门、人员、补打卡类型 分组，统计每组的次数作为记录次数(lc)
        String bdkSql = "select a.*, b.fbid, b.bm from uf_jcl_kq_bdkjl a left join uf_jcl_kq_cqjg b on a.bdkry = b.ygid and a.dkrq = b.rq  where a.dkrq >= '" + toSqlText(startDate) + "'" + " and a.dkrq <= '" + toSqlText(endDate) + "'" + " and b.fbid in (" + subCompanyListStr + ")";
        // Subcompany and department come from the attendance-result row of the same person and
        // date. The fbid IN condition in WHERE drops punch rows with no matching result row,
        // despite the left join. A punch row matching several result rows for one date is counted
        // once per match.
        List<Map<String, Object>> bdkData = DbTools.getSqlToList(bdkSql);
        Map<String, List<Map<String, Object>>> toDealBdkDataWithGroup = new HashMap<>();
        for (Map<String, Object> map: bdkData) {
            // 处理补打卡类型
            if (!Util.null2String(map.get("bdklx")).equals("")) {
                // 根据分部、考勤部门、人员和补打卡类型作为分组的key值
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("bdkry") + "_" + map.get("bdklx");
                // Rows with an empty bdklx are skipped; the rest are grouped on the joined fbid
                // and bm plus bdkry and bdklx.
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("bdkry", map.get("bdkry"));
                itemMap.put("xm", map.get("bdklx"));
                if (toDealBdkDataWithGroup.get(groupKey) != null) {
                    toDealBdkDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealBdkDataWithGroup.put(groupKey, list);
                }
            }
        }
        List<Map<String, String>> bdkAddList = new ArrayList<>();
        // 对分组之后的数据再做处理，将每个分组作为一条数据，这条数据存放的一样的 人员、考勤部门、考勤项目
        for (List<Map<String, Object>> list: toDealBdkDataWithGroup.values()) {
            String ry = list.get(0).get("bdkry").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            // 记录次数(lc)记录每个分组的条数
            int num = list.size();
            // 存入到主表id、人员、考勤部门、考勤项目、核算单位对应值中
            Map<String, String> itemMap = new HashMap<>();
            itemMap.put("mainid", mainId);
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            // lc is simply the number of punch rows in the group; for example, four punch rows of
            // one type for one person give lc 4.
            itemMap.put("lc", String.valueOf(num));
            bdkAddList.add(itemMap);
        }
        return bdkAddList;
    }

    /**
     * Summarizes uf_jcl_kq_cqjt rows per (subcompany, department, person, jtlx) for one header's
     * period and subcompanies. jtlx is used as the item id, lc is the group size, and durations
     * are summed into lt, ls or lf according to that item's unit.
     */
    public List<Map<String, String>> getCqjtAddList(String mainId, String subCompanyListStr, String startDate, String endDate) {
        // 查询考勤期间内的 uf_jcl_kq_cqjt 记录，关联考勤结果获取分部和部门，
        // 按照 分部、考勤部门、人员、jtlx 分组，统计每组的次数作为记录次数(lc)
        String cqjtSql = "select a.*, b.fbid, b.bm from uf_jcl_kq_cqjt a left join uf_jcl_kq_cqjg b on a.yg = b.ygid and a.rq = b.rq  where a.rq >= '" + toSqlText(startDate) + "'" + " and a.rq <= '" + toSqlText(endDate) + "'" + " and b.fbid in (" + subCompanyListStr + ")";
        // Subcompany and department come from the joined attendance-result row on the same person
        // and date. The fbid condition in WHERE keeps only rows that have such a match inside the
        // given subcompanies.
        List<Map<String, Object>> cqjtData = DbTools.getSqlToList(cqjtSql);
        Map<String, List<Map<String, Object>>> toDealCqjtDataWithGroup = new HashMap<>();
        for (Map<String, Object> map: cqjtData) {
            // 处理jtlx类型
            if (!Util.null2String(map.get("jtlx")).equals("")) {
                // 根据分部、考勤部门、人员和jtlx类型作为分组的key值
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("yg") + "_" + map.get("jtlx");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("yg", map.get("yg"));
                itemMap.put("xm", map.get("jtlx"));
                itemMap.put("sc", map.get("sc"));
                if (toDealCqjtDataWithGroup.get(groupKey) != null) {
                    toDealCqjtDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqjtDataWithGroup.put(groupKey, list);
                }
            }
        }
        List<Map<String, String>> cqjtAddList = new ArrayList<>();
        // 对分组之后的数据再做处理，将每个分组作为一条数据，这条数据存放的一样的 人员、考勤部门、考勤项目
        for (List<Map<String, Object>> list: toDealCqjtDataWithGroup.values()) {
            String ry = list.get(0).get("yg").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            // 记录次数(lc)记录每个分组的条数
            int num = list.size();
            // 核算单位不为3时将时长相加，按核算单位记录到 lt(0)、ls(1) 或 lf(2)
            double time = 0.0;
            // 根据考勤项目查询出其核算单位是什么值
            String kqxmSql = "select * from uf_jcl_kq_kqxm where id = " + kqxm;
            // The item's unit is read by one query per group, with the jtlx value placed unquoted
            // after id =.
            Map<String, Object> kqxmData = DbTools.getSqlToMap(kqxmSql);
            String accountUnit = Util.null2String(kqxmData.get("hsdw"));
            // Unlike getCqAddList, num was already set from the list size, so this loop only sums
            // sc. It skips the sum entirely for ONCE items; empty sc counts as 0.0.
            for (Map<String, Object> map: list) {
                if (!accountUnit.equals(AccountingUnitEnum.ONCE.getKey())) {
                    double sc = Util.null2String(map.get("sc")).equals("") ? 0.0: Double.parseDouble(map.get("sc").toString());
                    time += sc;
                }
            }
            // 存入到主表id、人员、考勤部门、考勤项目、核算单位对应值中
            Map<String, String> itemMap = new HashMap<>();
            itemMap.put("mainid", mainId);
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            // Example: two entries with sc 0.5 and 1 under a DAY item give lc 2 and lt "1.5".
            itemMap.put("lc", String.valueOf(num));
            if (accountUnit.equals(AccountingUnitEnum.DAY.getKey())) {
                itemMap.put("lt", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.HOUR.getKey())) {
                itemMap.put("ls", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.MINUTES.getKey())) {
                itemMap.put("lf", String.valueOf(time));
            }
            cqjtAddList.add(itemMap);
        }
        return cqjtAddList;
    }

    /**
     * Live-report counterpart of getCqAddList. Subcompany, department, employee and status filters
     * are each optional and combined with the date range, rather than a single expanded subcompany
     * list. Subcompany ids are used as given, not expanded to child subcompanies.
     */
    private List<Map<String, Object>> getTemCqAddList(String startDate, String endDate, String subCompanyIds, String departmentIds, String empIds, String empStatus) {
        // 根据考勤期间查询考勤结果数据
        String cqSql = "select a.* from uf_jcl_kq_cqjg a left join hrmresource b on a.ygid = b.id where a.rq >= '" + toSqlText(startDate) + "'" + " and a.rq <= '" + toSqlText(endDate) + "'";
        // 获取subCompanyIds是否存在,存在则生成条件
        if (!subCompanyIds.equals("")) {
            // toIdList keeps these filter lists numeric; a token that is not a number turns into
            // -1 and matches nothing.
            cqSql += " and a.fbid in (" + toIdList(subCompanyIds) + ")";
        }
        // 获取departmentIds是否存在,存在则生成条件
        if (!departmentIds.equals("")) {
            cqSql += " and a.bm in (" + toIdList(departmentIds) + ")";
        }
        // 获取empIds是否存在,存在则生成条件
        if (!empIds.equals("")) {
            cqSql += " and a.ygid in (" + toIdList(empIds) + ")";
        }
        // Same status rule as getDtData, applied to hrmresource joined on ygid: "9" or empty adds
        // nothing, "8" keeps statuses 0 to 3, anything else is an exact match.
        if (empStatus.length() > 0) {
            if (!empStatus.equals("8") && !empStatus.equals("9")) {
                cqSql += " and b.status = " + Util.getIntValue(empStatus, -1) +"";
            } else if (empStatus.equals("8")){
                cqSql += " and (b.status = 0 or b.status = 1 or b.status = 2 or b.status = 3) ";
            }
        }
        // 查询出来过后，将这些数据按照 | 分部、考勤部门、人员、考勤项目 | 做分组
        List<Map<String, Object>> cqData = DbTools.getSqlToList(cqSql);
        Map<String, List<Map<String, Object>>> toDealCqDataWithGroup = new HashMap<>();
        // The grouping below follows the same rules as getCqAddList: cqzt and rqlx each add an
        // entry with sc "1", then xm1 to xm8 are read until the first empty slot.
        for (Map<String, Object> map: cqData) {
            // 处理出勤状态
            String cqzt = Util.null2String(map.get("cqzt"));
            if (!cqzt.equals("")) {
                // 根据出勤状态获取出勤考勤项目的id
                String kqxmId = cqzt.equals(CheckBoxEnum.UNCHECKED.getKey()) ? SystemItemEnum.NORMAL.getKey(): SystemItemEnum.ABNORMAL.getKey();
                // 根据 | 分部、考勤部门、人员、考勤项目 | 作为分组的key值
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + kqxmId;
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", kqxmId);
                itemMap.put("sc", "1");
                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
            }
            // 根据 rqlx 获取考勤项目的id
            String rqlx = Util.null2String(map.get("rqlx"));
            if (!rqlx.equals("")) {
                String kqxmId = null;
                if (rqlx.equals(DateTypeEnum.WORK_DAY.getKey()) || rqlx.equals(DateTypeEnum.CHANGECLASS.getKey())) {
                    kqxmId = SystemItemEnum.WORK_DAY.getKey();
                } else if (rqlx.equals(DateTypeEnum.PUBLIC_RESTDAY.getKey()) || rqlx.equals(DateTypeEnum.EXCHANGE_LEAVEDAY.getKey())) {
                    kqxmId = SystemItemEnum.REST_DAY.getKey();
                } else if (rqlx.equals(DateTypeEnum.HOLIDAY.getKey())) {
                    kqxmId = SystemItemEnum.HOLIDAY.getKey();
                }
                // 根据 | 分部、考勤部门、人员、考勤项目 | 作为分组的key值
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + kqxmId;
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", kqxmId);
                itemMap.put("sc", "1");
                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
            }
            // 考勤项目为空的需要剔除掉
            if (!Util.null2String(map.get("xm1")).equals("")) {
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm1");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", map.get("xm1"));
                itemMap.put("sc", map.get("sc1"));
                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
                if (!Util.null2String(map.get("xm2")).equals("")) {
                    String groupKey1 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm2");
                    Map<String, Object> itemMap1 = new HashMap<>();
                    itemMap1.put("fbid", map.get("fbid"));
                    itemMap1.put("bm", map.get("bm"));
                    itemMap1.put("ygid", map.get("ygid"));
                    itemMap1.put("xm", map.get("xm2"));
                    itemMap1.put("sc", map.get("sc2"));
                    if (toDealCqDataWithGroup.get(groupKey1) != null) {
                        toDealCqDataWithGroup.get(groupKey1).add(itemMap1);
                    } else {
                        List<Map<String, Object>> list = new ArrayList<>();
                        list.add(itemMap1);
                        toDealCqDataWithGroup.put(groupKey1, list);
                    }
                    if (!Util.null2String(map.get("xm3")).equals("")) {
                        String groupKey2 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm3");
                        Map<String, Object> itemMap2 = new HashMap<>();
                        itemMap2.put("fbid", map.get("fbid"));
                        itemMap2.put("bm", map.get("bm"));
                        itemMap2.put("ygid", map.get("ygid"));
                        itemMap2.put("xm", map.get("xm3"));
                        itemMap2.put("sc", map.get("sc3"));
                        if (toDealCqDataWithGroup.get(groupKey2) != null) {
                            toDealCqDataWithGroup.get(groupKey2).add(itemMap2);
                        } else {
                            List<Map<String, Object>> list = new ArrayList<>();
                            list.add(itemMap2);
                            toDealCqDataWithGroup.put(groupKey2, list);
                        }
                        if (!Util.null2String(map.get("xm4")).equals("")) {
                            String groupKey3 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm4");
                            Map<String, Object> itemMap3 = new HashMap<>();
                            itemMap3.put("fbid", map.get("fbid"));
                            itemMap3.put("bm", map.get("bm"));
                            itemMap3.put("ygid", map.get("ygid"));
                            itemMap3.put("xm", map.get("xm4"));
                            itemMap3.put("sc", map.get("sc4"));
                            if (toDealCqDataWithGroup.get(groupKey3) != null) {
                                toDealCqDataWithGroup.get(groupKey3).add(itemMap3);
                            } else {
                                List<Map<String, Object>> list = new ArrayList<>();
                                list.add(itemMap3);
                                toDealCqDataWithGroup.put(groupKey3, list);
                            }
                            if (!Util.null2String(map.get("xm5")).equals("")) {
                                String groupKey4 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm5");
                                Map<String, Object> itemMap4 = new HashMap<>();
                                itemMap4.put("fbid", map.get("fbid"));
                                itemMap4.put("bm", map.get("bm"));
                                itemMap4.put("ygid", map.get("ygid"));
                                itemMap4.put("xm", map.get("xm5"));
                                itemMap4.put("sc", map.get("sc5"));
                                if (toDealCqDataWithGroup.get(groupKey4) != null) {
                                    toDealCqDataWithGroup.get(groupKey4).add(itemMap4);
                                } else {
                                    List<Map<String, Object>> list = new ArrayList<>();
                                    list.add(itemMap4);
                                    toDealCqDataWithGroup.put(groupKey4, list);
                                }
                                if (!Util.null2String(map.get("xm6")).equals("")) {
                                    String groupKey5 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm6");
                                    Map<String, Object> itemMap5 = new HashMap<>();
                                    itemMap5.put("fbid", map.get("fbid"));
                                    itemMap5.put("bm", map.get("bm"));
                                    itemMap5.put("ygid", map.get("ygid"));
                                    itemMap5.put("xm", map.get("xm6"));
                                    itemMap5.put("sc", map.get("sc6"));
                                    if (toDealCqDataWithGroup.get(groupKey5) != null) {
                                        toDealCqDataWithGroup.get(groupKey5).add(itemMap5);
                                    } else {
                                        List<Map<String, Object>> list = new ArrayList<>();
                                        list.add(itemMap5);
                                        toDealCqDataWithGroup.put(groupKey5, list);
                                    }
                                    if (!Util.null2String(map.get("xm7")).equals("")) {
                                        String groupKey6 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm7");
                                        Map<String, Object> itemMap6 = new HashMap<>();
                                        itemMap6.put("fbid", map.get("fbid"));
                                        itemMap6.put("bm", map.get("bm"));
                                        itemMap6.put("ygid", map.get("ygid"));
                                        itemMap6.put("xm", map.get("xm7"));
                                        itemMap6.put("sc", map.get("sc7"));
                                        if (toDealCqDataWithGroup.get(groupKey6) != null) {
                                            toDealCqDataWithGroup.get(groupKey6).add(itemMap6);
                                        } else {
                                            List<Map<String, Object>> list = new ArrayList<>();
                                            list.add(itemMap6);
                                            toDealCqDataWithGroup.put(groupKey6, list);
                                        }
                                        if (!Util.null2String(map.get("xm8")).equals("")) {
                                            String groupKey7 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm8");
                                            Map<String, Object> itemMap7 = new HashMap<>();
                                            itemMap7.put("fbid", map.get("fbid"));
                                            itemMap7.put("bm", map.get("bm"));
                                            itemMap7.put("ygid", map.get("ygid"));
                                            itemMap7.put("xm", map.get("xm8"));
                                            itemMap7.put("sc", map.get("sc8"));
                                            if (toDealCqDataWithGroup.get(groupKey7) != null) {
                                                toDealCqDataWithGroup.get(groupKey7).add(itemMap7);
                                            } else {
                                                List<Map<String, Object>> list = new ArrayList<>();
                                                list.add(itemMap7);
                                                toDealCqDataWithGroup.put(groupKey7, list);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // 对分组之后的数据再做处理，将每个分组作为一条数据，这条数据存放的一样的 人员、考勤部门、考勤项目
        List<Map<String, Object>> cqAddList = new ArrayList<>();
        for (List<Map<String, Object>> list: toDealCqDataWithGroup.values()) {
            String ry = list.get(0).get("ygid").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            // 记录次数(lc)记录每个分组的条数
            int num = 0;
            // 核算单位不为3时将时长相加，按核算单位记录到 lt(0)、ls(1) 或 lf(2)
            double time = 0.0;
            // 根据考勤项目查询出其核算单位是什么值
            String kqxmSql = "select * from uf_jcl_kq_kqxm where id = " + kqxm;
            // Here the unit is looked up with one query per group, instead of the preloaded map
            // used in getCqAddList. The counting that follows still sets lc to the group size and
            // sums sc unless the unit is ONCE.
            Map<String, Object> kqxmData = DbTools.getSqlToMap(kqxmSql);
            String accountUnit = Util.null2String(kqxmData.get("hsdw"));
            for (Map<String, Object> map: list) {
                if (!accountUnit.equals(AccountingUnitEnum.ONCE.getKey())) {
                    num ++;
                    double sc = Util.null2String(map.get("sc")).equals("") ? 0.0: Double.parseDouble(map.get("sc").toString());
                    time += sc;
                } else {
                    // 核算单位为3时只计次数
                    num ++;
                }
            }
            // 存入到人员、考勤部门、考勤项目、核算单位对应值中
            Map<String, Object> itemMap = new HashMap<>();
            // Rows carry no mainid because they are only shown, not stored. The keys ry, kqxm,
            // gzfb, gzbm, lc, lt, ls and lf match what the report pivot reads.
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            itemMap.put("lc", String.valueOf(num));
            if (accountUnit.equals(AccountingUnitEnum.DAY.getKey())) {
                itemMap.put("lt", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.HOUR.getKey())) {
                itemMap.put("ls", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.MINUTES.getKey())) {
                itemMap.put("lf", String.valueOf(time));
            }
            cqAddList.add(itemMap);
        }
        return cqAddList;
    }

    /**
     * Live-report counterpart of getBdkAddList. Punch records within the date range are joined to
     * attendance results for subcompany and department and to hrmresource for status, then counted
     * per (subcompany, department, person, punch type).
     */
    private List<Map<String, Object>> getTemBdkAddList(String startDate, String endDate, String subCompanyIds, String departmentIds, String empIds, String empStatus) {
        // 查询考勤期间内的补打卡记录，关联考勤结果获取分部和部门，
        // 按照 分部、考勤部门、人员、补打卡类型 分组，统计每组的次数作为记录次数(lc)
        String bdkSql = "select a.*, b.fbid, b.bm from uf_jcl_kq_bdkjl a left join uf_jcl_kq_cqjg b on a.bdkry = b.ygid and a.dkrq = b.rq left join hrmresource c on a.bdkry = c.id where a.dkrq >= '" + toSqlText(startDate) + "'" + " and a.dkrq <= '" + toSqlText(endDate) + "'";
        // 获取subCompanyIds是否存在,存在则生成条件
        if (!subCompanyIds.equals("")) {
            // Subcompany and department filters test the joined result row, so with either filter
            // set, punch rows with no result row on that date drop out. The employee filter tests
            // the punch row's own bdkry.
            bdkSql += " and b.fbid in (" + toIdList(subCompanyIds) + ")";
        }
        // 获取departmentIds是否存在,存在则生成条件
        if (!departmentIds.equals("")) {
            bdkSql += " and b.bm in (" + toIdList(departmentIds) + ")";
        }
        // 获取empIds是否存在,存在则生成条件
        if (!empIds.equals("")) {
            bdkSql += " and a.bdkry in (" + toIdList(empIds) + ")";
        }
        if (empStatus.length() > 0) {
            if (!empStatus.equals("8") && !empStatus.equals("9")) {
                // The status filter reads hrmresource through alias c here, with the same empty,
                // "8", "9" and exact-value rules as the other builders.
                bdkSql += " and c.status = " + Util.getIntValue(empStatus, -1) +"";
            } else if (empStatus.equals("8")){
                bdkSql += " and (c.status = 0 or c.status = 1 or c.status = 2 or c.status = 3) ";
            }
        }
        List<Map<String, Object>> bdkData = DbTools.getSqlToList(bdkSql);
        Map<String, List<Map<String, Object>>> toDealBdkDataWithGroup = new HashMap<>();
        for (Map<String, Object> map: bdkData) {
            // 处理补打卡类型
            if (!Util.null2String(map.get("bdklx")).equals("")) {
                // 根据分部、考勤部门、人员和补打卡类型作为分组的key值
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("bdkry") + "_" + map.get("bdklx");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("bdkry", map.get("bdkry"));
                itemMap.put("xm", map.get("bdklx"));
                if (toDealBdkDataWithGroup.get(groupKey) != null) {
                    toDealBdkDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealBdkDataWithGroup.put(groupKey, list);
                }
            }
        }
        List<Map<String, Object>> bdkAddList = new ArrayList<>();
        // 对分组之后的数据再做处理，将每个分组作为一条数据，这条数据存放的一样的 人员、考勤部门、考勤项目
        for (List<Map<String, Object>> list: toDealBdkDataWithGroup.values()) {
            String ry = list.get(0).get("bdkry").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            // 记录次数(lc)记录每个分组的条数
            int num = list.size();
            // 存入到人员、考勤部门、考勤项目、核算单位对应值中
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            // Only lc is set, so the report shows the count for punch items.
            itemMap.put("lc", String.valueOf(num));
            bdkAddList.add(itemMap);
        }
        return bdkAddList;
    }

    /**
     * Live-report counterpart of getCqjtAddList. Rows within the date range are joined to
     * attendance results on person and date for subcompany and department, and to hrmresource for
     * status, then grouped by jtlx with durations summed by unit.
     */
    private List<Map<String, Object>> getTemCqjtAddList(String startDate, String endDate, String subCompanyIds, String departmentIds, String empIds, String empStatus) {
        // 查询考勤期间内的 uf_jcl_kq_cqjt 记录，关联考勤结果获取分部和部门，
        // 按照 分部、考勤部门、人员、jtlx 分组，统计每组的次数作为记录次数(lc)
        String cqjtSql = "select a.*, b.fbid, b.bm from uf_jcl_kq_cqjt a left join uf_jcl_kq_cqjg b on a.yg = b.ygid and a.rq = b.rq left join hrmresource c on a.yg = c.id where a.rq >= '" + toSqlText(startDate) + "'" + " and a.rq <= '" + toSqlText(endDate) + "'";
        // 获取subCompanyIds是否存在,存在则生成条件
        if (!subCompanyIds.equals("")) {
            // As with punch records, the subcompany and department filters apply to the joined
            // result row, while the employee filter applies to the cqjt row's yg column.
            cqjtSql += " and b.fbid in (" + toIdList(subCompanyIds) + ")";
        }
        // 获取departmentIds是否存在,存在则生成条件
        if (!departmentIds.equals("")) {
            cqjtSql += " and b.bm in (" + toIdList(departmentIds) + ")";
        }
        // 获取empIds是否存在,存在则生成条件
        if (!empIds.equals("")) {
            cqjtSql += " and a.yg in (" + toIdList(empIds) + ")";
        }
        if (empStatus.length() > 0) {
            if (!empStatus.equals("8") && !empStatus.equals("9")) {
                cqjtSql += " and c.status = " + Util.getIntValue(empStatus, -1) +"";
            } else if (empStatus.equals("8")){
                cqjtSql += " and (c.status = 0 or c.status = 1 or c.status = 2 or c.status = 3) ";
            }
        }
        List<Map<String, Object>> cqjtData = DbTools.getSqlToList(cqjtSql);
        Map<String, List<Map<String, Object>>> toDealCqjtDataWithGroup = new HashMap<>();
        for (Map<String, Object> map: cqjtData) {
            // 处理jtlx类型
            if (!Util.null2String(map.get("jtlx")).equals("")) {
                // 根据分部、考勤部门、人员和jtlx类型作为分组的key值
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("yg") + "_" + map.get("jtlx");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("yg", map.get("yg"));
                itemMap.put("xm", map.get("jtlx"));
                itemMap.put("sc", map.get("sc"));
                if (toDealCqjtDataWithGroup.get(groupKey) != null) {
                    toDealCqjtDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqjtDataWithGroup.put(groupKey, list);
                }
            }
        }
        List<Map<String, Object>> cqjtAddList = new ArrayList<>();
        // 对分组之后的数据再做处理，将每个分组作为一条数据，这条数据存放的一样的 人员、考勤部门、考勤项目
        for (List<Map<String, Object>> list: toDealCqjtDataWithGroup.values()) {
            String ry = list.get(0).get("yg").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            // 记录次数(lc)记录每个分组的条数
            int num = list.size();
            // 核算单位不为3时将时长相加，按核算单位记录到 lt(0)、ls(1) 或 lf(2)
            double time = 0.0;
            // 根据考勤项目查询出其核算单位是什么值
            String kqxmSql = "select * from uf_jcl_kq_kqxm where id = " + kqxm;
            // One unit lookup per group, with the jtlx value used unquoted as the item id.
            Map<String, Object> kqxmData = DbTools.getSqlToMap(kqxmSql);
            String accountUnit = Util.null2String(kqxmData.get("hsdw"));
            for (Map<String, Object> map: list) {
                if (!accountUnit.equals(AccountingUnitEnum.ONCE.getKey())) {
                    double sc = Util.null2String(map.get("sc")).equals("") ? 0.0: Double.parseDouble(map.get("sc").toString());
                    time += sc;
                }
            }
            // 存入到人员、考勤部门、考勤项目、核算单位对应值中
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            // lc is the entry count, and the summed duration lands in lt, ls or lf by unit. A ONCE
            // item, or an id with no unit, keeps only lc.
            itemMap.put("lc", String.valueOf(num));
            if (accountUnit.equals(AccountingUnitEnum.DAY.getKey())) {
                itemMap.put("lt", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.HOUR.getKey())) {
                itemMap.put("ls", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.MINUTES.getKey())) {
                itemMap.put("lf", String.valueOf(time));
            }
            // Rows are collected in HashMap iteration order; the report later sorts the grouped
            // result by resource id.
            cqjtAddList.add(itemMap);
        }
        return cqjtAddList;
    }
}
