/*
 * Builds one user's daily attendance records by sending loosely typed parameter maps to a set of
 * attendance services and shaping what they return. Clock-in points are sorted into missed-card,
 * late and leave-early anomalies, each tied to the schedule segment it belongs to. Leave and
 * business-trip entries get a duration, and their services can remove anomalies they cover.
 * recordAskForLeave and recordEvection each take an abnormalClockInList and return a reduced one,
 * so a caller can chain them after recordAbnormalClockIn. Days are also labelled by date type, and
 * days with no schedule are recorded, which may hand the day to the comprehensive working-hour
 * service.
 */
package com.engine.attendance.attendanceanalysis.wrapper;

import com.engine.attendance.attendanceanalysis.service.AbnormalAttendanceService;
import com.engine.attendance.attendanceanalysis.service.AllowanceService;
import com.engine.attendance.attendanceanalysis.service.AskForLeaveService;
import com.engine.attendance.attendanceanalysis.service.ComprehensiveWorkingHourService;
import com.engine.attendance.attendanceanalysis.service.EvectionService;
import com.engine.attendance.attendanceanalysis.service.ForgetClockInService;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.attendanceanalysis.service.WorkOverTimeService;
import com.engine.attendance.attendanceanalysis.service.impl.AbnormalAttendanceServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.AllowanceServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.AskForLeaveServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.ComprehensiveWorkingHourServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.EvectionServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.ForgetClockInServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.WorkOverTimeServiceImpl;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.attendance.enums.DateTypeEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 生成考勤结果Warp
 */
public class UpdateAttendanceResultWrapper extends Service {

    private static final Logger log = LoggerFactory.getLogger(UpdateAttendanceResultWrapper.class);

    /**
     * Each service is resolved once through ServiceUtil when the wrapper is built, and all methods
     * share it; the wrapper keeps no other per-call state.
     */
    private AbnormalAttendanceService abnormalAttendanceService = ServiceUtil.getService(AbnormalAttendanceServiceImpl.class);

    private ForgetClockInService forgetClockInService = ServiceUtil.getService(ForgetClockInServiceImpl.class);

    private AskForLeaveService askForLeaveService =  ServiceUtil.getService(AskForLeaveServiceImpl.class);

    private EvectionService evectionService = ServiceUtil.getService(EvectionServiceImpl.class);

    private WorkOverTimeService workOverTimeService = ServiceUtil.getService(WorkOverTimeServiceImpl.class);

    private ComprehensiveWorkingHourService comprehensiveWorkingHourService = ServiceUtil.getService(ComprehensiveWorkingHourServiceImpl.class);

    private AllowanceService allowanceService = ServiceUtil.getService(AllowanceServiceImpl.class);

    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);

    /**
     * 记录异常打卡
     */
    public List<Map<String, Object>> recordAbnormalClockIn(Map<String,Object> params) {
        // Expects clcokInTimeList, a list of single-entry maps whose key is a point string such as
        // "<date> 09:00|<point type>|<time type>" with an optional fourth segment, and whose value
        // is the matched punch data or null. scheduleResult must hold segments with dtkssj and
        // dtjssj time strings.
        List<Map<String, Map<String, Object>>> clcokInTimeList = (List<Map<String, Map<String, Object>>>) params.get("clcokInTimeList");
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String userId = Util.null2String(params.get("userId"));

        List<Map<String, Object>> askForLeaveList = (List<Map<String, Object>>)params.get("askForLeaveList");
        Map<String, Map<String, Object>> askForLeaveItems = (Map<String, Map<String, Object>>)params.get("askForLeaveItems");
        List<Map<String, Object>> evectionList = (List<Map<String, Object>>)params.get("evectionList");
        Map<String, Map<String, Object>> evectionItems = (Map<String, Map<String, Object>>)params.get("evectionItems");

        // Segments are indexed by start time and by end time, so the "HH:mm" part of a point can
        // find its segment; when several segments share a time, only the first is used later.
        Map<String, List<Map<String, Object>>> startScheduleResult = scheduleResult.stream().collect(Collectors.groupingBy(e -> e.get("dtkssj").toString()));
        Map<String, List<Map<String, Object>>> endScheduleResult = scheduleResult.stream().collect(Collectors.groupingBy(e -> e.get("dtjssj").toString()));

        List<Map<String, Object>> resultList = Lists.newArrayList();
        for (Map<String, Map<String, Object>> clcokInTimeMap : clcokInTimeList) {
            String point = "";
            Map<String, Object> clcokInTimeData = null;
            // If a map held several entries, only the last entry iterated would survive, so
            // callers pass one entry per map.
            for (Map.Entry<String, Map<String, Object>> entry : clcokInTimeMap.entrySet()) {
                point = entry.getKey();
                clcokInTimeData = entry.getValue();
            }
            // The point string is split on "|"; the first three segments are required, so a key
            // with fewer segments throws ArrayIndexOutOfBoundsException.
            String pointTime = point.split("\\|")[0];
            String pointType = point.split("\\|")[1];
            String timeType = point.split("\\|")[2];
            String evectionOrAskLeave = "";
            // Only a four-segment key sets evectionOrAskLeave; with three segments it stays "" and
            // counts as not "0".
            if (point.split("\\|").length == 4) {
                evectionOrAskLeave = point.split("\\|")[3];
            }

            Map<String, Object> classInfo = Maps.newHashMap();
            // Unless the fourth segment is "0", a start point is matched against segment start
            // times and an end point against segment end times; with "0" the lookups are swapped.
            // The time after the space must exist among the looked-up times, or get returns null
            // and the following get(0) fails. If the point type is neither start nor end,
            // classInfo stays an empty map and bdlx is later null.
            if (ClockPointEnum.START.getKey().equals(pointType) && !"0".equals(evectionOrAskLeave)) {
                classInfo = startScheduleResult.get(pointTime.split(" ")[1]).get(0);
            } else if (ClockPointEnum.END.getKey().equals(pointType) && !"0".equals(evectionOrAskLeave)) {
                classInfo = endScheduleResult.get(pointTime.split(" ")[1]).get(0);
            } else if (ClockPointEnum.START.getKey().equals(pointType) && "0".equals(evectionOrAskLeave)) {
                classInfo = endScheduleResult.get(pointTime.split(" ")[1]).get(0);
            } else if (ClockPointEnum.END.getKey().equals(pointType) && "0".equals(evectionOrAskLeave)) {
                classInfo = startScheduleResult.get(pointTime.split(" ")[1]).get(0);
            }

            // An empty time type or a null punch means no card was found for this point, so it
            // goes to the forget-clock-in service, and continue skips the late and early checks.
            if (ClockPointEnum.EMPTY.getKey().equals(timeType) || clcokInTimeData == null) {
                Map<String, Object> missCardParams = Maps.newHashMap();
                missCardParams.put("classInfo", classInfo);
                missCardParams.put("clcokInTimeData", clcokInTimeData);
                missCardParams.put("attendanceItems", attendanceItems);
                missCardParams.put("analysisDate", analysisDate);
                missCardParams.put("userId", userId);
                missCardParams.put("point", point);
                missCardParams.put("scheduleResult", scheduleResult);
                log.info("missCardParams classInfo: [{}],clcokInTimeData:[{}]", classInfo, clcokInTimeData);
                // Only the first returned record is kept. It is stamped with the point time and
                // the segment's bdlx so it can be traced back to its point.
                List<Map<String, Object>> iforgetClockIn = forgetClockInService.forgetClockIn(missCardParams);
                if (iforgetClockIn.size() > 0) {
                    iforgetClockIn.get(0).put("pointTime", pointTime);
                    iforgetClockIn.get(0).put("bdlx", classInfo.get("bdlx"));
                    resultList.add(iforgetClockIn.get(0));
                }
                continue;
            }

            // Start point with a punch after it is checked for lateness. Leave and trip lists are
            // passed so the service can take them into account, and only the first returned record
            // is kept.
            if (ClockPointEnum.START.getKey().equals(pointType) && ClockPointEnum.AFTER.getKey().equals(timeType)) {
                Map<String, Object> beLateParams = Maps.newHashMap();
                beLateParams.put("classInfo", classInfo);
                beLateParams.put("clcokInTimeData", clcokInTimeData);
                beLateParams.put("attendanceItems", attendanceItems);
                beLateParams.put("analysisDate", analysisDate);
                beLateParams.put("userId", userId);
                beLateParams.put("point", point);

                beLateParams.put("askForLeaveList", askForLeaveList);
                beLateParams.put("askForLeaveItems", askForLeaveItems);
                beLateParams.put("evectionList", evectionList);
                beLateParams.put("evectionItems", evectionItems);
                beLateParams.put("scheduleResult", scheduleResult);
                log.info("beLateParams classInfo: [{}],clcokInTimeData:[{}]", classInfo, clcokInTimeData);
                List<Map<String, Object>> ifBeLate = abnormalAttendanceService.beLate(beLateParams);
                if (ifBeLate.size() > 0) {
                    ifBeLate.get(0).put("pointTime", pointTime);
                    ifBeLate.get(0).put("bdlx", classInfo.get("bdlx"));
                    resultList.add(ifBeLate.get(0));
                }
            } else if (ClockPointEnum.END.getKey().equals(pointType) && ClockPointEnum.BEFORE.getKey().equals(timeType)) {
                // End point with a punch before it is checked for leaving early with the same
                // inputs as the late check. Start-before and end-after combinations add nothing to
                // the result.
                Map<String, Object> leaveEarlyParams = Maps.newHashMap();
                leaveEarlyParams.put("classInfo", classInfo);
                leaveEarlyParams.put("clcokInTimeData", clcokInTimeData);
                leaveEarlyParams.put("attendanceItems", attendanceItems);
                leaveEarlyParams.put("analysisDate", analysisDate);
                leaveEarlyParams.put("userId", userId);
                leaveEarlyParams.put("point", point);
                leaveEarlyParams.put("askForLeaveList", askForLeaveList);
                leaveEarlyParams.put("askForLeaveItems", askForLeaveItems);
                leaveEarlyParams.put("evectionList", evectionList);
                leaveEarlyParams.put("evectionItems", evectionItems);
                leaveEarlyParams.put("scheduleResult", scheduleResult);
                log.info("leaveEarlyParams classInfo: [{}],clcokInTimeData:[{}]", classInfo, clcokInTimeData);
                List<Map<String, Object>> ifLeaveEarly = abnormalAttendanceService.leaveEarly(leaveEarlyParams);
                if (ifLeaveEarly.size() > 0) {
                    ifLeaveEarly.get(0).put("pointTime", pointTime);
                    ifLeaveEarly.get(0).put("bdlx", classInfo.get("bdlx"));
                    resultList.add(ifLeaveEarly.get(0));
                }
            }
        }
        log.info("abnormalClockInList : [{}]", resultList);
        return resultList;
    }

    /**
     * Overtime is computed entirely by the work-overtime service; the params map is passed through
     * unchanged.
     */
    public List<Map<String, Object>> recordWorkOverTime(Map<String,Object> params){
        return workOverTimeService.recordWorkOverTime(params);
    }

    /**
     * Returns a map with resultList (one entry per leave, holding item and, when computed,
     * itemduration), the anomaly list left after leaves were applied, and the anomalies that
     * leaves offset.
     */
    public Map<String, Object> recordAskForLeave(Map<String,Object> params){
        Map<String, Map<String, Object>> askForLeaveItems = (Map<String, Map<String, Object>>)params.get("askForLeaveItems");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>)params.get("scheduleResult");
        List<Map<String, Object>> askForLeaveList = (List<Map<String, Object>>)params.get("askForLeaveList");
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>)params.get("abnormalClockInList");

        List<Map<String, Object>> offsetAskForLeaveAnomaly = Lists.newArrayList();
        Map<String, Object> map = Maps.newHashMap();
        List<Map<String, Object>> resultList = Lists.newArrayList();
        // resultMap is added before it is filled, so each leave gets an entry even when no branch
        // below sets itemduration.
        for (int i = 0; i < askForLeaveList.size(); i++) {
            Map<String, Object> resultMap = Maps.newHashMap();
            resultList.add(resultMap);
            resultMap.put("item", askForLeaveList.get(i).get("jqlx"));

            // Start and end are built as "date time" strings; if a field is missing the text
            // "null" is concatenated, but the check below tests the raw time fields instead.
            String kssj = askForLeaveList.get(i).get("ksrq")+" "+askForLeaveList.get(i).get("kssj");
            String jssj = askForLeaveList.get(i).get("jsrq")+" "+askForLeaveList.get(i).get("jssj");
            String btj  = Util.null2String(askForLeaveList.get(i).get("btj"));
            String qjsc = Util.null2String(askForLeaveList.get(i).get("qjsc"));

            // The leave type jqlx must have a configuration in askForLeaveItems, and its hsl must
            // parse as a number, or Double.valueOf throws.
            Map<String, Object> askForLeaveItem = askForLeaveItems.get(askForLeaveList.get(i).get("jqlx"));
            String zdycbcndfgzsd = Util.null2String(askForLeaveItem.get("zdycbcndfgzsd"));
            String tybcndbjlhbjs = Util.null2String(askForLeaveItem.get("tybcndbjlhbjs"));
            String zysd = Util.null2String(askForLeaveItem.get("zysd"));
            double hsl = Double.valueOf(Util.null2String(askForLeaveItem.get("hsl")));
            String hsdw = Util.null2String(askForLeaveItem.get("hsdw"));

            // The anomaly list put here is the current one, so each leave is matched against what
            // earlier leaves left.
            Map<String, Object> param = Maps.newHashMap();
            param.put("abnormalClockInList", abnormalClockInList);
            param.put("zysd", zysd);
            param.put("scheduleResult", scheduleResult);
            param.put("analysisDate", analysisDate);

            double itemduration = 0;
            // The three cases are exclusive and tried in order: explicit start and end times
            // first, then the half-day flag, then a duration in hours.
            if (!"".equals(Util.null2String(askForLeaveList.get(i).get("kssj"))) && !"".equals(Util.null2String(askForLeaveList.get(i).get("jssj")))) {
                // The raw minute span between start and end is replaced by the
                // Utils.removeRestTime result when zdycbcndfgzsd is checked.
                int timeMinutes = DateUtil.getBetweenMinutes(kssj, jssj);
                if (CheckBoxEnum.CHECKED.getKey().equals(zdycbcndfgzsd)) {
                    timeMinutes = Utils.removeRestTime(kssj, jssj, scheduleResult, analysisDate);
                }
                log.info("recordAskForLeave timeMinutes ：[{}] ,hsl:{},hsdw",timeMinutes, hsl, hsdw);
                // The minute count is converted through the item's rate hsl and unit hsdw into the
                // duration stored for this leave.
                itemduration = Utils.getItemduration(hsl, hsdw, timeMinutes, AccountingUnitEnum.MINUTES);
                resultMap.put("itemduration", itemduration);
                param.put("kssj", kssj);
                param.put("jssj", jssj);
                // The leave service runs only while anomalies remain. Its returned list replaces
                // the local one, so later leaves and the method's result see the reduced list, and
                // the anomalies it removed are collected.
                if (abnormalClockInList.size() > 0) {
                    Map<String, Object> leaveResult = askForLeaveService.askForLeaveByTime(param);
                    abnormalClockInList = (List<Map<String, Object>>) leaveResult.get("abnormalClockInList");
                    offsetAskForLeaveAnomaly.addAll((List<Map<String, Object>>)leaveResult.get("offsetAskForLeaveAnomaly"));
                }
                continue;
            }

            // For a half-day leave the service is called but its return value is not read here, so
            // no itemduration is set and the anomaly list is not reassigned.
            if (CheckBoxEnum.CHECKED.getKey().equals(btj)) {
                askForLeaveService.askForLeaveByHalfDay(param);
                continue;
            }

            // qjsc is in hours and is turned into whole minutes by multiplying by 60 and
            // truncating. For example, "1.5" gives 90 minutes and "0.01" gives 0. A non-numeric
            // value throws NumberFormatException.
            if (!"".equals(qjsc)) {
                itemduration = Utils.getItemduration(hsl, hsdw, Double.valueOf(Double.valueOf(qjsc) * 60).intValue(), AccountingUnitEnum.MINUTES);
                resultMap.put("itemduration", itemduration);
                param.put("qjsc", qjsc);
                param.put("tybcndbjlhbjs", tybcndbjlhbjs);
                // As in the time-range case, the duration service may shrink the anomaly list;
                // tybcndbjlhbjs from the item configuration is passed along for it.
                if (abnormalClockInList.size() > 0) {
                    Map<String, Object> leaveResult = askForLeaveService.askForLeaveByDurationTime(param);
                    abnormalClockInList = (List<Map<String, Object>>) leaveResult.get("abnormalClockInList");
                    offsetAskForLeaveAnomaly.addAll((List<Map<String, Object>>)leaveResult.get("offsetAskForLeaveAnomaly"));
                }
            }
        }
        map.put("resultList", resultList);
        map.put("abnormalClockInList", abnormalClockInList);
        map.put("offsetAskForLeaveAnomaly", offsetAskForLeaveAnomaly);
        return map;
    }

    /**
     * Business-trip counterpart of recordAskForLeave with the same three-way order and chaining of
     * the anomaly list. It keys on cclx, btcc and ccsc, and returns offsetEvectionAnomaly.
     */
    public Map<String, Object> recordEvection(Map<String,Object> params){
        Map<String, Map<String, Object>> evectionItems = (Map<String, Map<String, Object>>)params.get("evectionItems");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>)params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> evectionList = (List<Map<String, Object>>)params.get("evectionList");
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>)params.get("abnormalClockInList");

        List<Map<String, Object>> offsetEvectionAnomaly = Lists.newArrayList();
        Map<String, Object> map = Maps.newHashMap();
        List<Map<String, Object>> resultList = Lists.newArrayList();
        for (int i = 0; i < evectionList.size(); i++) {
            Map<String, Object> resultMap = Maps.newHashMap();
            resultList.add(resultMap);
            resultMap.put("item", evectionList.get(i).get("cclx"));

            String kssj = evectionList.get(i).get("ksrq")+" "+evectionList.get(i).get("kssj");
            String jssj = evectionList.get(i).get("jsrq")+" "+evectionList.get(i).get("jssj");
            String btcc = Util.null2String(evectionList.get(i).get("btcc"));
            String ccsc = Util.null2String(evectionList.get(i).get("ccsc"));

            // The trip type cclx must have a configuration in evectionItems whose hsl parses as a
            // number.
            Map<String, Object> evectionItem = evectionItems.get(evectionList.get(i).get("cclx"));
            String zdycbcndfgzsd = Util.null2String(evectionItem.get("zdycbcndfgzsd"));
            String tybcndbjlhbjs = Util.null2String(evectionItem.get("tybcndbjlhbjs"));
            double hsl = Double.valueOf(Util.null2String(evectionItem.get("hsl")));
            String hsdw = Util.null2String(evectionItem.get("hsdw"));
            String zysd = Util.null2String(evectionItem.get("zysd"));

            Map<String, Object> param = Maps.newHashMap();
            param.put("abnormalClockInList", abnormalClockInList);
            param.put("zysd", zysd);
            param.put("scheduleResult", scheduleResult);
            param.put("analysisDate", analysisDate);

            double itemduration = 0;
            // An explicit time range wins over the half-day flag and the hour duration, and rest
            // time is removed only when zdycbcndfgzsd is checked.
            if (!"".equals(Util.null2String(evectionList.get(i).get("kssj"))) && !"".equals(Util.null2String(evectionList.get(i).get("jssj")))) {
                int timeMinutes = DateUtil.getBetweenMinutes(kssj, jssj);
                if (CheckBoxEnum.CHECKED.getKey().equals(zdycbcndfgzsd)) {
                    timeMinutes = Utils.removeRestTime(kssj, jssj, scheduleResult, analysisDate);
                }
                log.info("recordEvection timeMinutes ：[{}] ,hsl:{},hsdw",timeMinutes, hsl, hsdw);
                itemduration = Utils.getItemduration(hsl, hsdw, timeMinutes, AccountingUnitEnum.MINUTES);
                resultMap.put("itemduration", itemduration);
                param.put("kssj", kssj);
                param.put("jssj", jssj);
                // Each trip is checked against what earlier trips left, and the returned list
                // becomes the one passed on.
                if (abnormalClockInList.size() > 0) {
                    Map<String, Object> evectionResult = evectionService.evectionByTime(param);
                    abnormalClockInList = (List<Map<String, Object>>) evectionResult.get("abnormalClockInList");
                    offsetEvectionAnomaly.addAll((List<Map<String, Object>>)evectionResult.get("offsetEvectionAnomaly"));
                }
                continue;
            }

            // The half-day trip result is not read, so neither itemduration nor the anomaly list
            // changes for that entry.
            if (CheckBoxEnum.CHECKED.getKey().equals(btcc)) {
                evectionService.evectionByHalfDay(param);
                continue;
            }

            // ccsc in hours becomes whole minutes after multiplying by 60 and truncating, for
            // example "2.25" gives 135.
            if (!"".equals(ccsc)) {
                itemduration = Utils.getItemduration(hsl, hsdw, Double.valueOf(Double.valueOf(ccsc) * 60).intValue(), AccountingUnitEnum.MINUTES);
                resultMap.put("itemduration", itemduration);
                param.put("ccsc", ccsc);
                param.put("tybcndbjlhbjs", tybcndbjlhbjs);
                if (abnormalClockInList.size() > 0) {
                    Map<String, Object> evectionResult = evectionService.evectionByDurationTime(param);
                    abnormalClockInList = (List<Map<String, Object>>) evectionResult.get("abnormalClockInList");
                    offsetEvectionAnomaly.addAll((List<Map<String, Object>>)evectionResult.get("offsetEvectionAnomaly"));
                }
            }
        }
        map.put("resultList", resultList);
        map.put("abnormalClockInList", abnormalClockInList);
        map.put("offsetEvectionAnomaly", offsetEvectionAnomaly);
        return map;
    }

    /**
     * Always returns a one-element list. The item is chosen from the date type rqlx of the first
     * schedule segment, so scheduleResult must not be empty.
     */
    public List<Map<String, Object>> recordNormal(Map<String,Object> params){
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>)params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String userId = Util.null2String(params.get("userId"));
        String rqlx = Util.null2String(scheduleResult.get(0).get("rqlx"));
        List<Map<String, Object>> resultList = Lists.newArrayList();
        Map<String, Object> normalParams = Maps.newHashMap();
        // Work days and change-class days both map to the work-day item. A date type matched by
        // none of the branches leaves the map without an item.
        if (DateTypeEnum.WORK_DAY.getKey().equals(rqlx) || DateTypeEnum.CHANGECLASS.getKey().equals(rqlx)) {
            normalParams.put("item", SystemItemEnum.WORK_DAY.getKey());
        } else if (DateTypeEnum.HOLIDAY.getKey().equals(rqlx)) {
            normalParams.put("item", SystemItemEnum.HOLIDAY.getKey());
        } else if (DateTypeEnum.PUBLIC_RESTDAY.getKey().equals(rqlx)|| DateTypeEnum.EXCHANGE_LEAVEDAY.getKey().equals(rqlx)) {
            normalParams.put("item", SystemItemEnum.REST_DAY.getKey());
        }
        resultList.add(normalParams);
        return resultList;
    }

    /**
     * Records a day with no schedule as a single no-scheduling item with empty class info and zero
     * attendance duration. Every path that completes returns false.
     */
    public boolean recordNoClass(Map<String, Object> params){
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String userId = Util.null2String(params.get("userId"));
        List<Map<String, Object>> workHourItems = (List<Map<String, Object>>)params.get("workHourItems");
        Map<String, Object> allowanceMap = (Map<String, Object>)params.get("allowanceMap");

        Map<String, Object> normalParams = Maps.newHashMap();
        normalParams.put("userId", userId);
        normalParams.put("date", analysisDate);
        normalParams.put("modeId", params.get("modeId"));
        normalParams.put("scheduleList", params.get("scheduleList"));
        log.info("userId : {} ,analysisDate: {} have no class", userId, analysisDate);

        Map<String, Object> recordParam = Maps.newHashMap();
        recordParam.put("userId", userId);
        recordParam.put("analysisDate", analysisDate);
        recordParam.put("recordData", Lists.newArrayList());
        String rqlx = "";

        // The date type comes from CommonUtil.getRqlx; if that throws, it falls back to
        // Utils.getDateType using only the user id.
        try{
            rqlx = CommonUtil.getRqlx(userId, analysisDate);
        }catch(Exception e){
            log.error("recordNoClass exception : [{}]",e);
            rqlx = Utils.getDateType(userId);
        }

        recordParam.put("rqlx", rqlx);
        recordParam.put("classInfo", Lists.newArrayList());
        recordParam.put("recordDataTime", Maps.newHashMap());
        recordParam.put("attendanceDuration", 0);
        recordParam.put("formmodeIdMap", Utils.getFormmodeIdMap());

        List<Map<String, Object>> recordDataList = Lists.newArrayList();
        // Double-brace initialisation creates an anonymous HashMap subclass. The duration is an
        // empty string rather than a number for this item.
        recordDataList.add(new HashMap() {
            {
                put("item", SystemItemEnum.NO_SCHEDULING.getKey());
                put("itemduration", "");
            }
        });
        recordParam.put("recordData", recordDataList);

        // allowanceMap must be present. A non-null ifnotWork value records the day as not attended
        // and returns before any date-type or work-hour handling.
        if (allowanceMap.get("ifnotWork") != null) {
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            utilService.recordItem(recordParam);
            return false;
        }

        // Work days and change-class days count as attended. Any other date type is recorded as
        // not attended and with sfxx checked.
        if (rqlx.equals(DateTypeEnum.WORK_DAY.getKey()) || rqlx.equals(DateTypeEnum.CHANGECLASS.getKey())) {
            recordParam.put("cqzt", CheckBoxEnum.CHECKED.getKey());
        } else {
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            recordParam.put("sfxx", CheckBoxEnum.CHECKED.getKey());
        }

        // Only the first work-hour item is used. rqlx is recomputed from the analysis date and its
        // qyrl, but recordParam still holds the earlier rqlx, so the new value only drives the
        // comparison below.
        if (workHourItems != null && workHourItems.size() > 0) {
            String hsgsdrqlx = Util.null2String(workHourItems.get(0).get("hsgsdrqlx"));
            rqlx = Utils.getDateType(analysisDate, Util.null2String(workHourItems.get(0).get("qyrl")));
            // The caller's own params map is modified here so the comprehensive service can read
            // the work-hour item.
            params.put("workHourItem", workHourItems.get(0));
            // When hsgsdrqlx, a comma-separated list of date types, contains the recomputed rqlx,
            // the comprehensive working-hour service takes over with the raw params and the
            // no-scheduling record is not written.
            if (CommonUtil.ifContainStr(hsgsdrqlx, rqlx, ",")) {
                comprehensiveWorkingHourService.executeByWorkHour(params);
            } else {
                utilService.recordItem(recordParam);
            }
        } else {
            utilService.recordItem(recordParam);
        }
        return false;

    }

    /**
     * Allowance handling is done entirely by the allowance service.
     */
    public Map<String, Object> allowanceHandle(Map<String, Object> params){
        return allowanceService.allowanceHandle(params);
    }

    /**
     * Anomaly removal is also delegated to the allowance service and returns its result as is.
     */
    public Map<String, Object> removeAbnormal(Map<String, Object> params){
        return allowanceService.removeAbnormal(params);
    }

    /**
     * Leave lookup is done by the ask-for-leave service; the params map is passed through
     * unchanged.
     */
    public Map<String, Object> getAskForLeave(Map<String, Object> params){
        return askForLeaveService.getAskForLeave(params);
    }

    /**
     * Business-trip lookup is done by the evection service; the params map is passed through
     * unchanged.
     */
    public Map<String, Object> getEvection(Map<String, Object> params){
        return evectionService.getEvection(params);
    }

}
