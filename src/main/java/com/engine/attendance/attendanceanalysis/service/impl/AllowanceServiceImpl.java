/*
 * Turns allowance records into minutes that can offset lateness. allowanceHandle reads the user's
 * active allowance records for the day before the analysis date. It looks up each allowance type's
 * item settings and either flags that the user need not work (ifnotWork) or gives a weighted
 * minute total (delayMinute). removeAbnormal takes that delayMinute and moves the start of the
 * earliest late shift by that many minutes. It removes the original late record and may append a
 * smaller recalculated one. The result is written into the caller's abnormalClockInList in place.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.BeLateItemCmd;
import com.engine.attendance.attendanceanalysis.service.AllowanceService;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import weaver.general.Util;

public class AllowanceServiceImpl extends Service implements AllowanceService {


    @Override
    public Map<String, Object> allowanceHandle(Map<String, Object> param) {

        String userId = Util.null2String(param.get("userId"));
        String analysisDate = Util.null2String(param.get("analysisDate"));
        Map<String, Object> resultMap = Maps.newHashMap();
        // 查询津贴
        String sql = "select jtlx,sc,zt from uf_jcl_kq_cqjt where zt=1 and yg=? and rq=?";
        // The allowance date is the day before analysisDate, and only rows with zt=1 are read.
        List<Map<String, Object>> allowanceList = DbTools.getSqlToList(sql, userId, DateUtil.beforeDay(analysisDate, 1L));
        if (allowanceList.size() == 0) {
            return resultMap;
        }
        Set<String> allowances = allowanceList.stream().map(e -> e.get("jtlx").toString()).collect(Collectors.toSet());
        // Rows are grouped by allowance type, so several records of one type are summed together
        // below.
        Map<String, List<Map<String, Object>>> allowanceGroupByList = allowanceList.stream().collect(Collectors.groupingBy(e -> e.get("jtlx").toString()));
        sql = "select id,csjthdclfs,tcscws,hsdw from uf_jcl_kq_kqxm where id in (" + String.join(",", allowances) + ")";
        List<Map<String, Object>> itemList = DbTools.getSqlToList(sql);
        Map<String, List<Map<String, Object>>> itemGroupbyList = itemList.stream().collect(Collectors.groupingBy(e -> e.get("id").toString()));

        allowanceGroupByList.entrySet().forEach(e -> {
            String jtlx = e.getKey();
            List<Map<String, Object>> list = e.getValue();
            // jtlx is an item id from the set used in the query, so the first matching item row
            // supplies the handling settings.
            Map<String, Object> item = itemGroupbyList.get(jtlx).get(0);
            String csjthdclfs = Util.null2String(item.get("csjthdclfs"));
            String tcscws = Util.null2String(item.get("tcscws"));
            String hsdw = Util.null2String(item.get("hsdw"));
            // Handling mode 1 only sets the ifnotWork flag. Mode 2 stores a per-type weighted
            // duration. Any other mode adds nothing for that type.
            if ("1".equals(csjthdclfs)) {
                resultMap.put("ifnotWork", "true");
            } else if ("2".equals(csjthdclfs)) {
                // For example, records of one type with sc 1.5 and 0.5 sum to 2.0. That sum is
                // then converted to minutes using the item's unit hsdw, and the result is combined
                // with the multiple tcscws.
                double scsum = list.stream().mapToDouble(f -> Double.valueOf(f.get("sc").toString())).sum();
                scsum = Utils.convertTimeToMinute(scsum, hsdw);
                double multiple = Double.valueOf(tcscws);
                resultMap.put(jtlx, Utils.multiply(scsum, multiple));
            }
        });
        // delayMinute is produced only when no type set ifnotWork. At that point every entry in
        // resultMap is a per-type number, so summing all the values adds up exactly the mode-2
        // durations.
        if (resultMap.get("ifnotWork") == null) {
            double delayMinute = 0;
            for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                delayMinute += Double.valueOf(String.valueOf(entry.getValue()));
            }
            resultMap.put("delayMinute", delayMinute);
        }
        return resultMap;
    }

    @Override
    public Map<String, Object> removeAbnormal(Map<String, Object> param) {
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) param.get("scheduleResult");
        String analysisDate = Util.null2String(param.get("analysisDate"));
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) param.get("attendanceItems");

        // The value is truncated to whole minutes, so 45.9 becomes 45. The param must contain
        // delayMinute, because an empty string cannot be parsed.
        int delayMinute = Double.valueOf(Util.null2String(param.get("delayMinute"))).intValue();

        // 筛选出最早迟到的排版
        List<Map<String, Object>> lateList = abnormalClockInList.stream().filter(e -> AttendanceItemTypeEnum.LATE.equals(e.get("itemType"))).collect(Collectors.toList());
        // Late records are ordered by class start time, parsed at UTC+8, so that the earliest late
        // shift is the one offset.
        lateList = lateList.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("classStartTime").toString()).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
        Map<String, Object> lateMap = lateList.size() > 0 ? lateList.get(0) : Maps.newHashMap();

        if (delayMinute > 0 && lateList.size() > 0) {
            //获取排版的上班时间
            String classStartTime = Util.null2String(lateMap.get("classStartTime"));
            String classEndTime = Util.null2String(lateMap.get("classEndTime"));
            //抵消上班时间
            int index = 0;
            // The loop finds the position of the late record whose classStartTime equals the
            // earliest one. If several records match, the last one wins. A match always exists,
            // because lateMap was taken from this same list.
            for (Map<String, Object> abnormalClockIn : abnormalClockInList) {
                if (abnormalClockIn.get("itemType").equals(AttendanceItemTypeEnum.LATE) && abnormalClockIn.get("classStartTime").equals(lateMap.get("classStartTime"))) {
                    index = abnormalClockInList.indexOf(abnormalClockIn);
                }
            }
            abnormalClockInList.remove(index);

            // Offsetting pushes the shift start later by delayMinute. If the new start reaches or
            // passes the class end, the late record stays removed and nothing replaces it, which
            // means the lateness is fully offset.
            String newClassStartTime = DateUtil.afterMinutes(classStartTime, delayMinute);
            if (DateUtil.getTime(newClassStartTime).compareTo(DateUtil.getTime(classEndTime)) < 0) {
                // The remaining late minutes run from the new start to the class end, with rest
                // time removed by Utils.removeRestTime.
                int between = Utils.removeRestTime(newClassStartTime, classEndTime, scheduleResult, analysisDate);
                Map<String, Object> lateParams = Maps.newHashMap();
                lateParams.put("attendanceItems", attendanceItems);
                lateParams.put("time", between);
                // The date type comes from the first schedule entry, so scheduleResult must not be
                // empty here.
                lateParams.put("rqlx", scheduleResult.get(0).get("rqlx"));
                lateParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
                Map<String, Object> result = commandExecutor.execute(new BeLateItemCmd(lateParams));
                List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
                // The late item is resolved first. If no late item applies, an absenteeism item is
                // tried. If that also finds nothing, the system missing-absenteeism item is used.
                if (workTimeBeLateItems.size() == 0) {
                    workTimeBeLateItems = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(lateParams)).get("attendanceItems");
                }
                if (workTimeBeLateItems.size() == 0) {
                    workTimeBeLateItems = attendanceItems.stream().filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key"))).collect(Collectors.toList());
                    // The filtered list holds the same map objects as attendanceItems. These puts
                    // therefore also set forced deduction (kczgsc checked, qbkcsc 1, cckcbc 1) on
                    // that item inside attendanceItems.
                    workTimeBeLateItems.get(0).put("kczgsc", CheckBoxEnum.CHECKED.getKey());
                    workTimeBeLateItems.get(0).put("qbkcsc", "1");
                    workTimeBeLateItems.get(0).put("cckcbc", "1");
                }
                if (workTimeBeLateItems.size() > 0) {
                    Map<String, Object> saveWorkTimeBeLateParam = Maps.newHashMap();
                    double hsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
                    String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
                    String kczgsc = Util.null2String(workTimeBeLateItems.get(0).get("kczgsc"));
                    if (CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                        int qbkcsc = Integer.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("qbkcsc")));
                        int cckcbc = Integer.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("cckcbc")));
                        // With forced deduction, qbkcsc is a minimum charge: 20 late minutes with
                        // qbkcsc 30 are charged as 30. Minutes above qbkcsc are rounded in
                        // cckcbc-minute steps through Utils.getItemduration and then added back
                        // onto qbkcsc.
                        if (between <= qbkcsc) {
                            between = qbkcsc;
                        } else {
                            int deductionDuration = between - qbkcsc;
                            between = Double.valueOf(Utils.getItemduration(cckcbc, AccountingUnitEnum.MINUTES.getKey(), deductionDuration, AccountingUnitEnum.MINUTES)).intValue() + qbkcsc;
                        }
                    }
                    // The charged minutes are converted into the item's own unit hsdw with rate
                    // hsl.
                    double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
                    saveWorkTimeBeLateParam.put("item", workTimeBeLateItems.get(0).get("key"));
                    saveWorkTimeBeLateParam.put("itemduration", itemduration);
                    saveWorkTimeBeLateParam.put("betweenMinutes", between);
                    saveWorkTimeBeLateParam.put("itemType", AttendanceItemTypeEnum.LATE);
                    saveWorkTimeBeLateParam.put("hsdw", hsdw);
                    saveWorkTimeBeLateParam.put("hsl", hsl);
                    saveWorkTimeBeLateParam.put("kczgsc", kczgsc);
                    saveWorkTimeBeLateParam.put("classStartTime", classStartTime);
                    saveWorkTimeBeLateParam.put("classEndTime", classEndTime);
                    // pointTime and bdlx are copied from the earliest late record, so the new
                    // record keeps its clock point and period type.
                    saveWorkTimeBeLateParam.put("pointTime", lateMap.get("pointTime"));
                    saveWorkTimeBeLateParam.put("bdlx", lateMap.get("bdlx"));
                    abnormalClockInList.add(saveWorkTimeBeLateParam);
                }
            }
        }
        return null;
    }
}
