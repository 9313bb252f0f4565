/*
 * Computes allowance entries for employees over a date range and rewrites them into
 * uf_jcl_kq_cqjt. addAllowanceRecords reads rows of uf_jcl_kq_kqfa with zt = 0 and maps each
 * employee that CommonUtil.getEmpIds returns for a row to that row's allowance item ids, plus the
 * items flagged tyxm = 1. It also maps each shift id listed in an item's sydbc column to the items
 * that use it. It then loads uf_jcl_kq_cqjg rows for those employees, dates and shifts, and
 * createAllowanceInfo turns each row into zero or more entries, using helpers that parse overtime,
 * punch pairs and shift ranges out of the row. Existing entries for the same dates, employees and
 * shifts are deleted before the new ones are inserted in one batch.
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.workflow.service.AllowanceService;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.general.Util;

/**
 * Stateless apart from the log bean, so one instance can serve repeated calls; each call rebuilds
 * every lookup map from the database.
 */
public class AllowanceServiceImpl extends Service implements AllowanceService {
    /**
     * Only used for writeLog and errorLog output; no computation reads it.
     */
    BaseBean bs = new BaseBean();
    /**
     * The returned map holds "result" only when a batch insert was attempted or an exception was
     * caught; if nothing qualifies it stays empty, even when the delete has already run.
     */
    @Override
    public Map<String, Object> addAllowanceRecords(Map<String, Object> params) {
        // 根据传入的员工ID以及日期范围，汇总计算满足条件的津贴，记录到津贴记录的模块中
        Map<String, Object> result = new HashMap<>();
        try {
            // 传入的员工ID列表
            String checkEmpIds = Util.null2String(params.get("empIds"));
            // An empty empIds value leaves this list empty, which later means no employee filter
            // at all.
            List<String> checkEmpIdList = new ArrayList<>();
            if (!checkEmpIds.equals("")) {
                // Ids are split on commas without trimming, so "3, 5" yields " 5", which will not
                // match an employee id in the contains check below.
                checkEmpIdList = Arrays.asList(checkEmpIds.split(","));
            }
            // 查询所有模块的模块ID
            Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
            // 考勤方案模块ID
            String modeId = formmodeIdMap.get("uf_jcl_kq_kqfa");
            // 查询所有有效的考勤方案
            String sql = "select * from uf_jcl_kq_kqfa where zt = 0";
            // Each row's id is passed to CommonUtil.getEmpIds and also used as mainid for its
            // detail rows.
            List<Map<String, Object>> data = DbTools.getSqlToList(sql);
            // 查询所有的通用考勤项目-津贴类型
            List<String> tyAllowanceIds = new ArrayList<>();
            String tyAllowanceSql = "select * from uf_jcl_kq_kqxm where tyxm = 1 and xmlx = 7";
            List<Map<String, Object>> tyAllowanceData = DbTools.getSqlToList(tyAllowanceSql);
            // A row whose id is null throws here, and the outer catch turns that into result
            // false.
            for (Map<String, Object> map : tyAllowanceData) {
                tyAllowanceIds.add(map.get("id").toString());
            }
            bs.writeLog("tyAllowanceIds : " + tyAllowanceIds);
            // 所有的员工与津贴ID对应的Map
            Map<String, List<String>> empIdWithAllowanceInfo = new HashMap<>();
            // May hold the same employee several times when several rows cover them; duplicates
            // only repeat values inside the IN lists built later.
            List<String> targetEmpIdList = new ArrayList<>();
            List<String> targetAllowanceIdList = new ArrayList<>();
            List<String> targetBcIdList = new ArrayList<>();
            // 将通用津贴加入到目标津贴列表
            if (tyAllowanceIds.size() > 0) {
                // General items are added up front so their sydbc shifts are looked up even when
                // no detail row names them.
                targetAllowanceIdList.addAll(tyAllowanceIds);
            }
            // Per scheme row: collect its employees and its allowance-type detail items, then
            // merge both into the per-employee map.
            for (Map<String, Object> map : data) {
                String dataId = map.get("id").toString();
                // 获取考勤范围内的员工ID列表
                List<String> empIdList = CommonUtil.getEmpIds(dataId,modeId);
                // Joins detail rows to uf_jcl_kq_kqxm and keeps only items whose xmlx equals the
                // ALLOWANCE enum key; kqxm from each detail row becomes an allowance id.
                String dtSql = "select * from uf_jcl_kq_kqfa_dt1 a left join uf_jcl_kq_kqxm b on b.id = a.kqxm where a.mainid = " + dataId + " and b.xmlx = " + AttendanceItemTypeEnum.ALLOWANCE.getKey();
                List<Map<String, Object>> dtData = DbTools.getSqlToList(dtSql);
                List<String> allowanceIdList = new ArrayList<>();
                dtData.forEach(f->allowanceIdList.add(f.get("kqxm").toString()));
                // A row contributes only if it has employees and either its own allowance items or
                // general items exist, so general items still reach employees of rows that list
                // none of their own.
                if ((allowanceIdList.size() > 0 || tyAllowanceIds.size() > 0) && empIdList.size() > 0) {
                    targetEmpIdList.addAll(empIdList);
                    targetAllowanceIdList.addAll(allowanceIdList);
                    empIdList.forEach(f->{
                        // A fresh list per employee, so no list instance is shared between
                        // employees.
                        List<String> valueIdList = new ArrayList<>();
                        if (empIdWithAllowanceInfo.get(f) == null) {
                            // This copy is replaced two lines later whenever general items exist,
                            // so a first-seen employee ends with their own items followed by the
                            // general ones.
                            empIdWithAllowanceInfo.put(f, new ArrayList<>(allowanceIdList));
                            // 将通用津贴加入到员工的津贴列表
                            if (tyAllowanceIds.size() > 0) {
                                valueIdList.addAll(allowanceIdList);
                                valueIdList.addAll(tyAllowanceIds);
                                empIdWithAllowanceInfo.put(f, valueIdList);
                            }
                        } else {
                            // For an employee already mapped, only this row's items are appended
                            // and the general ones are not added again; an id may repeat, which is
                            // harmless because the list is only used in contains checks.
                            valueIdList = empIdWithAllowanceInfo.get(f);
                            valueIdList.addAll(allowanceIdList);
                            empIdWithAllowanceInfo.put(f, valueIdList);
                        }
                    });
                }
            }
            // 获取所有的津贴考勤项目ID相关的班次信息
            Map<String, Map<String, Object>> allowanceIdWithKqxmInfo = new HashMap<>();
            // Maps a shift id to every allowance item whose sydbc lists it; createAllowanceInfo
            // uses it to find candidate items for a row's bc.
            Map<String, List<String>> bcWithAllowanceInfo = new HashMap<>();
            if (targetAllowanceIdList.size() > 0) {
                // Deduplicated first so the IN list is short and each item is added to each shift
                // list at most once.
                targetAllowanceIdList = targetAllowanceIdList.stream().distinct().collect(Collectors.toList());
                // Items with a null sydbc are never loaded, so they can never produce an entry.
                String bcSql = "select * from uf_jcl_kq_kqxm where id in (" + String.join(",", targetAllowanceIdList) + ") and sydbc is not null ";
                List<Map<String, Object>> bcData = DbTools.getSqlToList(bcSql);
                for (Map<String, Object> map : bcData) {
                    // sydbc is read as comma-separated shift ids, split without trimming, and must
                    // match bc values in uf_jcl_kq_cqjg exactly.
                    String bcArr = map.get("sydbc").toString();
                    String allowanceId = map.get("id").toString();
                    // Holds the full item row; createAllowanceInfo reads all of an item's
                    // configuration columns from it. Every id put into bcWithAllowanceInfo is also
                    // put here, so lookups by those ids never return null.
                    allowanceIdWithKqxmInfo.put(allowanceId, map);
                    List<String> bcList = Arrays.asList(bcArr.split(","));
                    // Collected with duplicates here; deduplicated just before the attendance
                    // query.
                    targetBcIdList.addAll(bcList);
                    // 津贴和班次的对应关系
                    bcList.forEach(f->{
                        List<String> values = new ArrayList<>();
                        if (bcWithAllowanceInfo.get(f) == null) {
                            values.add(allowanceId);
                            bcWithAllowanceInfo.put(f, values);
                        } else {
                            values = bcWithAllowanceInfo.get(f);
                            values.add(allowanceId);
                            bcWithAllowanceInfo.put(f, values);
                        }
                    });
                }
            }
            // 获取考勤数据（日期参数中的单引号需转义后再拼接SQL）
            String startDate = Util.null2String(params.get("startDate")).replace("'", "''");
            // Doubling single quotes keeps the value inside the SQL string literal. rq is compared
            // as text, so the dates must share the column's format, for example yyyy-MM-dd.
            String endDate = Util.null2String(params.get("endDate")).replace("'", "''");
            List<Map<String, Object>> cqData = new ArrayList<>();
            // Narrows scheme employees to the requested ones. For empIds "3,5" and scheme
            // employees [1,3,3] this yields [3,3]; if nobody requested is covered the list becomes
            // empty and nothing is queried or deleted.
            if (checkEmpIdList.size() > 0) {
                // Copied into a separate variable because the lambda can only capture an
                // effectively final variable, and checkEmpIdList is reassigned above.
                List<String> finalCheckEmpIdList = checkEmpIdList;
                targetEmpIdList = targetEmpIdList.stream().filter(f -> finalCheckEmpIdList.contains(f)).collect(Collectors.toList());
            }
            // Both lists must be non-empty, because an empty IN () list would make invalid SQL;
            // otherwise cqData stays empty.
            if (targetEmpIdList.size() > 0 && targetBcIdList.size() > 0) {
                targetBcIdList = targetBcIdList.stream().distinct().collect(Collectors.toList());
                // Date bounds are inclusive at both ends, and only rows whose bc is one of the
                // collected shifts are loaded.
                String cqSql = "select * from uf_jcl_kq_cqjg where ygid in (" + String.join(",",targetEmpIdList) + ")"
                        + " and rq >= '" + startDate + "'"
                        + " and rq <= '" + endDate + "'"
                        + " and bc in (" + String.join(",",targetBcIdList) + ")";
                cqData = DbTools.getSqlToList(cqSql);
            }
            bs.writeLog("cqData_size : " + cqData.size());
            // 汇总考勤数据，获取津贴信息
            List<Map<String, String>> allowanceInfoList = createAllowanceInfo(cqData, empIdWithAllowanceInfo, bcWithAllowanceInfo, allowanceIdWithKqxmInfo);
            bs.writeLog("allowanceInfoList_size : " + allowanceInfoList.size());
            // Same guard as the query, so the delete runs only for a range that was actually
            // recomputed.
            if (targetEmpIdList.size() > 0 && targetBcIdList.size() > 0) {
                // 将数据插入到表中
                // 如果已存在日期范围内的数据则先进行删除（重算后没有津贴的也删除）
                String delSql = "delete from uf_jcl_kq_cqjt where rq >= '" + startDate + "'" + " and rq <= '" + endDate + "'" + " and yg in (" + String.join(",",targetEmpIdList) + ") and bc in (" + String.join(",",targetBcIdList) + ")";
                // The delete outcome is only logged; insertion goes ahead whether or not it
                // succeeded.
                boolean delSign = DbTools.update(delSql);
                bs.writeLog("delSign : " + delSign + ", delSql : " + delSql);
                List<List> dataList = new ArrayList<>();
                // Twelve placeholders; each row list below must add its values in exactly this
                // column order.
                String insertSql = " insert into uf_jcl_kq_cqjt(formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,szjg,yg,rq,bc,jtlx,sc) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                String formmodeId = formmodeIdMap.get("uf_jcl_kq_cqjt");
                for (Map<String, String> map: allowanceInfoList) {
                    List<String> list = new ArrayList<>();
                    list.add(formmodeId);
                    // Each inserted row gets a new random modeuuid; creator "1" and creator type
                    // "0" are fixed values.
                    list.add(UUID.randomUUID().toString());
                    list.add("1");
                    list.add("0");
                    // Date and time come from two separate calls split on the first space, so the
                    // result must contain a space, and the two halves may come from two different
                    // readings of the clock.
                    list.add(DateUtil.getCurrentTime().split(" ")[0]);
                    list.add(DateUtil.getCurrentTime().split(" ")[1]);
                    list.add(map.get("szjg"));
                    list.add(map.get("yg"));
                    list.add(map.get("rq"));
                    list.add(map.get("bc"));
                    list.add(map.get("jtlx"));
                    list.add(map.get("sc"));
                    dataList.add(list);
                }
                bs.writeLog("dataList_size : " + dataList.size());
                // result is set only here or in the catch, so when no entry qualifies the caller
                // gets an empty map.
                if (dataList.size() > 0) {
                    RecordSet rs = new RecordSet();
                    bs.writeLog("津贴数据记录入库开始---");
                    boolean insertSign = rs.executeBatchSql(insertSql,dataList);
                    bs.writeLog("insertSign : " + insertSign);
                    result.put("result", insertSign);
                }
            }
        } catch (Exception e) {
            // Any failure, including a NumberFormatException from an item's configuration values,
            // ends up here, possibly after the delete has already removed the old rows.
            bs.errorLog("catch error :{}",e);
            result.put("result", false);
        }
        return result;
    }

    // 汇总考勤数据，获取津贴信息
    private List<Map<String, String>> createAllowanceInfo(List<Map<String, Object>> cqData, Map<String, List<String>> empIdWithAllowanceInfo, Map<String, List<String>> bcWithAllowanceInfo, Map<String, Map<String, Object>> allowanceIdWithKqxmInfo) {
        // For each attendance row, finds the items linked to both its shift and its employee, then
        // for each item picks a minute count, applies the start, step and maximum settings,
        // converts the result by the item's unit and hsl, and adds one map per qualifying item.
        List<Map<String, String>> allowanceInfoList = new ArrayList<>();
        // 获取所有的基本考勤项目-加班类型项目对应的单位
        Map<String, String> jbKqxmUnitInfo = collectKqxmUnitInfo(AttendanceItemTypeEnum.WORK_OVERTIME.getKey());
        // 获取所有的津贴考勤项目-津贴类型项目对应的单位
        Map<String, String> jtKqxmUnitInfo = collectKqxmUnitInfo(AttendanceItemTypeEnum.ALLOWANCE.getKey());
        // 获取所有的津贴考勤项目-津贴类型项目对应的核算量
        Map<String, String> jtKqxmCountScaleInfo = collectKqxmCountScaleInfo(AttendanceItemTypeEnum.ALLOWANCE.getKey());
        for (Map<String, Object> map : cqData) {
            // 获取当前考勤数据中涉及的员工ID
            String empId = map.get("ygid").toString();
            // 获取当前考勤数据中涉及的班次
            String bc = Util.null2String(map.get("bc"));
            // 获取当前班次涉及的津贴考勤项目ID
            List<String> allowanceIdsByBc = bcWithAllowanceInfo.get(bc);
            // 班次获取不到津贴考勤项目
            if (allowanceIdsByBc == null){
                // The row's shift has no allowance item with it in sydbc.
                continue;
            }
            // 获取当前人员对应的津贴考勤项目
            List<String> allowanceIdsByEmp = empIdWithAllowanceInfo.get(empId);
            // 人员对应的考勤范围内不存在津贴考勤项目
            if (allowanceIdsByEmp == null) {
                // The employee was not mapped from any scheme row that had allowance items.
                continue;
            }
            // 如果根据人员和班次筛选出的津贴考勤项目不存在，则不再向下执行
            allowanceIdsByBc = allowanceIdsByBc.stream().filter(allowanceIdsByEmp::contains).collect(Collectors.toList());
            if (allowanceIdsByBc.size() == 0) {
                // Nothing is left after the intersection, so the per-row parsing below is skipped.
                continue;
            }
            // 获取当前日期使用到的基础考勤项目
            List<String> kqxmIdsWithCq = collectKqxmIdsByCq(map);
            // 获取当前考勤数据中的签到与签退时间，用于比较与班次的签到时间的先后关系
            List<Map<String, String>> jcInfoList = collectJcInfoByCq(map);
            // 根据基本考勤项目-加班类型统计总的加班时长（分钟）
            Integer overtimeMinutes = collectOvertimeMinutes(map, jbKqxmUnitInfo);
            // overtimeMinutes and the cqsc value are worked out once per row and shared by every
            // candidate item.
            bs.writeLog("overtimeMinutes : " + overtimeMinutes);
            // 津贴计算时长（分钟）
            double countMinutes = 0;
            // 当前日期的时长数据
            double cqsc = Util.null2String(map.get("cqsc")).equals("") ? 0 : Double.parseDouble(map.get("cqsc").toString());
            // 当前班次对应的时间范围
            List<Map<String, String>> bcTimeRangeList = collectBcTimeRangeInfo(Util.null2String(map.get("bcbdxx")));
            // 循环判断当前津贴项目条件是否符合
            for (String allowanceId : allowanceIdsByBc) {
                // Never null, because every id in the shift map was also stored in
                // allowanceIdWithKqxmInfo.
                Map<String, Object> allowanceInfo = allowanceIdWithKqxmInfo.get(allowanceId);
                // 获取排除的考勤项目
                String banKqxm = Util.null2String(allowanceInfo.get("bxsdxm"));
                List<String> banKqxmList = new ArrayList<>();
                if (!banKqxm.equals("")) {
                    // bxsdxm is read as comma-separated item ids; it stays an empty list when
                    // unset.
                    banKqxmList = Arrays.asList(banKqxm.split(","));
                }
                // 考勤日期
                String cqRq = Util.null2String(map.get("rq"));
                // 是否包含每日工作时长
                String includeDailyWorkHours = Util.null2String(allowanceInfo.get("ljbcngzsj"));
                // 是否需要校验一次上班时间
                String checkOneTimeOnDuty = Util.null2String(allowanceInfo.get("xysjd"));
                // 一次上班时间值
                String onDutyTime = Util.null2String(allowanceInfo.get("sjd"));
                // 一次上班时间所属的日期
                String onDutyDate = getOnDutyDate(bcTimeRangeList, onDutyTime, cqRq);
                // 是否计算一次上班时间之前的时长数据
                String includeHoursBeforeDutyTime = Util.null2String(allowanceInfo.get("jljxysjdzqdsc"));
                // 计算起分钟数（未设置时从0分钟起算）
                String startMinutes = Util.null2String(allowanceInfo.get("jtqsfzs")).equals("") ? "0" : Util.null2String(allowanceInfo.get("jtqsfzs"));
                // 最大计算分钟数
                String maxMinutes = Util.null2String(allowanceInfo.get("zdhsfzs"));
                // 每次叠加的核算分钟数
                String oneTimeAddMinutes = Util.null2String(allowanceInfo.get("cchsfzs"));
                // Logs the configuration read for this item.
                bs.writeLog("includeDailyWorkHours : " + includeDailyWorkHours + ",checkOneTimeOnDuty : " + checkOneTimeOnDuty + ",onDutyTime : " + onDutyTime + ",includeHoursBeforeDutyTime : " + includeHoursBeforeDutyTime + ",startMinutes : " + startMinutes, "maxMinutes : " + maxMinutes + ",oneTimeAddMinutes : " + oneTimeAddMinutes);
                // 判断当前津贴项目条件是否符合
                // 获取当前考勤日期所使用到的基本考勤项目需要排除的考勤项目
                banKqxmList = banKqxmList.stream().filter(kqxmIdsWithCq::contains).collect(Collectors.toList());
                // If any excluded item appears among the row's xm slots, only this item is
                // skipped; the other candidates are still checked.
                if (banKqxmList.size() > 0) {
                    continue;
                }
                // 校验一次上班时间
                if (checkOneTimeOnDuty.equals(CheckBoxEnum.CHECKED.getKey()) && !onDutyTime.equals("")) {
                    // 校验在打卡记录范围内包含此一次上班时间
                    boolean onDuty = false;
                    // Gives a "yyyy-MM-dd HH:mm" string that is compared as text with the
                    // 16-character punch strings, so sjd must use the HH:mm layout.
                    String onDutyTimeWithDate = onDutyDate + " " + onDutyTime;
                    for (Map<String, String> jcInfo: jcInfoList) {
                        // Inclusive at both ends: with sjd "08:00" and a punch pair 07:55 to 17:30
                        // on the same date, the check passes.
                        if (onDutyTimeWithDate.compareTo(jcInfo.get("signIn")) >= 0 && onDutyTimeWithDate.compareTo(jcInfo.get("signOut")) <= 0) {
                            onDuty = true;
                            break;
                        }
                    }
                    // If no punch pair spans the on-duty moment, this item yields no entry for the
                    // row.
                    if (!onDuty) {
                        continue;
                    }
                    // 设定一次上班时间之前计算每日工作时长
                    if (includeHoursBeforeDutyTime.equals(CheckBoxEnum.CHECKED.getKey())) {
                        // With jljxysjdzqdsc checked, all overtime counts even before the on-duty
                        // moment; cqsc is treated as hours, so 8 adds 480 minutes.
                        countMinutes = overtimeMinutes;
                        if (includeDailyWorkHours.equals(CheckBoxEnum.CHECKED.getKey())) {
                            countMinutes += (cqsc * 60);
                        }
                    } else {
                        // 判断时长信息(计算一次上班时间之后的时长信息，取前后时长结束值)
                        countMinutes = getMinutesWithAfterPointTime(cqRq, bcTimeRangeList, jcInfoList, overtimeMinutes, onDutyTimeWithDate, includeDailyWorkHours);
                    }
                } else {
                    // Without the on-duty check the count is overtime plus, when ljbcngzsj is
                    // checked, cqsc hours times 60.
                    countMinutes = overtimeMinutes;
                    if (includeDailyWorkHours.equals(CheckBoxEnum.CHECKED.getKey())) {
                        countMinutes += (cqsc * 60);
                    }
                }
                double allowanceMinutes = 0;
                bs.writeLog("countMinutes : " + countMinutes);
                // 计算津贴分钟数与津贴数量
                if (countMinutes > Double.parseDouble(startMinutes)) {
                    if (!oneTimeAddMinutes.equals("") && !oneTimeAddMinutes.equals("0")) {
                        // 超出起算分钟数的部分按叠加分钟数向下取整
                        double multiple = (countMinutes - Double.parseDouble(startMinutes)) / Double.parseDouble(oneTimeAddMinutes);
                        // With start 30, step 15 and count 80: (80-30)/15 = 3.33, floored to 3,
                        // giving 30 + 45 = 75 minutes.
                        allowanceMinutes = Double.parseDouble(startMinutes) + (Double.parseDouble(oneTimeAddMinutes) * Math.floor(multiple));
                    } else {
                        // With no step, or a step of "0", any count above the start is credited as
                        // exactly the start minutes.
                        allowanceMinutes = Double.parseDouble(startMinutes);
                    }
                    // 如果计算的分钟数超过最大值则取最大值（未设置最大值时不限）
                    if (!maxMinutes.equals("") && allowanceMinutes > Double.parseDouble(maxMinutes)) {
                        // An unset zdhsfzs leaves the value uncapped; with a cap of 60 the 75
                        // above becomes 60.
                        allowanceMinutes = Double.parseDouble(maxMinutes);
                    }
                    bs.writeLog("allowanceMinutes : " + allowanceMinutes);
                    // 获取当前津贴项目配置的单位
                    String allowanceUnit = Util.null2String(jtKqxmUnitInfo.get(allowanceId));
                    // 获取当前津贴项目配置的核算比例
                    String countScale = Util.null2String(jtKqxmCountScaleInfo.get(allowanceId));
                    // Items without hsl never produce an entry, even when their unit is ONCE.
                    if (!countScale.equals("")) {
                        double sc = 0;
                        if (allowanceUnit.equals(AccountingUnitEnum.DAY.getKey())) {
                            // 计算天数
                            sc = (allowanceMinutes - (allowanceMinutes % (1440 * Double.parseDouble(countScale)))) / 1440d;
                        } else if (allowanceUnit.equals(AccountingUnitEnum.HOUR.getKey())) {
                            // 计算小时数
                            sc = (allowanceMinutes - (allowanceMinutes % (60 * Double.parseDouble(countScale)))) / 60d;
                        } else if (allowanceUnit.equals(AccountingUnitEnum.MINUTES.getKey())) {
                            // 计算分钟数
                            sc = allowanceMinutes - (allowanceMinutes % Double.parseDouble(countScale));
                        }
                        // A unit other than DAY, HOUR or MINUTES leaves sc at 0, which is still
                        // recorded as "0.00" unless the unit is ONCE.
                        bs.writeLog("sc : " + sc);
                        // 记录的津贴数据
                        Map<String, String> allowanceInfoItem = new HashMap<>();
                        allowanceInfoItem.put("szjg", Util.null2String(map.get("szjg")));
                        allowanceInfoItem.put("yg", Util.null2String(map.get("ygid")));
                        allowanceInfoItem.put("rq", cqRq);
                        allowanceInfoItem.put("bc", Util.null2String(map.get("bc")));
                        allowanceInfoItem.put("jtlx", allowanceId);
                        // A ONCE item records "1" whatever the minutes; other units record sc with
                        // two decimals.
                        if (!allowanceUnit.equals(AccountingUnitEnum.ONCE.getKey())) {
                            allowanceInfoItem.put("sc", String.format("%.2f", sc));
                        } else {
                            allowanceInfoItem.put("sc", "1");
                        }
                        allowanceInfoList.add(allowanceInfoItem);
                    }
                }
            }
        }
        return allowanceInfoList;
    }
    // 获取一次上班时间所属的签到日期
    private String getOnDutyDate(List<Map<String, String>> bcTimeRangeList, String onDutyTime, String cqRq) {
        // Returns cqRq when sjd is empty or is at or after the startTime of some shift range,
        // otherwise the next day; with ranges starting at 20:00 and sjd 02:00 the on-duty date is
        // the day after cqRq.
        boolean currentDateSign = false;
        if (!onDutyTime.equals("")) {
            for (Map<String, String> bcTime : bcTimeRangeList) {
                // 判断一次上班时间是否属于当前日期
                if (currentDateSign) {
                    break;
                }
                // Compared as HH:mm text. The check at the top of the loop stops the scan after
                // the first range that matches, and a non-empty sjd with no ranges falls through
                // to the next day.
                if (onDutyTime.compareTo(bcTime.get("startTime")) >= 0) {
                    currentDateSign = true;
                }
            }
            if (currentDateSign) {
                return cqRq;
            } else {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                // cqRq must be yyyy-MM-dd; otherwise parsing throws and the outer catch reports
                // false.
                LocalDate date = LocalDate.parse(cqRq, formatter);
                LocalDate nextDay = date.plusDays(1);
                return nextDay.format(formatter);
            }
        }

        return cqRq;
    }
    // 计算一次上班时间之后的时长信息（加班时长不超过加班分钟数，按需叠加班次内实际上班时长）
    private double getMinutesWithAfterPointTime(String cqRq,List<Map<String, String>> bcTimeRangeList, List<Map<String, String>> jcInfoList, Integer overtimeMinutes, String onDutyTimeWithDate, String includeDailyWorkHours) {
        // 班次的时间范围结合实际的打卡范围的时长
        double bcOnDutyMinutes = 0;
        // Punch time after the on-duty moment, later capped at the row's overtime minutes.
        double realOverWorkMinutes = 0;
        // Shift time is added only when ljbcngzsj is checked; otherwise only the capped punch time
        // is returned.
        if (includeDailyWorkHours.equals(CheckBoxEnum.CHECKED.getKey())) {
            // 获取实际上班时长
            List<Map<String, String>> bcRealOnDutyTimeRange = new ArrayList<>();
            for (Map<String, String> bcTime : bcTimeRangeList) {
                // Both ends of each shift range are given cqRq as their date.
                String startTime = cqRq + " " + bcTime.get("startTime");
                String endTime = cqRq + " " + bcTime.get("endTime");
                for (Map<String, String> jcTime : jcInfoList) {
                    String realStartTime = "";
                    String realEndTime = "";
                    String signInTime = jcTime.get("signIn");
                    String signOutTime = jcTime.get("signOut");
                    // 获取弹性时间范围与实际签到签退范围
                    if (startTime.compareTo(signInTime) >= 0 && startTime.compareTo(signOutTime) <= 0) {
                        realStartTime = startTime;
                    }
                    if (endTime.compareTo(signInTime) >= 0 && endTime.compareTo(signOutTime) <= 0) {
                        realEndTime = endTime;
                    }
                    // 全包含的情形
                    if (startTime.compareTo(signInTime) < 0 && endTime.compareTo(signOutTime) > 0) {
                        realStartTime = signInTime;
                        realEndTime = signOutTime;
                    }
                    // 弹性时间不完全包含签到开始时间
                    if (realStartTime.equals("") && !realEndTime.equals("")) {
                        realStartTime = signInTime;
                    }
                    // 弹性时间不完全包含签到结束时间
                    if (!realStartTime.equals("") && realEndTime.equals("")) {
                        realEndTime = signOutTime;
                    }
                    // 存在实际上班时间时
                    if (!realStartTime.equals("") && !realEndTime.equals("")) {
                        Map<String, String> realItemMap = new HashMap<>();
                        realItemMap.put("startTime", realStartTime);
                        realItemMap.put("endTime", realEndTime);
                        bcRealOnDutyTimeRange.add(realItemMap);
                    }
                }
            }
            // 判断一次上班时间与班次的大小关系
            for (Map<String, String> bcRealTimeInfo : bcRealOnDutyTimeRange) {
                // Clipped ranges starting at or after the on-duty moment count in full, a range
                // containing it counts from the moment to its end, and earlier ranges are ignored.
                if (onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("startTime")) <= 0) {
                    bcOnDutyMinutes += getMinutesByTwo(bcRealTimeInfo.get("startTime"),bcRealTimeInfo.get("endTime"));
                } else {
                    if (onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("startTime")) >= 0 && onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("endTime")) <= 0) {
                        bcOnDutyMinutes += getMinutesByTwo(onDutyTimeWithDate,bcRealTimeInfo.get("endTime"));
                    }
                }
            }
        }
        // 获取加班计算的时长范围
        for (Map<String, String> jcInfo : jcInfoList) {
            // Same rule applied to the raw punch pairs, with no clipping to the shift.
            if (onDutyTimeWithDate.compareTo(jcInfo.get("signIn")) <= 0) {
                realOverWorkMinutes += getMinutesByTwo(jcInfo.get("signIn"),jcInfo.get("signOut"));
            } else {
                if (onDutyTimeWithDate.compareTo(jcInfo.get("signIn")) >= 0 && onDutyTimeWithDate.compareTo(jcInfo.get("signOut")) <= 0) {
                    realOverWorkMinutes += getMinutesByTwo(onDutyTimeWithDate,jcInfo.get("signOut"));
                }
            }
        }
        // 超过加班分钟数时，取加班分钟数
        if (realOverWorkMinutes > overtimeMinutes) {
            // Punch time after the on-duty moment of 200 minutes with 120 overtime minutes counts
            // as 120.
            realOverWorkMinutes = overtimeMinutes;
        }
        return realOverWorkMinutes + bcOnDutyMinutes;
    }

    // 获取两个时间点之间的分钟数
    private double getMinutesByTwo(String startTime, String endTime) {
        // Splits "yyyy-MM-dd HH:mm" on spaces, hyphens and colons into year, month, day, hour and
        // minute; any seconds field is ignored.
        List<String> startInfoList = Arrays.asList(startTime.split("\\s+|-|:"));
        List<String> endInfoList = Arrays.asList(endTime.split("\\s+|-|:"));
        LocalDateTime startDateTime = LocalDateTime.of(Integer.parseInt(startInfoList.get(0)), Integer.parseInt(startInfoList.get(1)), Integer.parseInt(startInfoList.get(2)), Integer.parseInt(startInfoList.get(3)), Integer.parseInt(startInfoList.get(4)));
        LocalDateTime endDateTime = LocalDateTime.of(Integer.parseInt(endInfoList.get(0)), Integer.parseInt(endInfoList.get(1)), Integer.parseInt(endInfoList.get(2)), Integer.parseInt(endInfoList.get(3)), Integer.parseInt(endInfoList.get(4)));
        Duration duration = Duration.between(startDateTime,endDateTime);
        // Whole minutes, truncated; negative when endTime is before startTime.
        return duration.toMinutes();
    }


    /**
     * Removes exactly one character at the first match, so the result matches a literal
     * replacement only when target is a single character.
     */
    public static String replaceFirstChar(String original, String target, String replacement) {
        int index = original.indexOf(target);
        if (index == -1) {
            return original; // 如果没有找到目标字符，则返回原始字符串
        }
        return original.substring(0, index) + replacement + original.substring(index + 1);
    }
    // 获取班次的时间范围
    private List<Map<String, String>> collectBcTimeRangeInfo(String bcbdxx) {
        List<Map<String, String>> timeRangeInfo = new ArrayList<>();
        if (!bcbdxx.equals("")) {
            // 班次弹性不为空的时候
            List<String> rangeList = Arrays.asList(bcbdxx.split("\\|"));
            for (String range : rangeList) {
                // Split on "-", so the times themselves must not contain a hyphen; a piece without
                // one throws on timeInfo[1].
                String[] timeInfo = range.split("-");
                Map<String, String> itemMap = new HashMap<>();
                itemMap.put("startTime", timeInfo[0]);
                itemMap.put("endTime", timeInfo[1]);
                timeRangeInfo.add(itemMap);
            }
        }
        return  timeRangeInfo;
    }
    // 获取考勤项目对应的单位信息
    private Map<String, String> collectKqxmUnitInfo(String kqxmType) {
        // Maps item id to hsdw for every item of the given type; a null hsdw becomes an empty
        // string.
        Map<String, String> unitInfo = new HashMap<>();
        String sql = "select * from uf_jcl_kq_kqxm where xmlx = " + kqxmType;
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);
        for (Map<String, Object> map: data) {
            unitInfo.put(map.get("id").toString(), Util.null2String(map.get("hsdw")));
        }
        return unitInfo;
    }
    // 获取考勤项目对应的核算数量(核算量)
    private Map<String, String> collectKqxmCountScaleInfo(String kqxmType) {
        // Same query as collectKqxmUnitInfo but maps item id to hsl; an empty value later means
        // the item produces no entry.
        Map<String, String> countScaleInfo = new HashMap<>();
        String sql = "select * from uf_jcl_kq_kqxm where xmlx = " + kqxmType;
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);
        for (Map<String, Object> map: data) {
            countScaleInfo.put(map.get("id").toString(), Util.null2String(map.get("hsl")));
        }
        return countScaleInfo;
    }
    // 根据明细中的基础信息获取，总的加班时间
    private Integer collectOvertimeMinutes(Map<String, Object> cqMap, Map<String, String> jbKqxmUnitInfo) {
        // Adds up the sc slot values whose xm item is of the overtime type, converting each
        // through its hsdw unit.
        double minutes = 0;
        String xm = "";
        String sc = "";
        String unit = "";
        Map<String, Integer> unitToMinutes = new HashMap<>();
        unitToMinutes.put(AccountingUnitEnum.DAY.getKey(), 60 * 24);
        unitToMinutes.put(AccountingUnitEnum.HOUR.getKey(), 60);
        unitToMinutes.put(AccountingUnitEnum.MINUTES.getKey(), 1);
        // ONCE units contribute 0 minutes; a unit value missing from this map makes get return
        // null and the unboxing throws.
        unitToMinutes.put(AccountingUnitEnum.ONCE.getKey(), 0);
        // All eight slots are scanned even after a blank one; slots with a non-overtime item have
        // no unit here and are skipped.
        for (int i = 1; i <= 8; i++) {
            xm = Util.null2String(cqMap.get("xm" + i));
            sc = Util.null2String(cqMap.get("sc" + i));
            unit = Util.null2String(jbKqxmUnitInfo.get(xm));
            if (!(xm.equals("") || sc.equals("") || unit.equals(""))) {
                // For example sc 1.5 with the HOUR unit adds 90 minutes.
                minutes += Double.parseDouble(sc) * unitToMinutes.get(unit);
            }
        }
        // 四舍五入
        return (int)Math.round(minutes);
    }
    // 获取每条打卡记录信息
    private List<Map<String, String>> collectJcInfoByCq(Map<String, Object> cqMap) {
        // Pairs j1..j8 with c1..c8 and keeps each pair where both are set, trimmed to the first 16
        // characters for text comparison.
        List<Map<String, String>> jcInfoList = new ArrayList<>();
        String signIn = "";
        String signOut = "";
        for (int i = 1; i <= 8; i++) {
            signIn = Util.null2String(cqMap.get("j" + i));
            signOut = Util.null2String(cqMap.get("c" + i));
            // Values shorter than 16 characters make substring throw.
            if (!signIn.equals("") && !signOut.equals("")) {
                Map<String, String> itemMap = new HashMap<>();
                itemMap.put("signIn", signIn.substring(0, 16));
                itemMap.put("signOut", signOut.substring(0, 16));
                jcInfoList.add(itemMap);
            } else {
                // A pair with only one side set is skipped and the scan goes on; a pair with both
                // sides empty ends the scan.
                if (signIn.equals("") && signOut.equals(""))  {
                    break;
                }
            }
        }
        return jcInfoList;
    }
    // 获取当前考勤使用到的基础考勤项目
    private List<String> collectKqxmIdsByCq(Map<String, Object> cqMap) {
        // Collects xm1..xm8 until the first blank slot, so an id in a later slot after a gap is
        // not seen by the exclusion check.
        List<String> kqxmIdsWithCq = new ArrayList<>();
        String xmId = "";
        for (int i = 1; i <= 8; i++) {
            xmId = Util.null2String(cqMap.get("xm" + i));
            if (xmId.equals("")) {
                break;
            } else {
                kqxmIdsWithCq.add(xmId);
            }
        }
        return kqxmIdsWithCq;
    }
}
