/*
 * Computes one person's attendance hours for a single day. It starts from the shift's rated hours
 * (edsc, read from the first schedule row) and subtracts deductions counted in minutes: punch
 * anomalies in work segments, leave, and business trips. The total is converted to hours and the
 * result is clamped at zero. execute reads every input from params and calls removeAskForLeave and
 * removeEvection, which use the same schedule rows and each return minutes. A rated duration of
 * zero is treated as a rest day and returns early.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class ComputeAttendanceDurationCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(ComputeAttendanceDurationCmd.class);

    public ComputeAttendanceDurationCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    /**
     * Every list and map read from params is assumed present, and scheduleResult needs at least
     * one row whose edsc parses as a number. The attendanceDuration value is the numeric 0 on a
     * rest day and a two-decimal string otherwise.
     */
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        // 排班结果
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        // 函数结果里的请假数据
        List<Map<String, Object>> askForLeaveList = (List<Map<String, Object>>) params.get("askForLeaveList");
        // 请假项
        Map<String, Map<String, Object>> askForLeaveItems = (Map<String, Map<String, Object>>) params.get("askForLeaveItems");
        // 函数结果里的出差数据
        List<Map<String, Object>> evectionList = (List<Map<String, Object>>) params.get("evectionList");
        // 出差项
        Map<String, Map<String, Object>> evectionItems = (Map<String, Map<String, Object>>) params.get("evectionItems");
        // 销假扣除的异常
        List<Map<String, Object>> offsetAskForLeaveAnomaly = (List<Map<String, Object>>) params.get("offsetAskForLeaveAnomaly");
        // 销出差扣除的异常
        List<Map<String, Object>> offsetEvectionAnomaly = (List<Map<String, Object>>) params.get("offsetEvectionAnomaly");
        // 日期
        String analysisDate = Util.null2String(params.get("analysisDate"));
        // 打卡异常数据
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");
        // 班次额定时长(小时)
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());
        //没有班次也就是休息,直接返回
        if (0 == edsc) {
            // Returned as a double here, unlike the formatted string at the end, so callers get
            // different value types for rest days and working days.
            resultMap.put("attendanceDuration", edsc);
            return resultMap;
        }
        //计算扣除的时间(分钟)
        double abnormalTime = 0;
        //去掉休息的异常
        abnormalClockInList = abnormalClockInList.stream().filter(e -> e.get("bdlx").equals(ClassSegmentTypeEnum.WORK_TIME.getKey())).collect(Collectors.toList());
        // Only anomalies whose bdlx equals the work-time segment key reach this loop, so anomalies
        // in rest segments never reduce the duration.
        for (Map<String, Object> abnormalClockInMap : abnormalClockInList) {
            String hsdw = Util.null2String(abnormalClockInMap.get("hsdw"));
            // itemduration must be present and numeric: a missing value becomes an empty string,
            // and Double.valueOf then throws NumberFormatException.
            double itemduration = Double.valueOf(Util.null2String(abnormalClockInMap.get("itemduration")));
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) abnormalClockInMap.get("itemType");
            // kczgsc decides below whether the item's own duration is deducted. hsdw picks the
            // conversion: a day counts as edsc hours, so 0.5 day on an 8-hour shift is 240
            // minutes; 2 hours is 120 minutes; minutes pass through unchanged. Any other unit adds
            // nothing.
            String kczgsc = Util.null2String(abnormalClockInMap.get("kczgsc"));
            // 未打卡
            if (itemType == AttendanceItemTypeEnum.MISSE_CARD) {
                // A missing punch costs the whole shift (edsc 8 adds 480 minutes). This happens
                // before the kczgsc check, so it applies even when the item is not marked to
                // deduct today's hours; when it is marked, the unit-based amount is added on top.
                abnormalTime += edsc * 60;
            }
            // 不扣除今日工时
            if (!CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                // Items not marked to deduct contribute nothing beyond the missed-punch charge
                // above.
                continue;
            }
            // 按核算单位换算成分钟
            if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
                //扣除天数->排班的自然天 * 乘以 填写天数
                abnormalTime += edsc * itemduration * 60;
            } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
                //扣除小时->填写小时数换算成分钟
                abnormalTime += itemduration * 60;
            } else if (AccountingUnitEnum.MINUTES.getKey().equals(hsdw)) {
                //扣除分钟->填写分钟数
                abnormalTime += itemduration;
            }
        }
        //用请假抵扣的打卡异常（包括销假,扣除异常项）
        double askForLeaveTime = removeAskForLeave(analysisDate, scheduleResult, askForLeaveList,
                askForLeaveItems, offsetAskForLeaveAnomaly);
        //用出差抵扣的打卡异常（包括销出差,扣除异常项）
        double evectionTime = removeEvection(analysisDate, scheduleResult, evectionList,
                evectionItems, offsetEvectionAnomaly);
        //计算应扣的时间
        log.info("abnormalTime : {},askForLeaveTime : {},evectionTimeTime:{}", abnormalTime, askForLeaveTime, evectionTime);
        // 用请假时长和打卡异常时长(分钟)减班次时长(小时)
        double deductTime = Double.valueOf(String.format("%.2f", (abnormalTime + askForLeaveTime + evectionTime) / 60));
        // 最终考勤时长
        edsc = edsc - deductTime;
        // The minutes are summed, divided by 60 and rounded to two decimals before subtracting.
        // For example, edsc 8 with 30 anomaly, 120 leave and 0 trip minutes deducts 2.50 and
        // leaves 5.5. A deduction larger than the shift is clamped to zero here.
        if (edsc < 0) {
            edsc = 0;
        }
        // Two-decimal formatting turns 5.5 into the string 5.50.
        resultMap.put("attendanceDuration", String.format("%.2f", edsc));
        return resultMap;
    }

    /**
     * 异常减请假和销假
     *
     * @param analysisDate
     * @param scheduleResult
     * @param askForLeaveList
     * @param askForLeaveItems
     * @param offsetAskForLeaveAnomaly
     * @return 请假抵扣的时长(分钟)
     */
    public double removeAskForLeave(String analysisDate, List<Map<String, Object>> scheduleResult,
                                    List<Map<String, Object>> askForLeaveList,
                                    Map<String, Map<String, Object>> askForLeaveItems,
                                    List<Map<String, Object>> offsetAskForLeaveAnomaly) {
        List<Map<String, Object>> list;
        // Running deduction in minutes, summed over every leave record of the day.
        double employTime = 0;
        //计算自然日的时长
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());
        log.info("removeAskForLeave scheduleResult:{},askForLeaveList:{},askForLeaveItems:{},offsetAskForLeaveAnomaly:{}", scheduleResult, askForLeaveList, askForLeaveItems, offsetAskForLeaveAnomaly);
        // Each record finds its leave item by jqlx, so askForLeaveItems must hold that key;
        // otherwise askForLeaveItem is null and reading zysd fails. Records whose item's zysd
        // neither contains the work-time key nor equals the all-time key add nothing.
        for (int i = 0; i < askForLeaveList.size(); i++) {
            //请假时长
            String qjsc = Util.null2String(askForLeaveList.get(i).get("qjsc"));
            //请假项
            Map<String, Object> askForLeaveItem = askForLeaveItems.get(askForLeaveList.get(i).get("jqlx"));
            String btj = Util.null2String(askForLeaveList.get(i).get("btj"));
            String zysd = Util.null2String(askForLeaveItem.get("zysd"));
            // 限制时段是上班时间
            if (zysd.contains(WorkForTimeEnum.WORK_TIME.getKey()) || WorkForTimeEnum.ALL_TIME.getKey().equals(zysd)) {
                // 有开始时间和结束时间的按班段计算重叠时长
                if (!"".equals(Util.null2String(askForLeaveList.get(i).get("kssj")))
                        && !"".equals(Util.null2String(askForLeaveList.get(i).get("jssj")))) {
                    // Timed leave is measured against each work segment separately. Each segment's
                    // start and end on analysisDate come from Utils, and the value
                    // Utils.getStartAndEndTime returns for that window and the record is summed
                    // over all work segments.
                    for (Map<String, Object> scheduleMap : scheduleResult) {
                        if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("bdlx"))) {
                            String dtkssj = Utils.getkssjTime(scheduleMap, analysisDate);
                            String dtjssj = Utils.getjssjTime(scheduleMap, analysisDate);
                            employTime = employTime + Utils.getStartAndEndTime(dtkssj, dtjssj, askForLeaveList.get(i));
                        }
                    }
                } else {//排班
                    // For untimed records, the half-day flag takes precedence over qjsc and
                    // charges half the shift, edsc*30 minutes (240 for an 8-hour shift). Otherwise
                    // a non-empty qjsc, in hours, is used.
                    if (CheckBoxEnum.CHECKED.getKey().equals(btj)) {
                        // 半天。edsc*30
                        employTime += edsc * 30;
                    } else if (!"".equals(qjsc)) {
                        //存在销假
                        if (offsetAskForLeaveAnomaly.size() > 0) {
                            // When cancellation anomalies exist, only the share lying in work
                            // segments is charged, rounded to whole minutes. For example, 2 of 4
                            // anomalies with qjsc 4 gives 0.5 * 240 = 120.
                            list = offsetAskForLeaveAnomaly.stream().filter(e -> ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
                            employTime += Math.round(((double) list.size() / (double) offsetAskForLeaveAnomaly.size()) * Double.valueOf(qjsc) * 60);
                        } else {
                            // With no cancellation anomalies the full qjsc counts, e.g. 1.5 hours
                            // becomes 90 minutes.
                            employTime += Double.valueOf(qjsc) * 60;
                        }
                    }
                }
            }
        }
        // These minutes are added by execute to the anomaly and trip minutes before the total is
        // converted to hours.
        return employTime;
    }

    /**
     * 出差减出差和销差
     *
     * @param analysisDate
     * @param scheduleResult
     * @param evectionList
     * @param evectionItems
     * @param offsetEvectionAnomaly
     * @return 出差抵扣的时长(分钟)
     */
    public double removeEvection(String analysisDate, List<Map<String, Object>> scheduleResult,
                                 List<Map<String, Object>> evectionList,
                                 Map<String, Map<String, Object>> evectionItems,
                                 List<Map<String, Object>> offsetEvectionAnomaly) {
        List<Map<String, Object>> list;
        double employTime = 0;
        //计算自然日的时长
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());
        // Follows the same rules as removeAskForLeave with trip fields: cclx selects the item from
        // evectionItems, btcc is the half-day flag and ccsc is the duration in hours.
        for (int i = 0; i < evectionList.size(); i++) {
            //出差时长
            String ccsc = Util.null2String(evectionList.get(i).get("ccsc"));
            //出差项
            Map<String, Object> evectionItem = evectionItems.get(evectionList.get(i).get("cclx"));
            String btcc = Util.null2String(evectionList.get(i).get("btcc"));
            String zysd = Util.null2String(evectionItem.get("zysd"));
            // 限制时段是上班时间
            if (zysd.contains(WorkForTimeEnum.WORK_TIME.getKey()) || WorkForTimeEnum.ALL_TIME.getKey().equals(zysd)) {
                if (!"".equals(Util.null2String(evectionList.get(i).get("kssj")))
                        && !"".equals(Util.null2String(evectionList.get(i).get("jssj")))) {
                    // Segment start and end are derived for every schedule row, but only work-time
                    // rows add overlap minutes.
                    for (Map<String, Object> scheduleMap : scheduleResult) {
                        String dtkssj = Utils.getkssjTime(scheduleMap, analysisDate);
                        String dtjssj = Utils.getjssjTime(scheduleMap, analysisDate);
                        if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("bdlx"))) {
                            employTime = employTime + Utils.getStartAndEndTime(dtkssj, dtjssj, evectionList.get(i));
                        }
                    }
                } else {//排班
                    if (CheckBoxEnum.CHECKED.getKey().equals(btcc)) {
                        // 半天。edsc*30
                        employTime += edsc * 30;
                    } else if (!"".equals(ccsc)) {
                        //存在销差
                        if (offsetEvectionAnomaly.size() > 0) {
                            list = offsetEvectionAnomaly.stream().filter(e -> ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
                            // Charges the work-segment share of the trip-cancellation anomalies,
                            // e.g. 1 of 2 with ccsc 8 gives 0.5 * 480 = 240 minutes.
                            employTime += Math.round(((double) list.size() / (double) offsetEvectionAnomaly.size()) * Double.valueOf(ccsc) * 60);
                        } else {
                            employTime += Double.valueOf(ccsc) * 60;
                        }
                    }
                }
            }
        }
        return employTime;
    }
}
