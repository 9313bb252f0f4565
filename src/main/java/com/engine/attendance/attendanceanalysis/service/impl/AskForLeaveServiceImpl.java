/*
 * Lets approved leave cancel or shorten attendance anomalies. askForLeaveByTime matches anomalies
 * by clock time against a leave span (kssj to jssj). askForLeaveByDurationTime matches them
 * against a leave length (qjsc). Both apply only to anomalies whose period type (bdlx) maps to a
 * key contained in the leave's applicable periods (zysd), or when zysd contains the all-time key.
 * Both return the remaining anomalies along with the ones the leave cancelled. getAskForLeave
 * hands the request to GetAskForLeaveCmd through the command executor.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.GetAskForLeaveCmd;
import com.engine.attendance.attendanceanalysis.service.AskForLeaveService;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

public class AskForLeaveServiceImpl extends Service implements AskForLeaveService {
    @Override
    public Map<String, Object> askForLeaveByTime(Map<String, Object> param) {
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        String kssj = Util.null2String(param.get("kssj"));
        String jssj = Util.null2String(param.get("jssj"));
        String zysd = Util.null2String(param.get("zysd"));
        String analysisDate = Util.null2String(param.get("analysisDate"));
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) param.get("scheduleResult");
        // 存放请假抵消的异常
        List<Map<String, Object>> offsetAskForLeaveAnomaly = Lists.newArrayList();
        for (int i = 0; i < abnormalClockInList.size(); i++) {
            String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) abnormalClockInList.get(i).get("itemType");
            String classStartTime = Util.null2String(abnormalClockInList.get(i).get("classStartTime"));
            String classEndTime = Util.null2String(abnormalClockInList.get(i).get("classEndTime"));
            // 工作时段跟异常的枚举类型对应
            if ((zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) && !AttendanceItemTypeEnum.MISSE_CARD.equals(itemType)) {
                Map<String, Object> leaveMap = Maps.newHashMap();
                leaveMap.put("kssj", kssj);
                leaveMap.put("jssj", jssj);
                // For example, a class from 09:00 to 12:00 with no rest gives 180 minutes. Leave
                // from 09:00 to 10:00 overlaps 60 minutes, so 120 minutes are left.
                int betweenTime = Utils.removeRestTime(classStartTime, classEndTime, scheduleResult, analysisDate);
                int intersectionTime = Utils.getIntersectionTime(classStartTime, classEndTime, leaveMap, scheduleResult, analysisDate);
                // 请假时长和工作时间一样
                if (betweenTime == intersectionTime) {
                    offsetAskForLeaveAnomaly.add(abnormalClockInList.get(i));
                } else {
                    String hsdw = Util.null2String(abnormalClockInList.get(i).get("hsdw"));
                    double hsl = Double.valueOf(Util.null2String(abnormalClockInList.get(i).get("hsl")));
                    double itemduration = Utils.getItemduration(hsl, hsdw, betweenTime - intersectionTime, AccountingUnitEnum.MINUTES);
                    abnormalClockInList.get(i).put("itemduration", itemduration);
                }
            }
        }
        // Offset records are removed after the loop so that removals do not shift indexes while
        // the list is being walked.
        abnormalClockInList.removeAll(offsetAskForLeaveAnomaly);
        Map<String, Object> map = Maps.newHashMap();
        map.put("abnormalClockInList", abnormalClockInList);
        map.put("offsetAskForLeaveAnomaly", offsetAskForLeaveAnomaly);
        return map;
    }

    @Override
    public boolean askForLeaveByHalfDay(Map<String, Object> param) {
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) param.get("scheduleResult");
        return false;
    }

    @Override
    public Map<String, Object> askForLeaveByDurationTime(Map<String, Object> param) {
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        // Records without betweenMinutes cannot be measured against a duration. They are set aside
        // and appended unchanged at the end.
        List<Map<String, Object>> forgetClockList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") == null).collect(Collectors.toList());
        abnormalClockInList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") != null).collect(Collectors.toList());
        abnormalClockInList = abnormalClockInList.stream().sorted(Comparator.comparing(e -> Integer.valueOf(e.get("betweenMinutes").toString()))).collect(Collectors.toList());
        // 存放请假抵消的异常
        List<Map<String, Object>> offsetAskForLeaveAnomaly = Lists.newArrayList();
        // qjsc is given in hours and converted to whole minutes, so 1.5 becomes 90. If it is
        // absent, the value is 0 and nothing is offset.
        int qjsc = param.get("qjsc") == null ? 0 : Double.valueOf(Double.valueOf(param.get("qjsc").toString()) * 60).intValue();
        String tybcndbjlhbjs = Util.null2String(param.get("tybcndbjlhbjs"));
        String zysd = Util.null2String(param.get("zysd"));
        // The list is sorted ascending, so both branches walk from the longest anomaly down.
        // Without tybcndbjlhbjs checked, only the single longest anomaly that fits within qjsc is
        // cancelled. For example, with 90 minutes and anomalies of 30, 45 and 60, only the 60 is
        // cancelled.
        if (!CheckBoxEnum.CHECKED.getKey().equals(tybcndbjlhbjs)) {
            for (int i = abnormalClockInList.size() - 1; i >= 0; i--) {
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
                if (qjsc >= time && (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
                    offsetAskForLeaveAnomaly.add(abnormalClockInList.get(i));
                    abnormalClockInList.remove(i);
                    break;
                }
            }
        } else {
            // With tybcndbjlhbjs checked, the leave is spent greedily. In the same example, 60
            // fits and leaves 30, 45 does not fit, and 30 fits and leaves 0, so the 60 and the 30
            // are cancelled.
            for (int i = abnormalClockInList.size() - 1; i >= 0; i--) {
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
                if (qjsc >= time && (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
                    qjsc -= time;
                    offsetAskForLeaveAnomaly.add(abnormalClockInList.get(i));
                }
            }
            abnormalClockInList.removeAll(offsetAskForLeaveAnomaly);
        }
        // The returned list is a new list, not the caller's: sorted measured anomalies first, then
        // the records that had no betweenMinutes.
        abnormalClockInList.addAll(forgetClockList);
        Map<String, Object> map = Maps.newHashMap();
        map.put("abnormalClockInList", abnormalClockInList);
        map.put("offsetAskForLeaveAnomaly", offsetAskForLeaveAnomaly);
        return map;
    }

    @Override
    public Map<String, Object> getAskForLeave(Map<String, Object> param) {
        return commandExecutor.execute(new GetAskForLeaveCmd(param));
    }
}
