/*
 * Works out overtime minutes for one user on one analysis date and returns one result map per
 * overtime segment in `scheduleResult`, for the four overtime segment types in
 * `ClassSegmentTypeEnum`. `recordWorkOverTime` gets each segment's rules from
 * `WorkOvertimeItemCmd` or from the segment itself. It finds the real start and end from clock-in
 * data and adds early or late punches. It subtracts lateness, early leave, leave and business
 * trips, then applies the starting threshold and the day, week, month and planned-hour caps. Each
 * counted segment is written to `uf_jcl_kq_jbjg` and may also write a holiday balance row to
 * `uf_jcl_kq_jqye`; the helper methods below supply the existing totals and the leave and trip
 * deductions.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.item.WorkOvertimeItemCmd;
import com.engine.attendance.attendanceanalysis.service.WorkOverTimeService;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.DateTypeEnum;
import com.engine.attendance.enums.DelayTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.TimeUtil;
import weaver.general.Util;

public class WorkOverTimeServiceImpl extends Service implements WorkOverTimeService {

    private static final Logger log = LoggerFactory.getLogger(WorkOverTimeServiceImpl.class);

    /**
     * Reads every input from `params`, and all the lists it iterates must be non-null. Segments of
     * other types are skipped and give no result. A segment cut short by a missing punch, the
     * threshold or a negative total still yields a result with `itemduration` "0". Only segments
     * that reach the end also insert rows into the form tables.
     */
    @Override
    public List<Map<String, Object>> recordWorkOverTime(Map<String, Object> params) {

        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        List<Map<String, Object>> scheduleResult = (List<Map<String,Object>>) params.get("scheduleResult");

        String analysisDate = Util.null2String(params.get("analysisDate"));

        List<Map<String,Object>> askForLeaveList = (List<Map<String, Object>>) params.get("askForLeaveList");
        Map<String, Map<String,Object>> askForLeaveItems = (Map<String, Map<String, Object>>) params.get("askForLeaveItems");

        List<Map<String,Object>> evectionList = (List<Map<String, Object>>) params.get("evectionList");
        Map<String, Map<String,Object>> evectionItems = (Map<String, Map<String, Object>>) params.get("evectionItems");

        List<Map<String, Map<String,Object>>> clcokInTimeList = (List<Map<String, Map<String, Object>>>) params.get("clcokInTimeList");
        List<Map<String,Object>> offsetAskForLeaveAnomaly = (List<Map<String, Object>>) params.get("offsetAskForLeaveAnomaly");
        List<Map<String,Object>> offsetEvectionAnomaly = (List<Map<String, Object>>) params.get("offsetEvectionAnomaly");
        List<Map<String,Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");

        List<Map<String, Object>> anomalyList = Lists.newArrayList();

        // Only trip offsets and abnormal clock-ins are merged here. A match on a segment's
        // boundary time in this list later zeroes the computed lateness or early leave, because
        // those minutes are already covered by that record.
        anomalyList.addAll(offsetEvectionAnomaly);
        anomalyList.addAll(abnormalClockInList);

        Map<String,Map<String,Object>> clcokInTimeMap = Maps.newHashMap();

        // Lazily filled cache of existing overtime results, loaded only when a segment's `ccclfs`
        // is "2". It is reset to null after each insert, so the next segment reloads it and counts
        // the row just written.
        List<Map<String, Object>> workOverTimeResults = null;

        Calendar calendar = Calendar.getInstance();

        // `analysisDate` must be in yyyy-MM-dd form. The calendar is moved to the first of that
        // month so that `getActualMaximum` gives the month's last day; a 30-day month gives 30,
        // which later becomes the end date of the results query.
        calendar.set(Integer.valueOf(analysisDate.split("-")[0]),Integer.valueOf(analysisDate.split("-")[1]) - 1,1 );

        long diffdays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Builds a lookup from clock time to punch data. Each inner map is expected to hold one
        // entry, and when it holds more, only the last entry iterated is kept.
        for (Map<String, Map<String, Object>> map : clcokInTimeList) {

            String point = "";
            Map<String,Object> clcokInTimeData = null;
            for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {

                point = entry.getKey();
                clcokInTimeData = entry.getValue();
            }

            // The key is the text before the first "|", and its part after the space becomes the
            // map key. For example, "yyyy-MM-dd 18:00|x" is stored under "18:00", which is then
            // matched against a segment's `dtkssj` or `dtjssj`. A later punch at the same time
            // overwrites an earlier one.
            String pointTime = point.split("\\|")[0];
            clcokInTimeMap.put(pointTime.split(" ")[1],clcokInTimeData);


        }

        String userId = Util.null2String(params.get("userId"));

        List<Map<String, Object>> resultList = Lists.newArrayList();

        for (Map<String, Object> scheduleMap : scheduleResult) {

            String bdlx = Util.null2String(scheduleMap.get("bdlx"));
            String rqlx = Util.null2String(scheduleMap.get("rqlx"));

            Map<String,Object> getWorkOverTimeParam = Maps.newHashMap();
            Map<String, Object> workOverTimeItems = Maps.newHashMap();

            String dtkssj = Util.null2String(scheduleMap.get("dtkssj"));
            String dtjssj = Util.null2String(scheduleMap.get("dtjssj"));

            // `kssj` and `jssj` are the planned start and end as full date-times from `Utils`.
            // They are the defaults for the real times and the reference points for the early,
            // late and overlap calculations below.
            String kssj = Utils.getkssjTime(scheduleMap,analysisDate);
            String jssj = Utils.getjssjTime(scheduleMap,analysisDate);


            String realityStartTime = "";
            String realityEndTime = "";


            // The rule lookup gets the shared attendance items, the date type and, in each branch,
            // a `workfor` key. That key also decides below which leave and trip records apply to
            // this segment.
            getWorkOverTimeParam.put("attendanceItems",attendanceItems);
            getWorkOverTimeParam.put("rqlx",scheduleMap.get("rqlx"));

            List<Map<String,Object>> workTimeBeLateItems = Lists.newArrayList();


            if (ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx)) {

                getWorkOverTimeParam.put("workfor", WorkForTimeEnum.DELAY_TO_WORK_OVERTIME.getKey());

                Map<String, Object> result = commandExecutor.execute(new WorkOvertimeItemCmd(getWorkOverTimeParam));

                workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");

            } else if (ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx)) {

                getWorkOverTimeParam.put("workfor", WorkForTimeEnum.EARLY_TO_WORK_OVERTIME.getKey());

                Map<String, Object> result = commandExecutor.execute(new WorkOvertimeItemCmd(getWorkOverTimeParam));

                workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");

            } else if (ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx)) {

                // Plan segments take their rule rows from the segment's own `jblx` list instead of
                // the command. This branch still sets `workfor`, because the leave and trip
                // deductions use it.
                getWorkOverTimeParam.put("workfor", WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey());

                workTimeBeLateItems = (List<Map<String, Object>>) scheduleMap.get("jblx");

            } else if (ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey().equals(bdlx)) {

                getWorkOverTimeParam.put("workfor", WorkForTimeEnum.OVERTIME_IN_CLASS.getKey());

                Map<String, Object> result = commandExecutor.execute(new WorkOvertimeItemCmd(getWorkOverTimeParam));

                workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
            } else {
                continue;
            }

            // A segment with no matching rule produces no result entry at all, unlike the
            // zero-duration entries written further down.
            if (workTimeBeLateItems.size() == 0) {
                continue;
            }

            // `edxss` is the planned hours and must parse as a number. Only the first rule row is
            // read, so any extra rows are ignored.
            double jbsc = Double.valueOf(Util.null2String(scheduleMap.get("edxss")));
            String ksjbbxydk = Util.null2String(workTimeBeLateItems.get(0).get("ksjbbxydk"));
            String jsjbbxydk = Util.null2String(workTimeBeLateItems.get(0).get("jsjbbxydk"));
            String tqdkjrjb = Util.null2String(workTimeBeLateItems.get(0).get("tqdkjrjb"));
            String thdkjrjb = Util.null2String(workTimeBeLateItems.get(0).get("thdkjrjb"));
            String jbscbdccsqsc = Util.null2String(workTimeBeLateItems.get(0).get("jbscbdccsqsc"));
            String zdkcjcxxsc = Util.null2String(workTimeBeLateItems.get(0).get("zdkcjcxxsc"));
            String ccclfs = Util.null2String(workTimeBeLateItems.get(0).get("ccclfs"));

            String rzdjbxss = Util.null2String(workTimeBeLateItems.get(0).get("rzdjbxss"));
            String yzdjbxss = Util.null2String(workTimeBeLateItems.get(0).get("yzdjbxss"));
            String zzdjbxss = Util.null2String(workTimeBeLateItems.get(0).get("zzdjbxss"));
            String jbzdzjqye = Util.null2String(workTimeBeLateItems.get(0).get("jbzdzjqye"));
            String jbqsfzs = Util.null2String(workTimeBeLateItems.get(0).get("jbqsfzs"));
            String ccqszhdhsfzs = Util.null2String(workTimeBeLateItems.get(0).get("ccqszhdhsfzs"));
            double workOverTimeHsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
            String workOverTimeHsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));

            String jbwdhlfzs = Util.null2String(workTimeBeLateItems.get(0).get("jbwdhlfzs"));
            String jbzzhlfzs = Util.null2String(workTimeBeLateItems.get(0).get("jbzzhlfzs"));

            // When `ksjbbxydk` is checked, the start must come from a real punch at the planned
            // boundary time. With no punch at that time, the segment is recorded as 0 and
            // processing moves on.
            if (CheckBoxEnum.CHECKED.getKey().equals(ksjbbxydk)) {

                Map<String,Object> clcokInTimeData = clcokInTimeMap.get(dtkssj);

                if (clcokInTimeData == null) {

                    log.info("加班开始时间漏卡: {},clcokInTimeData:{}",dtkssj,clcokInTimeMap);

                    workOverTimeItems.put("item",workTimeBeLateItems.get(0).get("key"));
                    workOverTimeItems.put("itemduration", "0");
                    resultList.add(workOverTimeItems);
                    continue;

                }

                String hourTime = clcokInTimeData.get("signtime").toString();

                // Trims the punch time to HH:mm so it matches the planned times; for example
                // "18:30:12" becomes "18:30" and joins the sign date as "date 18:30".
                if (hourTime.length() > 5) {
                    hourTime = hourTime.substring(0,5);
                }

                String signTime = clcokInTimeData.get("signdate") + " " + hourTime;

                realityStartTime = signTime;

            } else {
                // Without the punch requirement, the planned start stands in as the real start.
                // Early-arrival credit and lateness are then both zero for this boundary.
                realityStartTime = kssj;
            }

            // Mirrors the start handling for the end boundary, keyed by `dtjssj`, and also records
            // 0 when the punch is missing.
            if (CheckBoxEnum.CHECKED.getKey().equals(jsjbbxydk)) {

                Map<String,Object> clcokInTimeData = clcokInTimeMap.get(dtjssj);

                if (clcokInTimeData == null) {

                    log.info("加班结束时间漏卡: {},clcokInTimeData:{}",dtjssj,clcokInTimeData);

                    workOverTimeItems.put("item",workTimeBeLateItems.get(0).get("key"));
                    workOverTimeItems.put("itemduration", "0");
                    resultList.add(workOverTimeItems);
                    continue;

                }

                String hourTime = clcokInTimeData.get("signtime").toString();

                if (hourTime.length() > 5) {
                    hourTime = hourTime.substring(0,5);
                }

                String signTime = clcokInTimeData.get("signdate") + " " + hourTime;

                realityEndTime = signTime;

            } else {
                realityEndTime = jssj;
            }

            //计划时长转分钟单位
            jbsc = jbsc * 60;

            // Early punches count only when `tqdkjrjb` is checked and the real start precedes the
            // plan. For example, with a plan of 120 minutes, a start at 18:00 and a punch at
            // 17:40, the total becomes 140.
            if(CheckBoxEnum.CHECKED.getKey().equals(tqdkjrjb) && DateUtil.getTime(realityStartTime).compareTo(DateUtil.getTime(kssj)) < 0) {
                jbsc += DateUtil.getBetweenMinutes(realityStartTime,kssj);
            }

            // Likewise, minutes past the planned end are added only when `thdkjrjb` is checked and
            // the real end is after `jssj`.
            if (CheckBoxEnum.CHECKED.getKey().equals(thdkjrjb) && DateUtil.getTime(realityEndTime).compareTo(DateUtil.getTime(jssj)) > 0) {
                jbsc += DateUtil.getBetweenMinutes(jssj,realityEndTime);
            }

            // Finds abnormal clock-ins whose `pointTime` time part equals the segment start. When
            // one exists, the deduction comes from that record instead of from comparing times.
            List<Map<String,Object>> beLateAbnormal = abnormalClockInList.stream().filter(e -> e.get("pointTime").toString().split(" ")[1].equals(dtkssj)).collect(Collectors.toList());

            //计算迟到
            double beLateTime = 0;

            if (beLateAbnormal.size() > 0) {

                String hsdw = Util.null2String(beLateAbnormal.get(0).get("hsdw"));
                String itemduration = Util.null2String(beLateAbnormal.get(0).get("itemduration"));

                // A missing-card record or a per-occurrence unit removes the whole current `jbsc`.
                // Day units multiply the segment's `edsc` by `itemduration`, hours are converted
                // to minutes, and minutes are used as they are. Any other unit leaves the
                // deduction at 0.
                AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) beLateAbnormal.get(0).get("itemType");

                if (itemType == AttendanceItemTypeEnum.MISSE_CARD) {
                    beLateTime = jbsc;
                } else {

                    if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
                        beLateTime = Integer.valueOf(scheduleMap.get("edsc").toString()) * Double.valueOf(itemduration);
                    } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
                        beLateTime = Double.valueOf(itemduration) * 60;
                    } else if (AccountingUnitEnum.MINUTES.getKey().equals(hsdw)) {
                        beLateTime = Double.valueOf(itemduration);
                    } else if (AccountingUnitEnum.ONCE.getKey().equals(hsdw)) {
                        beLateTime = jbsc;
                    }

                }

            } else if (DateUtil.getTime(realityStartTime).compareTo(DateUtil.getTime(kssj)) > 0) {

                // With no abnormal record, a late real start costs the minutes between plan and
                // punch. A value under `jbwdhlfzs` is forgiven; for example, 7 minutes late with a
                // threshold of 10 gives 0. Any anomaly at the same time also zeroes it.
                beLateTime = DateUtil.getBetweenMinutes(kssj,realityStartTime);

                List<Map<String,Object>> collect1 = anomalyList.stream().filter(e -> e.get("pointTime").toString().split(" ")[1].equals(dtkssj)).collect(Collectors.toList());

                if (!"".equals(jbwdhlfzs)) {
                    if (beLateTime < Integer.valueOf(jbwdhlfzs)) {
                        beLateTime = 0;
                    }
                }

                if (collect1.size() > 0) {
                    beLateTime = 0;
                }

            }

            // Early leave is the mirror image of lateness, keyed on `dtjssj`. It uses `jbzzhlfzs`
            // as its forgiveness threshold.
            List<Map<String,Object>> leaveEarlyAbnormal = abnormalClockInList.stream().filter(e -> e.get("pointTime").toString().split(" ")[1].equals(dtjssj)).collect(Collectors.toList());

            //计算早退
            double leaveElaryTime = 0;

            if (leaveEarlyAbnormal.size() > 0) {

                String hsdw = Util.null2String(leaveEarlyAbnormal.get(0).get("hsdw"));
                String itemduration = Util.null2String(leaveEarlyAbnormal.get(0).get("itemduration"));

                AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) leaveEarlyAbnormal.get(0).get("itemType");

                if (itemType == AttendanceItemTypeEnum.MISSE_CARD) {
                    leaveElaryTime = jbsc;
                } else {

                    if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
                        leaveElaryTime = Integer.valueOf(scheduleMap.get("edsc").toString()) * Double.valueOf(itemduration);
                    } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
                        leaveElaryTime = Double.valueOf(itemduration) * 60;
                    } else if (AccountingUnitEnum.MINUTES.getKey().equals(hsdw)) {
                        leaveElaryTime = Double.valueOf(itemduration);
                    } else if (AccountingUnitEnum.ONCE.getKey().equals(hsdw)) {
                        leaveElaryTime = jbsc;
                    }

                }
            } else if (DateUtil.getTime(realityEndTime).compareTo(DateUtil.getTime(jssj)) < 0) {

                leaveElaryTime = DateUtil.getBetweenMinutes(realityEndTime,jssj);

                List<Map<String,Object>> collect2 = anomalyList.stream().filter(e -> e.get("pointTime").toString().split(" ")[1].equals(dtjssj)).collect(Collectors.toList());

                if (!"".equals(jbzzhlfzs)) {
                    if (leaveElaryTime < Integer.valueOf(jbzzhlfzs)) {
                        leaveElaryTime = 0;
                    }
                }

                if (collect2.size() > 0) {
                    leaveElaryTime = 0;
                }

            }

            // Both deductions receive the real window and the segment's `workfor`, so only leave
            // and trip types whose scope includes this segment type, or all times, are subtracted.
            int askForLeaveTime = removeAskForLeave(realityStartTime,realityEndTime,
                    Util.null2String(getWorkOverTimeParam.get("workfor")),bdlx,
                    askForLeaveList,askForLeaveItems,offsetAskForLeaveAnomaly);

            int evectionTime = removeEvection(realityStartTime,realityEndTime,
                    Util.null2String(getWorkOverTimeParam.get("workfor")),bdlx,
                    evectionList,evectionItems,offsetEvectionAnomaly);


            log.info("加班时长: {}",jbsc);


            log.info("beLateTime :[{}],leaveElaryTime :[{}],askForLeaveTime:[{}],evectionTime:[{}]",beLateTime,leaveElaryTime,askForLeaveTime,evectionTime);


            // Subtracts all four deductions in minutes. `intValue` then truncates toward zero, so
            // 140 − 10 − 0 − 30.4 − 0 gives 99. The result can be negative, and that case is
            // handled below.
            BigDecimal jbscbig = new BigDecimal(jbsc);

            jbsc = jbscbig.subtract(new BigDecimal(beLateTime))
                    .subtract(new BigDecimal(leaveElaryTime))
                    .subtract(new BigDecimal(askForLeaveTime))
                    .subtract(new BigDecimal(evectionTime)).intValue();


            log.info("jbsc :[{}]",jbsc);

            //加班起算分钟数
            if (!"".equals(jbqsfzs)) {

                if (jbsc < Integer.valueOf(jbqsfzs)) {
                    workOverTimeItems.put("item",workTimeBeLateItems.get(0).get("key"));
                    workOverTimeItems.put("itemduration", "0");
                    resultList.add(workOverTimeItems);
                    continue;
                } else {

                    // Only the part above the threshold is passed to the rounding helper, and the
                    // threshold is added back afterwards. With a threshold of 30 and a total of
                    // 110, the helper gets 80; if it returns 60, the total becomes 90.
                    if (jbsc >= Integer.valueOf(jbqsfzs) && !"".equals(ccqszhdhsfzs)) {
                        //超出起算分钟数的部分按折算分钟数向下取整

                        jbsc = Double.valueOf(
                                Utils.getItemdurationDown(
                                        Integer.valueOf(ccqszhdhsfzs),
                                        AccountingUnitEnum.MINUTES.getKey(),
                                        Double.valueOf(jbsc).intValue() - Integer.valueOf(jbqsfzs),
                                        AccountingUnitEnum.MINUTES)
                        ).intValue() + Integer.valueOf(jbqsfzs);

                    }
                }
            }
            //加班结果小于0特殊处理
            if (jbsc < 0) {
                // Deductions larger than the worked time record 0 and skip the caps, the insert
                // and the balance.
                workOverTimeItems.put("item",workTimeBeLateItems.get(0).get("key"));
                workOverTimeItems.put("itemduration", "0");
                resultList.add(workOverTimeItems);
                continue;
            }


            //需要时查询当月及分析日所在周已有的加班结果
            if ("2".equals(ccclfs) && workOverTimeResults == null) {

                // The query window starts six days before the month's first day, so the week
                // containing the first of the month can still be summed. It ends on the month's
                // last day, taken from `diffdays`.
                String startDate = analysisDate.split("-")[0] + "-" + analysisDate.split("-")[1] + "-01";
                String endDate = analysisDate.split("-")[0] + "-" + analysisDate.split("-")[1] + "-" + diffdays;


                workOverTimeResults = this.getWorkOverTimeResults(DateUtil.beforeDay(startDate, 6L),endDate,userId,analysisDate);
            }

            //日最大加班限定（仅工作日）
            if ("2".equals(ccclfs) && !"".equals(rzdjbxss) && DateTypeEnum.WORK_DAY.getKey().equals(rqlx)) {

                //获取当天已加班时间 单位[分钟]
                double dayTime = this.getWorkDayTime(workOverTimeResults,analysisDate) * 60;

                //日最大限定 单位[分钟]
                double maxDayTime = Double.valueOf(rzdjbxss) * 60;

                //当日总加班时长
                double time = jbsc + dayTime;

                if (time > maxDayTime) {
                    jbsc = Math.max(maxDayTime - dayTime, 0);
                }
            }

            //周最大加班限定
            if ("2".equals(ccclfs) && !"".equals(zzdjbxss)) {

                // The week cap works like the day cap over the week window from `getWeekTime`. It
                // applies on every date type, not just work days.
                double weekTime = this.getWeekTime(workOverTimeResults,analysisDate) * 60;

                double maxWeekTime = Double.valueOf(zzdjbxss) * 60;

                double time = jbsc + weekTime;

                if (time > maxWeekTime) {
                    jbsc = Math.max(maxWeekTime - weekTime, 0);
                }
            }

            //月最大加班限定
            if ("2".equals(ccclfs) && !"".equals(yzdjbxss)) {

                // The cached list reaches back into the previous month, so rows are filtered by
                // the yyyy-MM prefix of `sjksrq` before summing. That keeps the month cap to the
                // analysis month.
                double monthTime = this.getMonthTime(workOverTimeResults.stream().filter(e -> Util.null2String(e.get("sjksrq")).startsWith(analysisDate.substring(0, 7))).collect(Collectors.toList())) * 60;

                double maxMonthTime = Double.valueOf(yzdjbxss) * 60;

                double time = jbsc + monthTime;

                if (time > maxMonthTime) {
                    jbsc = Math.max(maxMonthTime - monthTime, 0);
                }
            }

            //加班时长不超过计划时长
            if (CheckBoxEnum.CHECKED.getKey().equals(jbscbdccsqsc) && jbsc > (Double.valueOf(Util.null2String(scheduleMap.get("edxss"))) * 60)) {
                jbsc = (Double.valueOf(Util.null2String(scheduleMap.get("edxss"))) * 60);
            }

            log.info("最终加班时长: {}",jbsc);

            workOverTimeItems.put("item",workTimeBeLateItems.get(0).get("key"));

            //换算后的加班时长
            double itemduration = Utils.getItemdurationDown(workOverTimeHsl,workOverTimeHsdw,Long.valueOf(Math.round(jbsc)).intValue(),AccountingUnitEnum.MINUTES);
            workOverTimeItems.put("itemduration", itemduration);

            //插入加班记录表
            Map<String,Object> insertParam = Maps.newHashMap();
            insertParam.put("jbry",userId);
            // Real start and end are split on the space into date and time. Both must therefore be
            // "date HH:mm" strings, which holds for punch-derived and planned values alike.
            insertParam.put("sjksrq",realityStartTime.split(" ")[0]);
            insertParam.put("sjkssj",realityStartTime.split(" ")[1]);
            insertParam.put("sjjsrq",realityEndTime.split(" ")[0]);
            insertParam.put("sjjssj",realityEndTime.split(" ")[1]);
            insertParam.put("sjjbsc",itemduration);
            insertParam.put("jbjgly","4");
            insertParam.put("jblx",workTimeBeLateItems.get(0).get("id"));
            // The source id combines the user and today's date rather than the analysis date. The
            // holiday balance row below uses the same value.
            insertParam.put("lyid",userId + "-" + DateUtil.getCurrentDate());
            insertParam.put("zt","1");

            // `formmodeIdMap` comes from the caller's params and is passed through to
            // `Utils.insertFormTable` unchanged.
            Utils.insertFormTable("uf_jcl_kq_jbjg",insertParam,(Map<String, Integer>) params.get("formmodeIdMap"));
            //已有加班结果需含本条，后面的加班段再查询
            workOverTimeResults = null;

            //开启记录假期余额
            if (CheckBoxEnum.CHECKED.getKey().equals(jbzdzjqye)) {

                    Map<String,Object> insertHoliDayParam = Maps.newHashMap();
                    insertHoliDayParam.put("ygid",userId);
                    insertHoliDayParam.put("jqid",workTimeBeLateItems.get(0).get("zrdjb"));
                    insertHoliDayParam.put("lyid",userId + "-" + DateUtil.getCurrentDate());

                    // The balance start date `sxrq` depends on `yesxrq`: "0" uses
                    // `DateUtil.lastMonth` with a full-date format, "1" uses the first day of the
                    // month from `lastMonth`, and "2" uses the next day.
                    String yesxrq = Util.null2String(workTimeBeLateItems.get(0).get("yesxrq"));

                    //余额时效日期判断
                    if ("0".equals(yesxrq)) {
                        insertHoliDayParam.put("sxrq", DateUtil.lastMonth(analysisDate,DateUtil.yyyyMMdd));
                    } else if ("1".equals(yesxrq)) {
                        //上个月的第一天
                        insertHoliDayParam.put("sxrq", DateUtil.lastMonth(analysisDate) + "-01");
                    } else if ("2".equals(yesxrq)) {
                        //当天加1
                        insertHoliDayParam.put("sxrq", DateUtil.afterDay(analysisDate, 1));

                    }
                    //余额时效周期判断

                    String yekyzq = Util.null2String(workTimeBeLateItems.get(0).get("yekyzq"));

                    // The deadline `jzrq` is counted from `sxrq` by a number of months chosen by
                    // `yekyzq`. Codes 0 to 4 give 1, 2, 3, 6 and 12 months, and 5 to 7 give 3, 6
                    // and 12.
                    if ("0".equals(yekyzq)) {
                        insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(),1,DateUtil.yyyyMMdd));
                    } else if ("1".equals(yekyzq)) {
                        insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(),2,DateUtil.yyyyMMdd));
                    } else if ("2".equals(yekyzq)) {
                        insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(),3,DateUtil.yyyyMMdd));
                    } else if ("3".equals(yekyzq)) {
                        insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(),6,DateUtil.yyyyMMdd));
                    } else if ("4".equals(yekyzq)) {
                        insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(),12,DateUtil.yyyyMMdd));
                    } else if ("5".equals(yekyzq)) {
                        insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(),3,DateUtil.yyyyMMdd));
                    } else if ("6".equals(yekyzq)) {
                        insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(),6,DateUtil.yyyyMMdd));
                    } else if ("7".equals(yekyzq)) {
                        insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(),12,DateUtil.yyyyMMdd));
                    }

                    // The balance amount is the same converted duration stored in the overtime
                    // result.
                    insertHoliDayParam.put("ktsc",itemduration);

                    String zdyqsc = Util.null2String(workTimeBeLateItems.get(0).get("zdyqsc"));

                    // An optional extension date `yqsxrq` is counted on from `jzrq` by one, two,
                    // three, six or twelve months, according to `zdyqsc`; other values add no
                    // extension.
                    if (DelayTypeEnum.ONE_MONTH.getKey().equals(zdyqsc)) {
                        insertHoliDayParam.put("yqsxrq",DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(),1,DateUtil.yyyyMMdd));
                    } else if (DelayTypeEnum.TWO_MONTH.getKey().equals(zdyqsc)) {
                        insertHoliDayParam.put("yqsxrq",DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(),2,DateUtil.yyyyMMdd));
                    } else if (DelayTypeEnum.THREE_MONTH.getKey().equals(zdyqsc)) {
                        insertHoliDayParam.put("yqsxrq",DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(),3,DateUtil.yyyyMMdd));
                    } else if (DelayTypeEnum.HALF_YEAR.getKey().equals(zdyqsc)) {
                        insertHoliDayParam.put("yqsxrq",DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(),6,DateUtil.yyyyMMdd));
                    } else if (DelayTypeEnum.ONE_YEAR.getKey().equals(zdyqsc)) {
                        insertHoliDayParam.put("yqsxrq",DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(),12,DateUtil.yyyyMMdd));
                    }

                    Utils.insertFormTable("uf_jcl_kq_jqye",insertHoliDayParam,(Map<String, Integer>) params.get("formmodeIdMap"));



            }

            resultList.add(workOverTimeItems);

        }


        return resultList;
    }


    /**
     * 根据用户id和开始日期、结束日期 获取加班结果数据，不含分析日上次分析记下的（本次分析后删除）
     *
     * @param startDate
     * @param endDate
     * @param userId
     * @param analysisDate
     * @return
     */
    public List<Map<String, Object>> getWorkOverTimeResults(String startDate, String endDate, String userId, String analysisDate) {

        // Rows are limited to those whose start and end dates lie in the window. Rows whose `lyid`
        // matches the id of a `uf_jcl_kq_cqjg` record for this user and analysis date are left
        // out, and rows with a null `lyid` are kept.
        String sql = "select sjjbsc,sjksrq,sjjsrq from uf_jcl_kq_jbjg where jbry=? and sjksrq>=? and sjjsrq<=? and (lyid is null or lyid not in (select cast(id as char) from uf_jcl_kq_cqjg where ygid=? and rq=?))";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, startDate, endDate, userId, analysisDate);

        return dataList;

    }


    /**
     * 日加班时长
     * @param dataList
     * @param date
     * @return
     */
    public double getWorkDayTime(List<Map<String,Object>> dataList,String date) {

        // Keeps only rows whose `sjksrq` equals `date` exactly, so the date strings must share one
        // format. It sums `sjjbsc` as stored; the caller does the conversion to minutes.
        List<Map<String,Object>> list = dataList.stream().filter(e -> date.equals(e.get("sjksrq"))).collect(Collectors.toList());

        double totalHour = list.stream().mapToDouble(e -> Double.valueOf(e.get("sjjbsc").toString())).sum();

        return totalHour;
    }

    /**
     * 周加班时长
     * @param dataList
     * @param date
     * @return
     */
    public double getWeekTime(List<Map<String,Object>> dataList,String date) {

        // Moves a day value of 0 to 7, which makes the window run from the first to the seventh
        // day around `date`. For example, day 3 gives a window from two days before to four days
        // after.
        int day = TimeUtil.getDayOfWeek(date);

        if (day == 0) {
            day = 7;
        }

        String startDate = DateUtil.beforeDay(date,day - 1);

        String endDate = DateUtil.afterDay(date,7 - day);

        List<Map<String,Object>> list = dataList.stream().filter(e -> {

            String sjksrq = Util.null2String(e.get("sjksrq"));

            // Both bounds are inclusive, and the comparison is on parsed times rather than
            // strings.
            if ( DateUtil.getTime(sjksrq).compareTo(DateUtil.getTime(startDate)) >= 0
                    && DateUtil.getTime(sjksrq).compareTo(DateUtil.getTime(endDate)) <= 0) {
                return true;
            }
            return false;
        }).collect(Collectors.toList());

        double totalHour = list.stream().mapToDouble(e -> Double.valueOf(e.get("sjjbsc").toString())).sum();

        return totalHour;
    }

    /**
     * 月加班时长
     * @param dataList
     * @return
     */
    public double getMonthTime(List<Map<String,Object>> dataList) {

        // Sums every row it is given. The caller must already have filtered the list to a single
        // month.
        double totalHour = dataList.stream().mapToDouble(e -> Double.valueOf(e.get("sjjbsc").toString())).sum();

        return totalHour;

    }

    /**
     * Returns the leave minutes to subtract from a segment's real window `kssj`–`jssj`. Every
     * record's `jqlx` must be a key in `askForLeaveItems`, and each item's `zysd` must list the
     * segment's `workfor` key or the all-time key, matched as a substring. Timed records add
     * whatever `Utils.getStartAndEndTime` returns for the window and the record.
     */
    public int removeAskForLeave(String kssj,String jssj,String workFor,String bdlx,
                                 List<Map<String,Object>> askForLeaveList, Map<String, Map<String,Object>> askForLeaveItems,
                                 List<Map<String,Object>> offsetAskForLeaveAnomaly) {

        int employTime = 0;

        for (int i = 0; i < askForLeaveList.size(); i++) {

            String qjsc = Util.null2String(askForLeaveList.get(i).get("qjsc"));

            Map<String, Object> askForLeaveItem = askForLeaveItems.get(askForLeaveList.get(i).get("jqlx"));

            String zysd = Util.null2String(askForLeaveItem.get("zysd"));

            if (zysd.contains(workFor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) {

                if (!"".equals(Util.null2String(askForLeaveList.get(i).get("kssj")))
                        && !"".equals(Util.null2String(askForLeaveList.get(i).get("jssj")))
                ) {
                    employTime += Utils.getStartAndEndTime(kssj,jssj,askForLeaveList.get(i));
                } else if (!"".equals(qjsc)) {

                    // Records with only a duration `qjsc` in hours are shared out across offset
                    // anomalies. The segment gets the fraction whose `bdlx` matches; for example,
                    // 1 of 4 anomalies with `qjsc` 2 adds 0.25 × 2 × 60 = 30 minutes. With no
                    // offset anomalies, nothing is added.
                    if (offsetAskForLeaveAnomaly.size() > 0) {

                        List<Map<String,Object>> list = offsetAskForLeaveAnomaly.stream().filter(e -> bdlx.equals(e.get("bdlx"))).collect(Collectors.toList());

                        // `Math.round` yields a long, which the compound assignment narrows back
                        // into the int total.
                        employTime += Math.round((list.size() / Double.valueOf(offsetAskForLeaveAnomaly.size())) * Double.valueOf(qjsc) * 60);

                    }
                }

            }
        }

        return employTime;
    }

    /**
     * Same logic as `removeAskForLeave`, applied to trips. It looks items up by `cclx`, prorates
     * `ccsc` hours across the trip offset anomalies and returns the minutes to subtract.
     */
    public int removeEvection(String kssj,String jssj,String workFor,String bdlx,
                              List<Map<String,Object>> evectionList,
                              Map<String, Map<String,Object>> evectionItems,
                              List<Map<String,Object>> offsetEvectionAnomaly) {

        int evectionTime = 0;

        for (int i = 0; i < evectionList.size(); i++) {

            String ccsc = Util.null2String(evectionList.get(i).get("ccsc"));

            Map<String, Object> evectionItem = evectionItems.get(evectionList.get(i).get("cclx"));

            String zysd = Util.null2String(evectionItem.get("zysd"));

            if (zysd.contains(workFor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) {
                if (!"".equals(Util.null2String(evectionList.get(i).get("kssj")))
                        && !"".equals(Util.null2String(evectionList.get(i).get("jssj")))
                ) {
                    evectionTime += Utils.getStartAndEndTime(kssj,jssj,evectionList.get(i));

                } else if ( !"".equals(ccsc)) {

                    if (offsetEvectionAnomaly.size() > 0) {

                        // With 2 matching anomalies out of 2 and `ccsc` 1.5, this adds 1.0 × 1.5 ×
                        // 60 = 90 minutes.
                        List<Map<String,Object>> list = offsetEvectionAnomaly.stream().filter(e -> bdlx.equals(e.get("bdlx"))).collect(Collectors.toList());

                        evectionTime += Math.round((list.size() / Double.valueOf(offsetEvectionAnomaly.size())) * Double.valueOf(ccsc) * 60);

                    }
                }
            }
        }

        return evectionTime;
    }
}
