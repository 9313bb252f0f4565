/*
 * Turns one clock record, checked against one scheduled point of a class segment, into
 * late-arrival or early-leave attendance items. beLate and leaveEarly each take the scheduled time
 * from the pipe-separated point and count the minutes between it and the clock time with
 * Utils.removeRestTime. They then branch on the segment type bdlx into work time, the four
 * overtime kinds, or leave and business-trip segments. Item settings come from commands run
 * through commandExecutor, and the lookups fall back from the late or early item to absenteeism,
 * then to the missing-clock system item in attendanceItems. Once a segment's tolerance is passed,
 * the minutes get the start-and-step deduction and are converted by the item's rate hsl and unit
 * hsdw, and each call returns a list holding at most one result map.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.BeLateItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.LeaveEarlyItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.WorkOvertimeItemCmd;
import com.engine.attendance.attendanceanalysis.service.AbnormalAttendanceService;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 异常考勤
 */
public class AbnormalAttendanceServiceImpl extends Service implements AbnormalAttendanceService {

    /**
     * Logger used in one place only: the overtime early-leave branch records the early minutes and
     * the overtime tolerance before it builds an item.
     */
    private static final Logger log = LoggerFactory.getLogger(AbnormalAttendanceServiceImpl.class);

    @Override
    public Map<String, Object> fullDayAbsenteeism(Map<String, Object> params) {
        return null;
    }

    @Override
    public List<Map<String, Object>> beLate(Map<String, Object> params) {
        // classInfo and clcokInTimeData are read without a null check, so the caller must supply
        // both; the leave and trip lists and item maps are read only in the matching bdlx branch.
        Map<String, Object> classInfo = (Map<String, Object>) params.get("classInfo");
        Map<String, Object> clcokInTimeData = (Map<String, Object>) params.get("clcokInTimeData");
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        String bdlx = Util.null2String(classInfo.get("bdlx"));
        String point = Util.null2String(params.get("point"));
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String userId = Util.null2String(params.get("userId"));
        List<Map<String, Object>> askForLeaveList = (List<Map<String, Object>>) params.get("askForLeaveList");
        Map<String, Map<String, Object>> askForLeaveItems = (Map<String, Map<String, Object>>) params.get("askForLeaveItems");
        List<Map<String, Object>> evectionList = (List<Map<String, Object>>) params.get("evectionList");
        Map<String, Map<String, Object>> evectionItems = (Map<String, Map<String, Object>>) params.get("evectionItems");
        List<Map<String, Object>> resultList = Lists.newArrayList();
        // 打卡时间
        String clockInTime = clcokInTimeData.get("signdate") + " " + clcokInTimeData.get("signtime");
        // 排班点 上班时间(第四段存在且不为0时取第四段，否则取第一段)
        String classStartTime = "";
        // Example: point "A|B|C|D" with D not "0" gives D, while "A|B|C" or a fourth segment of
        // "0" gives A; the second and third segments are not read. The chosen value is later split
        // on a space in leave and trip segments, so there it must hold a date and a time.
        if (point.split("\\|").length > 3 && !"0".equals(point.split("\\|")[3])) {
            classStartTime = point.split("\\|")[3];
        } else {
            classStartTime = point.split("\\|")[0];
        }
        // 迟到时间 打卡时间 - 排班点时间 - 所有休息时间
        int between = Utils.removeRestTime(classStartTime,clockInTime,scheduleResult,analysisDate);
        // 公共参数  考勤项目，迟到时间，人事日期（定义着休息日，白任务日，黑任务日对应的考勤项目）
        Map<String, Object> lateParams = Maps.newHashMap();
        // lateParams is passed to every lookup below, so BeLateItemCmd, AbsenteeismItemCmd,
        // WorkOvertimeItemCmd and getBeLateItems all see the same minutes as time, the date type
        // rqlx and the item list; each branch adds its own workfor before looking anything up.
        lateParams.put("attendanceItems",attendanceItems);
        lateParams.put("time",between);
        lateParams.put("rqlx",classInfo.get("rqlx"));
        // 工作时间迟到早退
        if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(bdlx)) {
            // Plain work-time segment: this branch compares no tolerance itself, and any filtering
            // by minutes happens inside the commands that receive between as time.
            lateParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
            // Only the attendanceItems key of the command's result is read.
            Map<String, Object> result = commandExecutor.execute(new BeLateItemCmd(lateParams));
            List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
            // 没有则取旷工
            if (workTimeBeLateItems.size() == 0) {
                // The absenteeism lookup gets the same params, so it sees the same minutes, date
                // type and workfor.
                workTimeBeLateItems = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(lateParams)).get("attendanceItems");
            }
            if (workTimeBeLateItems.size() == 0){
                // Last fallback is the missing-clock system item taken straight from
                // attendanceItems. collect keeps the same map objects, so the puts below change
                // that item inside the caller's list, and later lookups in the same analysis see
                // kczgsc checked with start and step of 1. get(0) needs that item to be in
                // attendanceItems.
                workTimeBeLateItems = attendanceItems.stream().filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key"))).collect(Collectors.toList());
                // 扣除未打卡项目的分钟数和迟到项目的公用
                workTimeBeLateItems.get(0).put("kczgsc", CheckBoxEnum.CHECKED.getKey());
                workTimeBeLateItems.get(0).put("qbkcsc", "1");
                workTimeBeLateItems.get(0).put("cckcbc", "1");
            }
            if (workTimeBeLateItems.size() > 0) {
                // hsl is parsed with Double.valueOf, so a blank or non-numeric rate throws
                // NumberFormatException; hsdw is the unit the minutes are converted into.
                Map<String,Object> saveWorkTimeBeLateParam = Maps.newHashMap();
                // 获取该项目的换算率和换算单位
                double hsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
                String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
                // 扣除早到时长
                String kczgsc = Util.null2String(workTimeBeLateItems.get(0).get("kczgsc"));
                // The deduction applies only when the item's kczgsc box is checked. qbkcsc acts as
                // a minimum charge and cckcbc as the step for the minutes beyond it; both go
                // through Integer.valueOf and must be whole numbers.
                if (CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                    // 起步考勤时长
                    int qbkcsc = Integer.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("qbkcsc")));
                    // 超出扣除步长
                    int cckcbc = Integer.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("cckcbc")));
                    // 打卡时间 未超过起步时长
                    if (between <= qbkcsc) {
                        // Example: qbkcsc 30 and between 12 gives 30, so any lateness up to the
                        // start length is charged as the full start length.
                        between = qbkcsc;
                    } else {
                        // 超出起步扣除时间
                        int deductionDuration = between - qbkcsc;
                        // Beyond the start, only the excess goes through Utils.getItemduration,
                        // with cckcbc in the position where the later call passes the rate and
                        // minutes as both units; the double is truncated to int and qbkcsc added
                        // back. Example: qbkcsc 30 and between 47 sends 17 and returns that
                        // conversion plus 30.
                        between = Double.valueOf(Utils.getItemduration(cckcbc, AccountingUnitEnum.MINUTES.getKey(),deductionDuration,AccountingUnitEnum.MINUTES)).intValue() + qbkcsc;
                    }
                }
                // 计算生成项目时长
                double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
                // itemduration is between converted by hsl and hsdw. betweenMinutes keeps the
                // minutes after any deduction, not the raw gap.
                saveWorkTimeBeLateParam.put("item", workTimeBeLateItems.get(0).get("key"));
                saveWorkTimeBeLateParam.put("itemduration", itemduration);
                saveWorkTimeBeLateParam.put("betweenMinutes", between);
                saveWorkTimeBeLateParam.put("itemType", AttendanceItemTypeEnum.LATE);
                saveWorkTimeBeLateParam.put("hsdw", hsdw);
                saveWorkTimeBeLateParam.put("hsl", hsl);
                saveWorkTimeBeLateParam.put("kczgsc", kczgsc);
                saveWorkTimeBeLateParam.put("classStartTime", classStartTime);
                // For a late item the span runs from the scheduled start to the clock time, so
                // classEndTime holds the clock time; leaveEarly stores the pair the other way
                // round.
                saveWorkTimeBeLateParam.put("classEndTime", clockInTime);
                resultList.add(saveWorkTimeBeLateParam);
            }
        } else if ( ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx) || ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx) || ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx) || ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey().equals(bdlx)){
            List<Map<String, Object>> workTimeItems = Lists.newArrayList();
            // 拖后加班 加班迟到
            if (ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx)){
                // getBeLateItems below reuses lateParams, so the late lookup also carries the
                // overtime workfor set here.
                lateParams.put("workfor", WorkForTimeEnum.DELAY_TO_WORK_OVERTIME.getKey());
                Map<String, Object> result = commandExecutor.execute(new WorkOvertimeItemCmd(lateParams));
                workTimeItems = (List<Map<String, Object>>) result.get("attendanceItems");
            }else if (ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx)){
                lateParams.put("workfor", WorkForTimeEnum.EARLY_TO_WORK_OVERTIME.getKey());
                Map<String, Object> result = commandExecutor.execute(new WorkOvertimeItemCmd(lateParams));
                workTimeItems = (List<Map<String, Object>>) result.get("attendanceItems");
            }else if (ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx)){
                lateParams.put("workfor", WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey());
                // Planned overtime reads its overtime items from the jblx list in classInfo
                // instead of running a command; workfor is still set for the late lookup.
                workTimeItems = (List<Map<String, Object>>) classInfo.get("jblx");
            } else if (ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey().equals(bdlx)){
                lateParams.put("workfor", WorkForTimeEnum.OVERTIME_IN_CLASS.getKey());
                Map<String, Object> result = commandExecutor.execute(new WorkOvertimeItemCmd(lateParams));
                workTimeItems = (List<Map<String, Object>>) result.get("attendanceItems");
            }
            List<Map<String, Object>> lateItems = getBeLateItems(lateParams);
            // An empty overtime list, including an empty jblx, ends the branch with no result.
            if (workTimeItems.size() > 0 && lateItems.size() > 0) {
                double hsl = Double.valueOf(Util.null2String(lateItems.get(0).get("hsl")));
                String hsdw = Util.null2String(lateItems.get(0).get("hsdw"));
                // 晚到分钟数 > 加班晚到忽略分钟数 时生成迟到项目
                String jbwdhlfzs = Util.null2String(workTimeItems.get(0).get("jbwdhlfzs"));
                // Late minutes must strictly exceed the overtime tolerance: jbwdhlfzs 10 with
                // between 10 gives nothing, and between 11 gives a late item. A blank tolerance
                // short-circuits to no item, and a non-numeric one makes Integer.valueOf throw.
                if (!"".equals(jbwdhlfzs) && between > Integer.valueOf(jbwdhlfzs) ){
                    Map<String,Object> saveWorkTimeBeLateParam = Maps.newHashMap();
                    // 扣除晚到时长
                    String kczgsc = Util.null2String(lateItems.get(0).get("kczgsc"));
                    // Same start-and-step deduction as the work-time branch, with the settings
                    // taken from the late item, not from the overtime item.
                    if (CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                        // 起步考勤时长
                        int qbkcsc = Integer.valueOf(Util.null2String(lateItems.get(0).get("qbkcsc")));
                        // 超出扣除步长
                        int cckcbc = Integer.valueOf(Util.null2String(lateItems.get(0).get("cckcbc")));
                        // 打卡时间 未超过起步时长
                        if (between <= qbkcsc) {
                            between = qbkcsc;
                        } else {
                            // 超出起步扣除时间
                            int deductionDuration = between - qbkcsc;
                            between = Double.valueOf(Utils.getItemduration(cckcbc, AccountingUnitEnum.MINUTES.getKey(),deductionDuration,AccountingUnitEnum.MINUTES)).intValue() + qbkcsc;
                        }
                    }
                    double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
                    // The result map has the same nine keys as the work-time branch, so callers
                    // can read both alike.
                    saveWorkTimeBeLateParam.put("item", lateItems.get(0).get("key"));
                    saveWorkTimeBeLateParam.put("itemduration", itemduration);
                    saveWorkTimeBeLateParam.put("betweenMinutes", between);
                    saveWorkTimeBeLateParam.put("itemType", AttendanceItemTypeEnum.LATE);
                    saveWorkTimeBeLateParam.put("hsdw", hsdw);
                    saveWorkTimeBeLateParam.put("kczgsc", kczgsc);
                    saveWorkTimeBeLateParam.put("hsl", hsl);
                    saveWorkTimeBeLateParam.put("classStartTime", classStartTime);
                    saveWorkTimeBeLateParam.put("classEndTime", clockInTime);
                    resultList.add(saveWorkTimeBeLateParam);
                }
            }
          // 公出和请假的 迟到参数需要单独处理
         } else if (ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx) || ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx)){
            Map<String, Object> result = null;
            // Leave and trip segments look up the late item with the work-time workfor; the
            // tolerance comes from the settings of the leave or trip type instead.
            if (ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx)) {
                lateParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
                // Matches the leave record whose end time jssj equals the time part of
                // classStartTime, then looks up that record's type jqlx in askForLeaveItems. The
                // split needs classStartTime to hold a space.
                result = getEvectionAndAskForByEndTime(askForLeaveItems,askForLeaveList,classStartTime.split(" ")[1],"jqlx");
            }else if (ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx)){
                lateParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
                // Same match against trip records, with the type taken from cclx and looked up in
                // evectionItems.
                result = getEvectionAndAskForByEndTime(evectionItems,evectionList,classStartTime.split(" ")[1],"cclx");
            }
            List<Map<String, Object>> beAwayItems = Lists.newArrayList();
            // Wraps the looked-up settings in a one-element list, so the checks below read them as
            // beAwayItems.get(0).
            beAwayItems.add(result);
            List<Map<String, Object>> lateItems = getBeLateItems(lateParams);
            if (beAwayItems.size() > 0 && lateItems.size() > 0) {
                // Rate and unit come from the late item. thfghlfzs comes from the leave or trip
                // settings, and the empty map returned when no record matches leaves it blank, so
                // no item is produced.
                double hsl = Double.valueOf(Util.null2String(lateItems.get(0).get("hsl")));
                String hsdw = Util.null2String(lateItems.get(0).get("hsdw"));
                String thfghlfzs = Util.null2String(beAwayItems.get(0).get("thfghlfzs"));
                // 条件是迟到分钟数 > 最大容错分钟数
                if (!"".equals(thfghlfzs) && between > Integer.valueOf(thfghlfzs)) {
                    // 扣除迟到时长
                    String kczgsc = Util.null2String(lateItems.get(0).get("kczgsc"));
                    // Example: tolerance 5, kczgsc checked, qbkcsc 15. between 9 passes the
                    // tolerance and is raised to 15 before conversion, while between 4 produces
                    // nothing.
                    if (CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                        // 起步考勤时长
                        int qbkcsc = Integer.valueOf(Util.null2String(lateItems.get(0).get("qbkcsc")));
                        // 超出扣除步长
                        int cckcbc = Integer.valueOf(Util.null2String(lateItems.get(0).get("cckcbc")));
                        // 打卡时间 未超过起步时长
                        if (between <= qbkcsc) {
                            between = qbkcsc;
                        } else {
                            // 超出起步扣除时间
                            int deductionDuration = between - qbkcsc;
                            between = Double.valueOf(Utils.getItemduration(cckcbc, AccountingUnitEnum.MINUTES.getKey(),deductionDuration,AccountingUnitEnum.MINUTES)).intValue() + qbkcsc;
                        }
                    }
                    // 获取生成项目生成的时长
                    double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
                    // Carries the same keys as the other late branches.
                    Map<String,Object> saveWorkTimeBeLateParam = Maps.newHashMap();
                    saveWorkTimeBeLateParam.put("item", lateItems.get(0).get("key"));
                    saveWorkTimeBeLateParam.put("itemduration", itemduration);
                    saveWorkTimeBeLateParam.put("betweenMinutes", between);
                    saveWorkTimeBeLateParam.put("itemType", AttendanceItemTypeEnum.LATE);
                    saveWorkTimeBeLateParam.put("hsdw", hsdw);
                    saveWorkTimeBeLateParam.put("kczgsc", kczgsc);
                    saveWorkTimeBeLateParam.put("hsl", hsl);
                    saveWorkTimeBeLateParam.put("classStartTime", classStartTime);
                    saveWorkTimeBeLateParam.put("classEndTime", clockInTime);
                    resultList.add(saveWorkTimeBeLateParam);
                }
            }
          }
        return resultList;
    }

    @Override
    public List<Map<String, Object>> leaveEarly(Map<String, Object> params) {
        // Reads the same params keys as beLate; the difference in setup is which side of the gap
        // the scheduled point sits on.
        Map<String, Object> classInfo = (Map<String, Object>) params.get("classInfo");
        // 打卡时间
        Map<String, Object> clcokInTimeData = (Map<String, Object>) params.get("clcokInTimeData");
        // 考勤项目
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        // 休息时间
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        // 班段类型
        String bdlx = Util.null2String(classInfo.get("bdlx"));
        // 分析日期
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String userId = Util.null2String(params.get("userId"));
        // 排班下班时间(早退开始时间点)
        String point = Util.null2String(params.get("point"));
        List<Map<String, Object>> askForLeaveList = (List<Map<String, Object>>) params.get("askForLeaveList");
        Map<String, Map<String, Object>> askForLeaveItems = (Map<String, Map<String, Object>>) params.get("askForLeaveItems");
        List<Map<String, Object>> evectionList = (List<Map<String, Object>>) params.get("evectionList");
        Map<String, Map<String, Object>> evectionItems = (Map<String, Map<String, Object>>) params.get("evectionItems");
        List<Map<String, Object>> resultList = Lists.newArrayList();
        // 打卡时间
        String clockInTime = clcokInTimeData.get("signdate") + " " + clcokInTimeData.get("signtime");
        // 排班点 下班时间(第四段存在且不为0时取第四段，否则取第一段)
        String classEndTime = "";
        // Same segment choice as beLate (the fourth pipe segment when present and not "0",
        // otherwise the first), read here as the scheduled end.
        if (point.split("\\|").length > 3 && !"0".equals(point.split("\\|")[3])) {
            classEndTime = point.split("\\|")[3];
        } else {
            classEndTime = point.split("\\|")[0];
        }
        // 早退时间 排班点时间 - 打卡时间 - 所有休息时间
        int between = Utils.removeRestTime(clockInTime,classEndTime,scheduleResult,analysisDate);
        // Argument order is the reverse of beLate's, so between counts the minutes from the clock
        // time up to the scheduled end, rest time excluded; earlyParams carries that value as
        // time, mirroring lateParams.
        Map<String, Object> earlyParams = Maps.newHashMap();
        // 公共参数  考勤项目，早退分钟数，人事日期（定义着休息日，白任务日，黑任务日对应的考勤项目）
        earlyParams.put("attendanceItems",attendanceItems);
        earlyParams.put("time",between);
        earlyParams.put("rqlx",classInfo.get("rqlx"));
        boolean ifLeaveEarly = false;
        // 工作时间迟到早退
        if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(bdlx)) {
            // Mirrors beLate's work-time branch, with LeaveEarlyItemCmd as the first lookup and no
            // tolerance compared here.
            earlyParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
            Map<String, Object> result = commandExecutor.execute(new LeaveEarlyItemCmd(earlyParams));
            List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
            // 没有则取旷工
            if (workTimeBeLateItems.size() == 0) {
                workTimeBeLateItems = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(earlyParams)).get("attendanceItems");
            }
            if (workTimeBeLateItems.size() == 0){
                // Same missing-clock fallback as beLate, with the same puts landing on the shared
                // item inside attendanceItems.
                workTimeBeLateItems = attendanceItems.stream().filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key"))).collect(Collectors.toList());
                // 扣除未打卡项目的分钟数和迟到项目的公用
                workTimeBeLateItems.get(0).put("kczgsc", CheckBoxEnum.CHECKED.getKey());
                workTimeBeLateItems.get(0).put("qbkcsc", "1");
                workTimeBeLateItems.get(0).put("cckcbc", "1");
            }
            if (workTimeBeLateItems.size() > 0) {
                Map<String,Object> saveWorkTimeBeLateParam = Maps.newHashMap();
                // 获取该项目的换算率和换算单位
                double hsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
                String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
                // 扣除早到时长
                String kczgsc = Util.null2String(workTimeBeLateItems.get(0).get("kczgsc"));
                // Deduction as in beLate. Example: qbkcsc 20 and between 35 sends 15 through the
                // step conversion and adds 20 back.
                if (CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                    // 起步考勤时长
                    int qbkcsc = Integer.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("qbkcsc")));
                    // 超出扣除步长
                    int cckcbc = Integer.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("cckcbc")));
                    // 打卡时间 未超过起步时长
                    if (between <= qbkcsc) {
                        between = qbkcsc;
                    } else {
                        // 超出起步扣除时间
                        int deductionDuration = between - qbkcsc;
                        between = Double.valueOf(Utils.getItemduration(cckcbc, AccountingUnitEnum.MINUTES.getKey(),deductionDuration,AccountingUnitEnum.MINUTES)).intValue() + qbkcsc;
                    }
                }
                // 计算生成项目时长
                double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
                saveWorkTimeBeLateParam.put("item", workTimeBeLateItems.get(0).get("key"));
                saveWorkTimeBeLateParam.put("itemduration", itemduration);
                saveWorkTimeBeLateParam.put("betweenMinutes", between);
                // classStartTime holds the clock time and classEndTime the scheduled end, the
                // reverse of beLate's pair.
                saveWorkTimeBeLateParam.put("itemType", AttendanceItemTypeEnum.LEAVE_EARLY);
                saveWorkTimeBeLateParam.put("hsdw", hsdw);
                saveWorkTimeBeLateParam.put("kczgsc", kczgsc);
                saveWorkTimeBeLateParam.put("hsl", hsl);
                saveWorkTimeBeLateParam.put("classStartTime", clockInTime);
                saveWorkTimeBeLateParam.put("classEndTime", classEndTime);
                resultList.add(saveWorkTimeBeLateParam);
            }
        } else if ( ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx) || ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx) || ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx) || ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey().equals(bdlx)){
            // Overtime kinds choose workfor and the overtime item as in beLate, but here the
            // tolerance is jbzzhlfzs and the charged item comes from getBeEarlyItems.
            List<Map<String, Object>> workTimeItems = Lists.newArrayList();
            // 拖后加班
            if (ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx)){
                earlyParams.put("workfor", WorkForTimeEnum.DELAY_TO_WORK_OVERTIME.getKey());
                Map<String, Object> result = commandExecutor.execute(new WorkOvertimeItemCmd(earlyParams));
                workTimeItems = (List<Map<String, Object>>) result.get("attendanceItems");
            }else if (ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx)){
                // 提前加班
                earlyParams.put("workfor", WorkForTimeEnum.EARLY_TO_WORK_OVERTIME.getKey());
                Map<String, Object> result = commandExecutor.execute(new WorkOvertimeItemCmd(earlyParams));
                workTimeItems = (List<Map<String, Object>>) result.get("attendanceItems");
            }else if (ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx)){
                // 计划加班
                earlyParams.put("workfor", WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey());
                // Planned overtime again takes its items from the jblx list in classInfo.
                workTimeItems = (List<Map<String, Object>>) classInfo.get("jblx");
            } else if (ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey().equals(bdlx)){
                // 班内加班
                earlyParams.put("workfor", WorkForTimeEnum.OVERTIME_IN_CLASS.getKey());
                Map<String, Object> result = commandExecutor.execute(new WorkOvertimeItemCmd(earlyParams));
                workTimeItems = (List<Map<String, Object>>) result.get("attendanceItems");
            }
            // 获取早退项目
            List<Map<String, Object>> beEarlyItems = getBeEarlyItems(earlyParams);
            // Both lists must be non-empty. Rate and unit come from the early item; the tolerance
            // comes from the overtime item.
            if (workTimeItems.size() > 0 && beEarlyItems.size() > 0) {
                // 加班适用早退时长
                String jbzzhlfzs = Util.null2String(workTimeItems.get(0).get("jbzzhlfzs"));
                String hsdw = Util.null2String(beEarlyItems.get(0).get("hsdw"));
                double hsl = Double.valueOf(Util.null2String(beEarlyItems.get(0).get("hsl")));
                // 早退分钟数 > 加班早走忽略分钟数 时生成早退项目
                if (!"".equals(jbzzhlfzs) && between > Integer.valueOf(jbzzhlfzs)){
                    // Reached only when between strictly exceeds a non-blank jbzzhlfzs. Example:
                    // with tolerance 15, leaving 20 minutes early logs and builds an item, while
                    // leaving 15 minutes early does not.
                    log.info("between :{},jbzzhlfzs:{}",between,jbzzhlfzs);
                    Map<String,Object> saveWorkTimeBeLateParam = Maps.newHashMap();
                    // 扣除早退时长
                    String kczgsc = Util.null2String(beEarlyItems.get(0).get("kczgsc"));
                    if (CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                        // 起步考勤时长
                        int qbkcsc = Integer.valueOf(Util.null2String(beEarlyItems.get(0).get("qbkcsc")));
                        // 超出扣除步长
                        int cckcbc = Integer.valueOf(Util.null2String(beEarlyItems.get(0).get("cckcbc")));
                        // 打卡时间 未超过起步时长
                        if (between <= qbkcsc) {
                            between = qbkcsc;
                        } else {
                            // 超出起步扣除时间
                            int deductionDuration = between - qbkcsc;
                            between = Double.valueOf(Utils.getItemduration(cckcbc, AccountingUnitEnum.MINUTES.getKey(),deductionDuration,AccountingUnitEnum.MINUTES)).intValue() + qbkcsc;
                        }
                    }
                    // 考勤项目生成时长
                    double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
                    saveWorkTimeBeLateParam.put("item", beEarlyItems.get(0).get("key"));
                    saveWorkTimeBeLateParam.put("itemduration", itemduration);
                    saveWorkTimeBeLateParam.put("betweenMinutes", between);
                    saveWorkTimeBeLateParam.put("itemType", AttendanceItemTypeEnum.LEAVE_EARLY);
                    saveWorkTimeBeLateParam.put("hsdw", hsdw);
                    saveWorkTimeBeLateParam.put("kczgsc", kczgsc);
                    saveWorkTimeBeLateParam.put("hsl", hsl);
                    saveWorkTimeBeLateParam.put("classStartTime", clockInTime);
                    saveWorkTimeBeLateParam.put("classEndTime", classEndTime);
                    resultList.add(saveWorkTimeBeLateParam);
                }
            }
          // 公出和请假的 早退参数需要单独处理
         } else if (ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx) || ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx)){
            Map<String, Object> result = null;
            // 判断是请假还是出差
            if (ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx)) {
                earlyParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
                // Matches the leave record whose start time kssj equals the time part of
                // classEndTime, then reads its type jqlx from askForLeaveItems; classEndTime must
                // hold a space for the split.
                result = getEvectionAndAskForByStartTime(askForLeaveItems,askForLeaveList,classEndTime.split(" ")[1],"jqlx");
            }else if (ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx)){
                earlyParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
                // Same start-time match against trip records, looked up by cclx in evectionItems.
                result = getEvectionAndAskForByStartTime(evectionItems,evectionList,classEndTime.split(" ")[1],"cclx");
            }
            List<Map<String, Object>> beAwayItems = Lists.newArrayList();
            beAwayItems.add(result);
            // 获取早退项目
            List<Map<String, Object>> beEarlyItems = getBeEarlyItems(earlyParams);
            // As in beLate, the wrapped list has one element, so the outcome turns on beEarlyItems
            // and the tolerance tqlghlfzs.
            if (beAwayItems.size() > 0 && beEarlyItems.size() > 0) {
                // 早退项目的换算率和换算单位
                double hsl = Double.valueOf(Util.null2String(beEarlyItems.get(0).get("hsl")));
                // tqlghlfzs comes from the leave or trip settings and is blank when no record
                // matched, which yields no item.
                String hsdw = Util.null2String(beEarlyItems.get(0).get("hsdw"));
                // 最大容错分钟数
                String tqlghlfzs = Util.null2String(beAwayItems.get(0).get("tqlghlfzs"));
                // 条件是早退分钟数 > 最大容错分钟数
                if (!"".equals(tqlghlfzs) && between > Integer.valueOf(tqlghlfzs) && beEarlyItems.size() > 0) {
                    // 扣除早退时长
                    String kczgsc = Util.null2String(beEarlyItems.get(0).get("kczgsc"));
                    // Deduction uses the early item's settings. Example: kczgsc checked, qbkcsc
                    // 10, between 6 becomes 10.
                    if (CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                        // 起步考勤时长
                        int qbkcsc = Integer.valueOf(Util.null2String(beEarlyItems.get(0).get("qbkcsc")));
                        // 超出扣除步长
                        int cckcbc = Integer.valueOf(Util.null2String(beEarlyItems.get(0).get("cckcbc")));
                        // 打卡时间 未超过起步时长
                        if (between <= qbkcsc) {
                            between = qbkcsc;
                        } else {
                            // 超出起步扣除时间
                            int deductionDuration = between - qbkcsc;
                            between = Double.valueOf(Utils.getItemduration(cckcbc, AccountingUnitEnum.MINUTES.getKey(),deductionDuration,AccountingUnitEnum.MINUTES)).intValue() + qbkcsc;
                        }
                    }
                    // 获取生成项目生成的时长
                    double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
                    // Same result keys as the other early-leave branches.
                    Map<String,Object> saveWorkTimeBeLateParam = Maps.newHashMap();
                    saveWorkTimeBeLateParam.put("item", beEarlyItems.get(0).get("key"));
                    saveWorkTimeBeLateParam.put("itemduration", itemduration);
                    saveWorkTimeBeLateParam.put("betweenMinutes", between);
                    saveWorkTimeBeLateParam.put("itemType", AttendanceItemTypeEnum.LEAVE_EARLY);
                    saveWorkTimeBeLateParam.put("hsdw", hsdw);
                    saveWorkTimeBeLateParam.put("kczgsc", kczgsc);
                    saveWorkTimeBeLateParam.put("hsl", hsl);
                    saveWorkTimeBeLateParam.put("classStartTime", clockInTime);
                    saveWorkTimeBeLateParam.put("classEndTime", classEndTime);
                    resultList.add(saveWorkTimeBeLateParam);
                }
            }
         }
        return resultList;
    }

    /**
     * 获取系统项目迟到项目
     */
    public List<Map<String, Object>> getBeLateItems(Map<String, Object> lateParams){
        // Shared late-item lookup for the overtime, leave and trip branches: BeLateItemCmd first,
        // then AbsenteeismItemCmd, then the missing-clock system item. The list comes back as the
        // command produced it, and callers read their settings from element 0.
        Map<String, Object> result = commandExecutor.execute(new BeLateItemCmd(lateParams));
        List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
        // 没有则取旷工
        if (workTimeBeLateItems.size() == 0) {
            workTimeBeLateItems = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(lateParams)).get("attendanceItems");
        }
        if (workTimeBeLateItems.size() == 0){
            // The fallback reads attendanceItems from lateParams, so callers must have put the
            // list there; the puts below change that item inside the caller's list.
            List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) lateParams.get("attendanceItems");
            workTimeBeLateItems = attendanceItems.stream().filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key"))).collect(Collectors.toList());
            // 扣除未打卡项目的分钟数和迟到项目的公用
            workTimeBeLateItems.get(0).put("kczgsc", CheckBoxEnum.CHECKED.getKey());
            workTimeBeLateItems.get(0).put("qbkcsc", "1");
            workTimeBeLateItems.get(0).put("cckcbc", "1");
        }
        return workTimeBeLateItems;
    }

    /**
     * 获取早退项目
     */
    public List<Map<String, Object>> getBeEarlyItems(Map<String, Object> earlyParams){
        // Early-leave counterpart of getBeLateItems, with LeaveEarlyItemCmd as the first lookup
        // and the same two fallbacks.
        Map<String, Object> result = commandExecutor.execute(new LeaveEarlyItemCmd(earlyParams));
        List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
        // 没有则取旷工
        if (workTimeBeLateItems.size() == 0) {
            workTimeBeLateItems = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(earlyParams)).get("attendanceItems");
        }
        if (workTimeBeLateItems.size() == 0){
            // Same fallback on the attendanceItems in earlyParams, forcing the deduction on with
            // start and step of 1.
            List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) earlyParams.get("attendanceItems");
            workTimeBeLateItems = attendanceItems.stream().filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key"))).collect(Collectors.toList());
            // 扣除未打卡项目的分钟数和迟到项目的公用
            workTimeBeLateItems.get(0).put("kczgsc", CheckBoxEnum.CHECKED.getKey());
            workTimeBeLateItems.get(0).put("qbkcsc", "1");
            workTimeBeLateItems.get(0).put("cckcbc", "1");
        }
        return workTimeBeLateItems;
    }
    // 按开始时间匹配请假/出差记录，返回其类型（key 对应的字段）的项目设置
    public  Map<String, Object> getEvectionAndAskForByStartTime(Map<String, Map<String, Object>> items,List<Map<String, Object>> beAwayList,String time,String key){
        // Starts as an empty map, so with no matching record the caller gets an empty map and
        // every key reads as null. A matched type that is absent from items gives null, as Map.get
        // does.
        Map<String, Object> map = Maps.newHashMap();
        // The loop does not stop at a match, so when several records share the same kssj the last
        // one's type wins. Each record's kssj must be non-null because equals is called on it, and
        // only the time part is compared, so the date plays no part.
        for (Map<String, Object> beAway : beAwayList) {
            // 从请假第一个时间点开始 做判断
            if (beAway.get("kssj").equals(time)) {
                map = items.get(beAway.get(key));
            }
        }
        return map;
    }
    // 按结束时间匹配请假/出差记录，返回其类型（key 对应的字段）的项目设置
    public  Map<String, Object> getEvectionAndAskForByEndTime(Map<String, Map<String, Object>> items,List<Map<String, Object>> beAwayList,String time,String key){
        // Mirror of the start-time lookup that matches on jssj; no match gives an empty map, and
        // the last matching record wins.
        Map<String, Object> map = Maps.newHashMap();
        // jssj must be non-null in every record, and it is compared by exact string equality with
        // the time part of the scheduled start.
        for (Map<String, Object> beAway : beAwayList) {
            // 取值的是请假的最后一个时间点
            if (beAway.get("jssj").equals(time)) {
                map = items.get(beAway.get(key));
            }
        }
        return map;
    }
}
