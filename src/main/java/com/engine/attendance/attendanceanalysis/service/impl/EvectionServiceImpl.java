/*
 * Offsets attendance anomalies against a business-trip request and returns a map holding the
 * anomalies that remain under "abnormalClockInList" and those cancelled under
 * "offsetEvectionAnomaly". evectionByTime compares each matching class's working minutes with the
 * trip's kssj/jssj window: fully covered anomalies are cancelled, and partly covered ones get a
 * new itemduration. evectionByDurationTime instead spends a trip length in hours against
 * anomalies' betweenMinutes, cancelling either one anomaly or several. getEvection hands the
 * request to GetEvectionCmd through the inherited commandExecutor.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.GetEvectionCmd;
import com.engine.attendance.attendanceanalysis.service.EvectionService;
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

public class EvectionServiceImpl extends Service implements EvectionService {

    @Override
    public Map<String, Object> evectionByTime(Map<String, Object> param) {
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        String kssj = Util.null2String(param.get("kssj"));
        String jssj = Util.null2String(param.get("jssj"));
        String zysd = Util.null2String(param.get("zysd"));
        String analysisDate = Util.null2String(param.get("analysisDate"));
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) param.get("scheduleResult");
        List<Map<String, Object>> offsetEvectionAnomaly = Lists.newArrayList();
        for (int i = 0; i < abnormalClockInList.size(); i++) {
            String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) abnormalClockInList.get(i).get("itemType");
            String classStartTime = Util.null2String(abnormalClockInList.get(i).get("classStartTime"));
            String classEndTime = Util.null2String(abnormalClockInList.get(i).get("classEndTime"));
            // Only anomalies whose work-for code, derived from bdlx, appears in zysd (or whose
            // zysd holds the all-time key) are considered, and missed-card items are always
            // skipped, such as those built by ForgetClockInServiceImpl.forgetClockIn.
            if ((zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) && !AttendanceItemTypeEnum.MISSE_CARD.equals(itemType)) {
//                betweenTime班次去除休息时间的工作时长
                Map<String, Object> leaveMap = Maps.newHashMap();
                leaveMap.put("kssj", kssj);
                leaveMap.put("jssj", jssj);
                int betweenTime = Utils.removeRestTime(classStartTime, classEndTime, scheduleResult, analysisDate);
                // Minutes where the class span overlaps the trip window; equality with betweenTime
                // means the whole working time is covered, e.g. 09:00-18:00 with a 60-minute rest
                // gives 480, and a trip covering all 480 cancels the anomaly.
                int intersectionTime = Utils.getIntersectionTime(classStartTime, classEndTime, leaveMap, scheduleResult, analysisDate);
                if (betweenTime == intersectionTime) {
                    offsetEvectionAnomaly.add(abnormalClockInList.get(i));
                } else {
                    String hsdw = Util.null2String(abnormalClockInList.get(i).get("hsdw"));
                    double hsl = Double.valueOf(Util.null2String(abnormalClockInList.get(i).get("hsl")));
                    // Partial cover: only the uncovered minutes are converted with the item's hsl
                    // rate and hsdw unit, e.g. 480 minus 300 covered leaves 180 minutes.
                    double itemduration = Utils.getItemduration(hsl, hsdw, betweenTime - intersectionTime, AccountingUnitEnum.MINUTES);
                    // Written into the caller's map, so the input list entries are changed in
                    // place.
                    abnormalClockInList.get(i).put("itemduration", itemduration);
                }
            }
        }
        // Removes from the list passed in params, matching by map equality rather than by
        // identity.
        abnormalClockInList.removeAll(offsetEvectionAnomaly);
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("abnormalClockInList", abnormalClockInList);
        resultMap.put("offsetEvectionAnomaly", offsetEvectionAnomaly);
        return resultMap;
    }


    @Override
    public Map<String, Object> evectionByDurationTime(Map<String, Object> param) {
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
//       过滤漏打卡异常
        List<Map<String, Object>> forgetClockList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") == null).collect(Collectors.toList());
        abnormalClockInList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") != null).collect(Collectors.toList());
        // Ascending order, so the backward loops below try the largest gaps first.
        abnormalClockInList = abnormalClockInList.stream().sorted(Comparator.comparing(e -> Integer.valueOf(e.get("betweenMinutes").toString()))).collect(Collectors.toList());
        // Hours become whole minutes, truncated: 1.5 gives 90; a missing ccsc gives 0.
        int ccsc = param.get("ccsc") == null ? 0 : Double.valueOf(Double.valueOf(param.get("ccsc").toString()) * 60).intValue();
        List<Map<String, Object>> offsetEvectionAnomaly = Lists.newArrayList();
        String zysd = Util.null2String(param.get("zysd"));
        String tybcndbjlhbjs = Util.null2String(param.get("tybcndbjlhbjs"));
        // Unchecked: only one anomaly is cancelled, the largest matching one not exceeding ccsc;
        // with ccsc 90 and gaps [30, 60, 120], 120 is skipped and 60 is cancelled.
        if (!CheckBoxEnum.CHECKED.getKey().equals(tybcndbjlhbjs)) {
            for (int i = abnormalClockInList.size() - 1; i >= 0; i--) {
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
                if (ccsc >= time && (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
                    offsetEvectionAnomaly.add(abnormalClockInList.get(i));
                    abnormalClockInList.remove(i);
                    break;
                }
            }
        } else {
            // Checked: gaps are drawn down greedily from ccsc; with 90 and [30, 60, 120], 60
            // leaves 30, then 30 leaves 0, so both are cancelled.
            for (int i = abnormalClockInList.size() - 1; i >= 0; i--) {
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                String bdlx = Util.null2String(abnormalClockInList.get(i).get("bdlx"));
                if (ccsc >= time && (zysd.contains(Utils.getWorkFor(bdlx)) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()))) {
                    ccsc -= time;
                    offsetEvectionAnomaly.add(abnormalClockInList.get(i));
                }
            }
            abnormalClockInList.removeAll(offsetEvectionAnomaly);
        }
        // The streams built new lists, so the list inside params is not altered by this method.
        abnormalClockInList.addAll(forgetClockList);
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("abnormalClockInList", abnormalClockInList);
        resultMap.put("offsetEvectionAnomaly", offsetEvectionAnomaly);
        return resultMap;
    }

    @Override
    public List<Map<String, Object>> evectionByHalfDay(Map<String, Object> param) {
        return null;
    }

    @Override
    public Map<String, Object> getEvection(Map<String, Object> param) {

        return commandExecutor.execute(new GetEvectionCmd(param));
    }
}
