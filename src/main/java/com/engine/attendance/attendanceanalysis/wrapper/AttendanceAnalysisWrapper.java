/*
 * Runs the daily attendance analysis for one user. Raw punch records are grouped by sign date and
 * matched with that user's schedule. `analysis` then runs each date through one pipeline:
 * allowance, the comprehensive working-hour shortcut, a no-shift record, full-day leave and trip
 * shortcuts, then per-punch-point data, abnormal records, leave and trip offsets, overtime and
 * duration, ending in a single recordItem write. `recordParam` and `recordAbnormalParam` are
 * shared across these steps and changed as they go, so the steps must stay in order. Each date's
 * returned punch-time map is stored in the caller's `clockInTimeMap` under that date, and early
 * exits store null.
 */
package com.engine.attendance.attendanceanalysis.wrapper;

import com.engine.attendance.attendanceanalysis.service.ComprehensiveWorkingHourService;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.attendanceanalysis.service.impl.ComprehensiveWorkingHourServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * Service entry for attendance analysis; the three collaborators below are looked up once per
 * instance through ServiceUtil.getService and reused by every call.
 */
public class AttendanceAnalysisWrapper extends Service {


    private static final Logger log = LoggerFactory.getLogger(AttendanceAnalysisWrapper.class);
    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);
    private UpdateAttendanceResultWrapper updateAttendanceResultWrapper = ServiceUtil.getService(UpdateAttendanceResultWrapper.class);
    private ComprehensiveWorkingHourService comprehensiveWorkingHourService = ServiceUtil.getService(ComprehensiveWorkingHourServiceImpl.class);

    // 打卡分析
    public void attendanceAnalysis(String userId, List<Map<String, Object>> dataList, List<Map<String, Object>> attendanceItems, List<Map<String, Object>> workHourItems, Map<String, Map<String, Object>> clockInTimeMap) {

        log.info("***********analysis userId:{} start***********", userId);
        log.info("clockInTimeDate : [{}]", dataList);

        // The four-days-back date only opens the schedule query window, while analysis below
        // covers yesterday and the day before; the wider window gives getClockInTime schedules
        // beyond the analysed days.
        String beforeFourDayDate = DateUtil.getCurrentDateMinusDay(4);
        String beforeTwoDayDate = DateUtil.getCurrentDateMinusDay(2);
        String beforeOneDayDate = DateUtil.getCurrentDateMinusDay(1);
        String nowDate = DateUtil.getCurrentDate();

        // 根据打卡数据的日期分组 方便下面取当前分析的这天的打卡数据
        Map<String, List<Map<String, Object>>> collect = Maps.newHashMap();
        // Keys go through null2String because Collectors.groupingBy throws on a null key, so a
        // record without signdate cannot break the grouping.
        if (dataList != null && dataList.size() > 0) {
            collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("signdate"))));
        }

        // 根据日期查询用户排班信息
        Map<String, Object> classesParamMap = Maps.newHashMap();
        // Schedule query for this user from four days back through today; the result map must
        // contain both schedulingResultsMap and schedulingMapBydate, which are read unchecked
        // below.
        classesParamMap.put("tableName", "uf_pbjg");
        classesParamMap.put("startDate", beforeFourDayDate);
        classesParamMap.put("endDate", nowDate);
        classesParamMap.put("pblx", "0");
        classesParamMap.put("pbdx", userId);
        classesParamMap.put("current", "1");
        classesParamMap.put("pageSize", 10);
        classesParamMap.put("recurrence", 1);
        classesParamMap.put("attendanceItems", attendanceItems);
        Map<String, Object> schedulMap = utilService.getSchedulingInFormation(classesParamMap);
        // Both maps are keyed by date string; a date with no entry yields null, which analysis
        // treats as having no shift.
        Map<String, List<Map<String, Object>>> schedulingResultsMap = (Map<String, List<Map<String, Object>>>) schedulMap.get("schedulingResultsMap");
        Map<String, List<Map<String, Object>>> schedulingMapBydate = (Map<String, List<Map<String, Object>>>) schedulMap.get("schedulingMapBydate");

        // 获取前一天和前两天分析用的打卡数据
        Map<String, Object> getClockTimeParam = Maps.newHashMap();
        getClockTimeParam.put("date", beforeOneDayDate);
        getClockTimeParam.put("clockInTimeList", dataList);
        getClockTimeParam.put("clockInTimeCollect", collect);
        getClockTimeParam.put("schedulingResultCollect", schedulingResultsMap);
        getClockTimeParam.put("clockInTimeMap", clockInTimeMap);
        getClockTimeParam.put("userId", userId);
        log.info("getClockTimeParam : [{}]", getClockTimeParam);
        // getClockInTime receives the full punch list, the per-date grouping, the schedules and
        // the results already stored for earlier dates, and returns the punches to use for the
        // given date.
        List<Map<String, Object>> beforeOneDayClockInTimeList = utilService.getClockInTime(getClockTimeParam);
        log.info("beforeOneDayClockInTimeList : [{}]", beforeOneDayClockInTimeList);
        // Yesterday is analysed first, and its result is stored before the earlier day is
        // processed.
        Map<String, Object> recordDataTime1 = this.analysis(userId, beforeOneDayDate, beforeOneDayClockInTimeList, schedulingResultsMap.get(beforeOneDayDate), attendanceItems, schedulingMapBydate.get(beforeOneDayDate), workHourItems);
        // The value may be null when analysis stopped at one of its early exits.
        clockInTimeMap.put(beforeOneDayDate, recordDataTime1);

        // The same parameter map is reused with only the date changed; it holds the same
        // clockInTimeMap reference, so yesterday's freshly stored entry is visible to this second
        // lookup.
        getClockTimeParam.put("date", beforeTwoDayDate);
        List<Map<String, Object>> beforeTwoDayClockInTimeList = utilService.getClockInTime(getClockTimeParam);
        log.info("beforeTwoDayClockInTimeList : [{}]", beforeTwoDayClockInTimeList);
        Map<String, Object> recordDataTime2 = this.analysis(userId, beforeTwoDayDate, beforeTwoDayClockInTimeList, schedulingResultsMap.get(beforeTwoDayDate), attendanceItems, schedulingMapBydate.get(beforeTwoDayDate), workHourItems);
        clockInTimeMap.put(beforeTwoDayDate, recordDataTime2);


    }

    // api调用时只分析单日的数据
    public void attendanceAnalysisForApi(String userId, String analysisDate, List<Map<String, Object>> dataList, List<Map<String, Object>> attendanceItems, Map<String, Object> schedulMap, List<Map<String, Object>> workHourItems, Map<String, Map<String, Object>> clockInTimeMap) {
        // Single-date variant: the caller supplies schedulMap instead of it being queried here, so
        // it must already hold schedulingResultsMap and schedulingMapBydate.
        log.info("***********analysis userId:{},analysisDate:{} start***********", userId, analysisDate);
        log.info("clockInTimeDate : [{}]", dataList);

        Map<String, List<Map<String, Object>>> collect = Maps.newHashMap();
        if (dataList != null && dataList.size() > 0) {
            collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("signdate"))));
        }
        Map<String, List<Map<String, Object>>> schedulingResultsMap = (Map<String, List<Map<String, Object>>>) schedulMap.get("schedulingResultsMap");
        Map<String, List<Map<String, Object>>> schedulingMapBydate = (Map<String, List<Map<String, Object>>>) schedulMap.get("schedulingMapBydate");


        Map<String, Object> getClockTimeParam = Maps.newHashMap();
        getClockTimeParam.put("date", analysisDate);
        getClockTimeParam.put("clockInTimeList", dataList);
        getClockTimeParam.put("schedulingResultCollect", schedulingResultsMap);
        getClockTimeParam.put("clockInTimeMap", clockInTimeMap);
        getClockTimeParam.put("clockInTimeCollect", collect);
        getClockTimeParam.put("userId", userId);
        log.info("getClockTimeParam : [{}]", getClockTimeParam);
        List<Map<String, Object>> clockInTimeList = utilService.getClockInTime(getClockTimeParam);
        // As in the batch path, a missing schedule entry for analysisDate reaches analysis as null
        // and takes the no-shift branch.
        Map<String, Object> recordDataTime = this.analysis(userId, analysisDate, clockInTimeList, schedulingResultsMap.get(analysisDate), attendanceItems, schedulingMapBydate.get(analysisDate), workHourItems);

        clockInTimeMap.put(analysisDate, recordDataTime);

    }

    // 考勤分析
    public Map<String, Object> analysis(String userId, String analysisDate,
                                        List<Map<String, Object>> clockInTimeList,
                                        List<Map<String, Object>> scheduleResult,
                                        List<Map<String, Object>> attendanceItems,
                                        List<Map<String, Object>> scheduleList,
                                        List<Map<String, Object>> workHourItems) {
        // 最后之前需要把分析后的考勤数据 和使用的打卡数据进行记录
        Map<String, Object> recordParam = Maps.newHashMap();
        // recordParam carries the values for the final recordItem write; its modeId is the
        // form-mode id stored under uf_jcl_kq_cqjg.
        Map<String, String> formModeIdMap = Utils.getFormmodeIdMap();
        recordParam.put("userId", userId);
        recordParam.put("analysisDate", analysisDate);
        recordParam.put("classInfo", scheduleResult);
        recordParam.put("formmodeIdMap", formModeIdMap);
        // Starts at 0 and is overwritten only on the not-working branch, with the first shift's
        // edsc, or at the end, with the computed duration.
        recordParam.put("attendanceDuration", 0);
        recordParam.put("modeId", formModeIdMap.get("uf_jcl_kq_cqjg"));


        // workingHourparam is shared by the comprehensive working-hour handler and by both the
        // leave and trip lookups, so they all see the same punches and schedule.
        Map<String, Object> workingHourparam = Maps.newHashMap();
        workingHourparam.put("clockInTimeCollect", clockInTimeList);
        workingHourparam.put("analysisDate", analysisDate);
        workingHourparam.put("userId", userId);
        workingHourparam.put("attendanceItems", attendanceItems);
        workingHourparam.put("scheduleResult", scheduleResult);


        // 津贴处理 -> 迟到早退的时长
        Map<String, Object> allowanceMap = updateAttendanceResultWrapper.allowanceHandle(recordParam);

        // 是否按综合工时计算
        if (workHourItems != null && workHourItems.size() > 0) {
            // Only the first work-hour item is consulted.
            workingHourparam.put("workHourItem", workHourItems.get(0));
            String ifPriority = Util.null2String(workHourItems.get(0).get("hlpbyxsyzhgs"));
            String hsgsdrqlx = Util.null2String(workHourItems.get(0).get("hsgsdrqlx")); // 换算工时的日期类型
            String rqlx = Utils.getDateType(analysisDate, Util.null2String(workHourItems.get(0).get("qyrl"))); // 分析日期的日期类型
            // 判断是否需要综合工时处理
            if (CheckBoxEnum.CHECKED.getKey().equals(ifPriority) && CommonUtil.ifContainStr(hsgsdrqlx, rqlx, ",")) {
                // Taken only when hlpbyxsyzhgs is checked and ifContainStr finds the date's rqlx
                // among the comma-separated hsgsdrqlx values. In that case the comprehensive
                // working-hour service handles the day, and none of the leave, trip or abnormal
                // steps run.
                this.comprehensiveWorkingHourService.executeByWorkHour(workingHourparam);
                return null;
            }

        }

        // 没有排班信息时按无班次处理
        if (scheduleResult == null || scheduleResult.size() == 0) {
            // 直接将当天的打卡数据和分析结果进行记录
            Map<String, Object> params = Maps.newHashMap();
            // No shift that day: the punches and the allowance result go to recordNoClass, and the
            // result stored for this date is null.
            params.put("userId", userId);
            params.put("analysisDate", analysisDate);
            params.put("clockInTimeCollect", clockInTimeList);
            params.put("modeId", formModeIdMap.get("uf_jcl_kq_cqjg"));
            params.put("scheduleList", scheduleList);
            params.put("workHourItems", workHourItems);
            params.put("attendanceItems", attendanceItems);
            params.put("allowanceMap", allowanceMap);
            updateAttendanceResultWrapper.recordNoClass(params);
            return null;
        }


        // 有排班信息 则进入考勤分析
        recordParam.put("rqlx", scheduleResult.get(0).get("rqlx"));


        // 整天请假如果返回的刚好是满当天的时长，这里就不用继续分析了
        // 请假和出差的时间段
        List<Map<String, Object>> askForLeaveAndEvctionSchedule = Lists.newArrayList();
        // 获取当前时间轴上请假数据
        Map<String, Object> askForLeaveDataMap = this.updateAttendanceResultWrapper.getAskForLeave(workingHourparam);
        // A full-day leave result ends the analysis with cqzt unchecked. The trip lookup and the
        // punch analysis are skipped entirely.
        if (askForLeaveDataMap.get("alldayVaction") != null) {
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            recordParam.put("recordData", askForLeaveDataMap.get("alldayVaction"));
            this.utilService.recordItem(recordParam);
            return null;
        }
        // 如果请假存在 后续逻辑需要
        askForLeaveAndEvctionSchedule.addAll((List<Map<String, Object>>) askForLeaveDataMap.get("askForLeaveSchedule"));


        // 获取出差信息
        Map<String, Object> evectionDataMap = this.updateAttendanceResultWrapper.getEvection(workingHourparam);
        // A full-day trip likewise ends the analysis with cqzt unchecked; any partial leave spans
        // collected above are not used further.
        if (evectionDataMap.get("alldayEvection") != null) {
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            recordParam.put("recordData", evectionDataMap.get("alldayEvection"));
            this.utilService.recordItem(recordParam);
            return null;
        }

        // 如果出差存在 后续逻辑需要
        askForLeaveAndEvctionSchedule.addAll((List<Map<String, Object>>) evectionDataMap.get("evectionSchedule"));

        // 合并连续时间段
        if (askForLeaveAndEvctionSchedule.size() > 0) {
            // Leave and trip spans are merged only when at least one exists, so the merge never
            // sorts an empty list.
            askForLeaveAndEvctionSchedule = this.mergeAskForLeaveAndEvctionSchedule(askForLeaveAndEvctionSchedule, analysisDate);
        }


        // The merged leave and trip spans go with the schedule and punches, so the punch-point
        // data reflects time already covered by absence.
        Map<String, Object> clcokInTimeDataParam = Maps.newHashMap();
        clcokInTimeDataParam.put("analysisDate", analysisDate);
        clcokInTimeDataParam.put("scheduleResult", scheduleResult);
        clcokInTimeDataParam.put("clockInTimeList", clockInTimeList);
        clcokInTimeDataParam.put("askForLeaveAndEvctionSchedule", askForLeaveAndEvctionSchedule);

        // 获取各打卡点的打卡数据
        List<Map<String, Map<String, Object>>> clcokInTimeData = this.utilService.getClockInPointCmd(clcokInTimeDataParam);

        // 记录异常
        Map<String, Object> recordAbnormalParam = Maps.newHashMap();
        recordAbnormalParam.put("clcokInTimeList", clcokInTimeData);
        recordAbnormalParam.put("attendanceItems", attendanceItems);
        recordAbnormalParam.put("scheduleResult", scheduleResult);
        recordAbnormalParam.put("analysisDate", analysisDate);
        recordAbnormalParam.put("userId", userId);
        recordAbnormalParam.put("rqlx", scheduleResult.get(0).get("rqlx"));
        recordAbnormalParam.put("formmodeIdMap", formModeIdMap);

        // Logs the inputs to abnormal detection. rqlx comes from the first schedule entry, as it
        // does for recordParam.
        log.info("recordAbnormalParam clcokInTimeList:{},attendanceItems size :{},scheduleResult :{},analysisDate:[{}],userId:[{}],rqlx:[{}],modeId:[{}]", clcokInTimeData, attendanceItems.size(),
                scheduleResult, analysisDate, userId, scheduleResult.get(0).get("rqlx"));

        // 请假信息
        recordAbnormalParam.put("askForLeaveList", askForLeaveDataMap.get("askForLeaveList"));
        // 请假的事项
        recordAbnormalParam.put("askForLeaveItems", askForLeaveDataMap.get("askForLeaveItems"));

        // 出差信息
        recordAbnormalParam.put("evectionList", evectionDataMap.get("evectionList"));
        recordAbnormalParam.put("evectionItems", evectionDataMap.get("evectionItems"));

        // The detected abnormal list is stored on the shared parameter map, and each later step
        // replaces it with the list that remains after its own offsets.
        List<Map<String, Object>> abnormalClockInList = this.updateAttendanceResultWrapper.recordAbnormalClockIn(recordAbnormalParam);
        recordAbnormalParam.put("abnormalClockInList", abnormalClockInList);

        // 津贴处理标记为不需要上班时 直接记录不再分析
        String ifnotWork = Util.null2String(allowanceMap.get("ifnotWork"));
        // Any non-blank ifnotWork from allowance handling records the day with no data and cqzt
        // unchecked. It credits the first shift's edsc as the attendance duration.
        if (!"".equals(ifnotWork)) {
            recordParam.put("recordData", Lists.newArrayList());
            recordParam.put("recordDataTime", Maps.newHashMap());
            recordParam.put("attendanceDuration", scheduleResult.get(0).get("edsc").toString());
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            this.utilService.recordItem(recordParam);
            return null;
        }

        // 如果该员工有迟到的时间，就把他允许迟到的时长减去
        if (!"".equals(Util.null2String(allowanceMap.get("delayMinute")))) {
            // The tolerated delay is passed to removeAbnormal through the same shared map, before
            // leave and trip offsets run.
            recordAbnormalParam.put("delayMinute", allowanceMap.get("delayMinute"));
            this.updateAttendanceResultWrapper.removeAbnormal(recordAbnormalParam);
        }

        // 去除正常打卡的数据 -> 生成请假记录 -> 再走一遍打卡的逻辑查看请假后是否需要去除异常
        Map<String, Object> vacationMap = this.updateAttendanceResultWrapper.recordAskForLeave(recordAbnormalParam);
        // After the leave step, the remaining abnormal list replaces the earlier one, so the trip
        // step only sees anomalies that leave did not cover.
        List<Map<String, Object>> abnormalClockInListByAskForLeave = (List<Map<String, Object>>) vacationMap.get("abnormalClockInList");
        List<Map<String, Object>> vacationList = (List<Map<String, Object>>) vacationMap.get("resultList");
        recordAbnormalParam.put("offsetAskForLeaveAnomaly", vacationMap.get("offsetAskForLeaveAnomaly"));
        log.info("请假后消除的异常 : [{}]", vacationMap.get("offsetAskForLeaveAnomaly"));
        recordAbnormalParam.put("abnormalClockInList", abnormalClockInListByAskForLeave);

        // 去除正常打卡的数据 -> 生成出差记录 -> 再走一遍打卡的逻辑查看出差后是否需要去除异常
        Map<String, Object> recordEvection = this.updateAttendanceResultWrapper.recordEvection(recordAbnormalParam);
        // The list left after the trip step is the final set of abnormalities; overtime, duration
        // and the attendance status all read it.
        List<Map<String, Object>> abnormalClockInListByEvction = (List<Map<String, Object>>) recordEvection.get("abnormalClockInList");
        List<Map<String, Object>> evectionResultList = (List<Map<String, Object>>) recordEvection.get("resultList");
        recordAbnormalParam.put("abnormalClockInList", abnormalClockInListByEvction);
        recordAbnormalParam.put("offsetEvectionAnomaly", recordEvection.get("offsetEvectionAnomaly"));
        log.info("出差外出后消除的异常 : [{}]", recordEvection.get("offsetEvectionAnomaly"));

        // 生成加班记录
        List<Map<String, Object>> recordWorkOverTime = this.updateAttendanceResultWrapper.recordWorkOverTime(recordAbnormalParam);

        // 计算合格打卡时间
        double attendanceDuration = this.utilService.computeAttendanceDuration(recordAbnormalParam);

        // 准备记录展示的数据
        List<Map<String, Object>> recordData = Lists.newArrayList();
        // Display order is leave records, then trip records, then remaining abnormalities, then
        // overtime.
        recordData.addAll(vacationList);
        recordData.addAll(evectionResultList);
        recordData.addAll(abnormalClockInListByEvction);
        recordData.addAll(recordWorkOverTime);

        recordParam.put("recordData", recordData);
        // These punch times are both written with the record and returned to the caller for
        // storage under this date.
        recordParam.put("recordDataTime", this.utilService.getNeedRecordClockInTime(clcokInTimeData));
        recordParam.put("attendanceDuration", attendanceDuration);
        log.info("recordParam : {}", recordParam);

        // 根据剩余的异常判定出勤状态
        if (abnormalClockInListByEvction.size() > 0) {
            recordParam.put("cqzt", CheckBoxEnum.CHECKED.getKey());
        } else {
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
        }
        this.utilService.recordItem(recordParam);

        // The return value is the map built by getNeedRecordClockInTime, the only non-null result
        // this method produces.
        return (Map<String, Object>) recordParam.get("recordDataTime");
    }

    // 合并连续时间段
    public List<Map<String, Object>> mergeAskForLeaveAndEvctionSchedule(List<Map<String, Object>> askForLeaveAndEvctionSchedule, String analysisDate) {

        // 将时间段排序
        askForLeaveAndEvctionSchedule = askForLeaveAndEvctionSchedule.stream()
                .sorted(Comparator.comparing(e -> DateUtil.getTime(Utils.getkssjTime(e, analysisDate)).toInstant(ZoneOffset.of("+8")).toEpochMilli()))
                .collect(Collectors.toList());

        // Spans are merged only when one span's dtjssj string equals the next span's dtkssj string
        // exactly. Overlapping spans that do not touch exactly stay separate. The sort uses
        // getkssjTime read at UTC+8, and the result is a new list that holds the same span maps.
        for (int i = 0; i < askForLeaveAndEvctionSchedule.size() - 1; i++) {
            String dtkssj = askForLeaveAndEvctionSchedule.get(i).get("dtkssj").toString(); //  开始时间
            String beforeDtjssj = askForLeaveAndEvctionSchedule.get(i).get("dtjssj").toString();
            for (int j = i + 1; j < askForLeaveAndEvctionSchedule.size(); j++) {
                dtkssj = askForLeaveAndEvctionSchedule.get(j).get("dtkssj").toString(); //  开始时间
                String dtjssj = askForLeaveAndEvctionSchedule.get(j).get("dtjssj").toString();
                // Example: span i runs 09:00 to 12:00 and span j runs 12:00 to 14:00. Span i
                // becomes 09:00 to 14:00, takes j's jsdk and thfghlfzs, and j is removed. Span i's
                // map is changed in place, and that map is the caller's own object.
                if (beforeDtjssj.equals(dtkssj)) {
                    // 合并时间段 以及扣减时间
                    askForLeaveAndEvctionSchedule.get(i).put("dtjssj", dtjssj);
                    askForLeaveAndEvctionSchedule.get(i).put("jsdk", askForLeaveAndEvctionSchedule.get(j).get("jsdk"));
                    askForLeaveAndEvctionSchedule.get(i).put("thfghlfzs", askForLeaveAndEvctionSchedule.get(j).get("thfghlfzs"));
                    // Removal is by element, using the map taken from index j.
                    askForLeaveAndEvctionSchedule.remove(askForLeaveAndEvctionSchedule.get(j)); // 移除后一个
                    j--;
                    // Decrementing i before the break lets the outer loop's increment return to
                    // the same merged span, so a chain such as 09-12, 12-14, 14-16 collapses into
                    // one span.
                    i--;
                    break; // 回到合并后的时间段，按新的结束时间再找连续的时间段
                }
            }

        }

        // The sorted, merged list is returned. Callers must use the return value, because the
        // argument list itself is neither sorted nor shortened.
        return askForLeaveAndEvctionSchedule;
    }

}
