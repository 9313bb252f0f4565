/*
 * Works out one user's attendance for one day from punch records and a rule map. executeByWorkHour
 * first checks the day type against the rule's allowed types. It then calls getClockInDataByRule
 * to filter, sort, thin and round the punches, and getDurationMinute to add up the paired
 * intervals. From these it derives missing-punch, late and early-leave items and caps the
 * attendance hours. The result, with getRecordDataTime's pairs, goes to UtilService.recordItem.
 * Each punch is a map whose "signdate" and "signtime" strings are joined with a space before
 * parsing.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.BeLateItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.LeaveEarlyItemCmd;
import com.engine.attendance.attendanceanalysis.service.ComprehensiveWorkingHourService;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * The commandExecutor used below is not declared here, so it is inherited from Service; the late,
 * early-leave and absenteeism commands run through it.
 */
public class ComprehensiveWorkingHourServiceImpl extends Service implements ComprehensiveWorkingHourService {

    private final static Logger log = LoggerFactory.getLogger(ComprehensiveWorkingHourServiceImpl.class);

    /**
     * Obtained once when the instance is created; executeByWorkHour uses it to persist the
     * assembled record.
     */
    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);


    @Override
    public Map<String, Object> executeByWorkHour(Map<String, Object> param) {
        Map<String, Object> resultMap = Maps.newHashMap();

        List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) param.get("clockInTimeCollect");
        String analysisDate = Util.null2String(param.get("analysisDate"));
        String userId = Util.null2String(param.get("userId"));
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) param.get("attendanceItems");

        Map<String, Object> workHourItem = (Map<String, Object>) param.get("workHourItem");

        String rgzscbzhsyc = Util.null2String(workHourItem.get("rgzscbzhsyc"));
        String rzwdkbdsj = Util.null2String(workHourItem.get("rzwdkbdsj"));
        // Double.valueOf and Integer.valueOf throw NumberFormatException on non-numeric text, so
        // workHourItem must carry numeric values for rgzscyq, ljcqscdhsfzs and rzcgzsc.
        double rgzscyq = Double.valueOf(Util.null2String(workHourItem.get("rgzscyq")));
        int ljcqscdhsfzs = Integer.valueOf(Util.null2String(workHourItem.get("ljcqscdhsfzs")));
        String ccrgzscyqjrcqsc = Util.null2String(workHourItem.get("ccrgzscyqjrcqsc"));
        double rzcgzsc = Double.valueOf(Util.null2String(workHourItem.get("rzcgzsc")));
        String hsgsdrqlx = Util.null2String(workHourItem.get("hsgsdrqlx"));

        // Stays "0" unless at least one abnormal item is added to recordDataList.
        String cqzt = "0";

        //当天的日期类型
	    String rqlx = Utils.getDateType(analysisDate, Util.null2String(workHourItem.get("qyrl")));

        //执行的日期不在该值内不执行
        if (!CommonUtil.ifContainStr(hsgsdrqlx, rqlx, ",")) {
            log.info("userId :[{}],analysisDate :[{}] 综合工时执行的日期不在设置的日期类型内", userId, analysisDate);
            resultMap.put("message", "综合工时执行的日期不在设置的日期类型内");
            resultMap.put("excute", false);
            return resultMap;
        }


        List<Map<String, Object>> recordDataList = Lists.newArrayList();

        // The punches read from param above are replaced here by the rule-filtered list, and every
        // later step uses this list.
        clockInTimeList = getClockInDataByRule(param);
        int betweenMinute = getDurationMinute(clockInTimeList);

        // Runs only when rgzscbzhsyc is checked. With no punches, two missing-punch entries are
        // added; with one punch, or with a pair that adds up to zero minutes, only one is added.
        if ((betweenMinute == 0 || clockInTimeList.size() == 0 || clockInTimeList.size() == 1) && rgzscbzhsyc.equals(CheckBoxEnum.CHECKED.getKey())) {
            //没有打卡，上下班均记缺卡
            if (clockInTimeList.size() == 0) {
                Map<String, Object> itemMap1 = Maps.newHashMap();
                itemMap1.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
                itemMap1.put("itemduration", "1");

                Map<String, Object> itemMap2 = Maps.newHashMap();
                itemMap2.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
                itemMap2.put("itemduration", "1");

                recordDataList.add(itemMap1);
                recordDataList.add(itemMap2);
            } else {
                //缺卡
                Map<String, Object> itemMap = Maps.newHashMap();
                itemMap.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
                itemMap.put("itemduration", "1");
                recordDataList.add(itemMap);
            }
        }

        //综合工时调整最小单位计算出合计分钟
        double adjustBetweenMinute = Utils.getItemdurationDown(ljcqscdhsfzs, AccountingUnitEnum.MINUTES.getKey(),
                betweenMinute, AccountingUnitEnum.MINUTES);

        //调整后的小时
        double adjustBetweenHour = new BigDecimal(adjustBetweenMinute).divide(new BigDecimal(60), 2, RoundingMode.HALF_UP).doubleValue();

        log.info("betweenMinute : [{}],adjustBetWeenMinute: [{}],betweenHour:[{}]", betweenMinute, adjustBetweenMinute, adjustBetweenHour);


        // Late and early-leave checks need at least one in/out pair, so a single punch never
        // produces them.
        if (clockInTimeList.size() > 1) {
            // This is the first punch after getClockInDataByRule, so it may already be rounded
            // forward by the dzsbksd rule.
            String reportTime = clockInTimeList.get(0).get("signdate") + " " + clockInTimeList.get(0).get("signtime");
            int lateDurationTime = 0;
            int earlyLeaveMinute = 0;

            Map<String, Object> abnormalParams = Maps.newHashMap();
            abnormalParams.put("attendanceItems", attendanceItems);
            abnormalParams.put("rqlx", rqlx);
            abnormalParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());


            // An empty rzwdkbdsj disables the late check. Example: rzwdkbdsj 09:00 and a first
            // punch at 09:20 give 20 late minutes.
            if (!"".equals(rzwdkbdsj)) {
                String lastReportTime = Utils.installTime(analysisDate, rzwdkbdsj);
                if (Utils.dateGreaterThan(reportTime, lastReportTime)) {
                    lateDurationTime = DateUtil.getBetweenMinutes(lastReportTime, reportTime);
                }
            }

            // Late minutes are added back so the shortfall already charged as lateness is not
            // charged again as early leave. Example: rgzscyq 8 means 480 minutes; 420 worked plus
            // 30 late is 450, so earlyLeaveMinute is 30.
            if (betweenMinute + lateDurationTime < rgzscyq * 60) {
                earlyLeaveMinute = Double.valueOf((rgzscyq * 60) - (betweenMinute + lateDurationTime)).intValue();
            }
            log.info("lateDurationTime : [{}],earlyLeaveMinute:[{}]", lateDurationTime, earlyLeaveMinute);

            if (rgzscbzhsyc.equals(CheckBoxEnum.CHECKED.getKey())) {

                if (lateDurationTime > 0) {
                    abnormalParams.put("time", lateDurationTime);

                    // Lookup order: the late command's items, then the absenteeism command's
                    // items, then the configured item whose key equals MISSING_ABSENTEEISM. Only
                    // the first match found is used.
                    Map<String, Object> result = commandExecutor.execute(new BeLateItemCmd(abnormalParams));
                    List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");

                    if (workTimeBeLateItems.size() == 0) {
                        workTimeBeLateItems = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd
                                (abnormalParams)).get("attendanceItems");
                    }

                    if (workTimeBeLateItems.size() == 0) {
                        workTimeBeLateItems = attendanceItems.stream()
                                .filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key"))).collect(Collectors.toList());
                    }

                    if (workTimeBeLateItems.size() > 0) {
                        // The matched item's hsl and hsdw turn the raw minutes into the item's
                        // duration through Utils.getItemduration.
                        double hsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
                        String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
                        double itemduration = Utils.getItemduration(hsl, hsdw, lateDurationTime, AccountingUnitEnum.MINUTES);
                        Map<String, Object> itemMap = Maps.newHashMap();
                        itemMap.put("item", workTimeBeLateItems.get(0).get("key"));
                        itemMap.put("itemduration", itemduration);
                        recordDataList.add(itemMap);
                    }
                }

                // Uses the same three-step fallback as the late branch, but starts with the
                // early-leave command and uses earlyLeaveMinute.
                if (earlyLeaveMinute > 0) {

                    abnormalParams.put("time", earlyLeaveMinute);

                    Map<String, Object> result = commandExecutor.execute(new LeaveEarlyItemCmd(abnormalParams));
                    List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");

                    if (workTimeBeLateItems.size() == 0) {
                        workTimeBeLateItems = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd
                                (abnormalParams)).get("attendanceItems");
                    }

                    if (workTimeBeLateItems.size() == 0) {
                        workTimeBeLateItems = attendanceItems.stream()
                                .filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key"))).collect(Collectors.toList());
                    }

                    if (workTimeBeLateItems.size() > 0) {
                        double hsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
                        String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));

                        double itemduration = Utils.getItemduration(hsl, hsdw, earlyLeaveMinute, AccountingUnitEnum.MINUTES);
                        Map<String, Object> itemMap = Maps.newHashMap();
                        itemMap.put("item", workTimeBeLateItems.get(0).get("key"));
                        itemMap.put("itemduration", itemduration);
                        recordDataList.add(itemMap);
                    }
                }
            }

        }


        // When ccrgzscyqjrcqsc is checked, hours are capped at rzcgzsc; otherwise they are capped
        // at rgzscyq. Hours below the cap are kept unchanged.
        if (CheckBoxEnum.CHECKED.getKey().equals(ccrgzscyqjrcqsc)) {
            if (adjustBetweenHour > rzcgzsc) {
                adjustBetweenHour = rzcgzsc;
            }
        } else {
            if (adjustBetweenHour > rgzscyq) {
                adjustBetweenHour = rgzscyq;
            }
        }

        if (recordDataList.size() > 0) {
            cqzt = "1";
        }


        Map<String, Object> recordParam = Maps.newHashMap();
        recordParam.put("userId", userId);
        recordParam.put("analysisDate", analysisDate);
        recordParam.put("recordData", recordDataList);
        recordParam.put("rqlx", rqlx);
        recordParam.put("classInfo", Lists.newArrayList());
        // Keys are built from the final punch list, so rounded times appear here rather than the
        // raw punches.
        recordParam.put("recordDataTime", getRecordDataTime(clockInTimeList));
        recordParam.put("attendanceDuration", adjustBetweenHour);//出勤时长
        recordParam.put("formmodeIdMap", Utils.getFormmodeIdMap());
        recordParam.put("cqzt", cqzt);


        resultMap.put("recordParam", recordParam);
        // recordParam is placed in the result before persisting, so callers can see what was sent.
        utilService.recordItem(recordParam);
        resultMap.put("excute", true);

        return resultMap;
    }


    /**
     * 根据工时设置排除打卡时间
     */
    public List<Map<String, Object>> getClockInDataByRule(Map<String, Object> param) {
        List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) param.get("clockInTimeCollect");
        String analysisDate = Util.null2String(param.get("analysisDate"));

        Map<String, Object> workHourItem = (Map<String, Object>) param.get("workHourItem");
        String zzdksbdkssj = Util.null2String(workHourItem.get("zzdksbdkssj"));
        String zwdkxbdkssj = Util.null2String(workHourItem.get("zwdkxbdkssj"));
        String rgzscjsgz = Util.null2String(workHourItem.get("rgzscjsgz"));
        String dzsbksd = Util.null2String(workHourItem.get("dzsbksd"));
        // An empty wdkhlfzs falls back to 1 minute, which means only punches within the same
        // minute count as repeats.
        int wdkhlfzs = Util.null2String(workHourItem.get("wdkhlfzs")).equals("") ? 1 : Integer.valueOf(Util.null2String(workHourItem.get("wdkhlfzs")));


        String startTime = analysisDate + " " + zzdksbdkssj;
        String endTime = analysisDate + " " + zwdkxbdkssj;
        // Without an end setting, the window runs one full day less a minute. Example: a start of
        // 06:00 gives an end of 06:00 the next day minus 1 minute, which is 05:59.
        if ("".equals(zwdkxbdkssj)) {
            endTime = DateUtil.afterDay(analysisDate, 1) + " " + zzdksbdkssj;
            endTime = DateUtil.beforeMinutes(endTime, 1);
        }
        //结束时间不晚于开始时间时，结束时间取次日
        if (DateUtil.getTime(startTime).compareTo(DateUtil.getTime(endTime)) >= 0)
            endTime = DateUtil.afterDay(analysisDate, 1) + " " + zwdkxbdkssj;

        String finalEndTime = endTime;
        //先过滤，只保留在开始时间与结束时间之间的打卡数据
        clockInTimeList = clockInTimeList.stream().filter(e -> {
            String signdate = Util.null2String(e.get("signdate"));
            String signtime = Util.null2String(e.get("signtime"));
            String time = signdate + " " + signtime;

            // Both ends of the window are inclusive.
            return DateUtil.getTime(startTime).compareTo(DateUtil.getTime(time)) <= 0
                    && DateUtil.getTime(finalEndTime).compareTo(DateUtil.getTime(time)) >= 0;
        }).collect(Collectors.toList());

        // 按打卡时间升序排序
        clockInTimeList = clockInTimeList.stream().sorted(Comparator.comparing(e ->
                DateUtil.getTime(e.get("signdate") + " " + e.get("signtime")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());


        // Zero or one punch is returned before any thinning or rounding is applied.
        if (clockInTimeList.size() == 0 || clockInTimeList.size() == 1)
            return clockInTimeList;

        List<Map<String, Object>> newClockInTimeList = Lists.newArrayList();

        //取首次和末次打卡
        if ("0".equals(rgzscjsgz)) {
            newClockInTimeList.add(clockInTimeList.get(0));
            newClockInTimeList.add(clockInTimeList.get(clockInTimeList.size() - 1));
        } else if ("1".equals(rgzscjsgz)) {
            //当存在两次及以上的打卡记录，则以前一次打卡为依据，后一次打卡时间与前一次打卡时间进行比较，时间间隔不满【未到卡划零分钟数】的后一次打卡剔除
            if (clockInTimeList.size() > 1) {
                Set<Map<String, Object>> needRemoveData = Sets.newHashSet();

                // Each kept punch is compared with every later one. Example with wdkhlfzs 5: at
                // 08:00, 08:02 and 12:00, the 08:02 punch is 2 minutes after 08:00 and is dropped.
                // It is then skipped as a reference, and 08:00 and 12:00 remain.
                for (int i = 0; i < clockInTimeList.size() - 1; i++) {
                    //已剔除的打卡不再作为依据
                    if (needRemoveData.contains(clockInTimeList.get(i)))
                        continue;
                    String time1 = clockInTimeList.get(i).get("signdate") + " " + clockInTimeList.get(i).get("signtime");
                    for (int j = i + 1; j < clockInTimeList.size(); j++) {
                        String time2 = clockInTimeList.get(j).get("signdate") + " " + clockInTimeList.get(j).get("signtime");
                        if (DateUtil.getBetweenMinutes(time1, time2) < wdkhlfzs)
                            needRemoveData.add(clockInTimeList.get(j));
                    }
                }

                for (Map<String, Object> map : needRemoveData) {
                    clockInTimeList.remove(map);
                }
            }

            //奇数次 则把尾部的打卡删除
            if (clockInTimeList.size() % 2 == 1) {
                clockInTimeList.remove(clockInTimeList.size() - 1);
                newClockInTimeList = clockInTimeList;
            } else {
                newClockInTimeList = clockInTimeList;
            }
        }

        //未设置顺延规则时，上班卡以实际打卡时间为准
        if (newClockInTimeList.size() > 0) {
            //上班卡打卡顺延规则
            String time = newClockInTimeList.get(0).get("signdate") + " " + newClockInTimeList.get(0).get("signtime");
            // The hour and minute come from the first punch only; later punches are never rounded.
            int minute = DateUtil.getTime(time).getMinute();
            int hour = DateUtil.getTime(time).getHour();

            // Example: 08:05 becomes 09:00, while 08:00 stays 08:00.
            if ("1".equals(dzsbksd)) {
                //打卡延至整小时
                if (minute > 0)
                    hour++;
                String hourstr = DateUtil.getTimeStr(hour);
                newClockInTimeList.get(0).put("signtime", hourstr + ":00");
            } else if ("2".equals(dzsbksd)) {
                //打卡时间逢[0,30]顺延至30,逢(30,59]则顺延至下一整点
                String minuteStr = "";
                // Example: 08:00 and 08:30 both become 08:30, and 08:45 becomes 09:00.
                if (minute <= 30)
                    minuteStr = "30";
                else if (minute > 30) {
                    minuteStr = "00";
                    hour++;
                }
                String hourstr = DateUtil.getTimeStr(hour);
                newClockInTimeList.get(0).put("signtime", hourstr + ":" + minuteStr);
            } else if ("3".equals(dzsbksd)) {
                //打卡时间不是15分钟整数倍时顺延至下一个15的倍数，整数倍则保留
                if (minute % 15 > 0) {
                    // Example: 08:07 gives 7 / 15 * 15 + 15 = 15, so 08:15. 08:50 gives 60, which
                    // rolls over to 09:00.
                    minute = minute / 15 * 15 + 15;

                    if (minute == 60) {
                        minute = 0;
                        hour++;
                    }
                }
                String hourstr = DateUtil.getTimeStr(hour);
                String minutestr = DateUtil.getTimeStr(minute);
                newClockInTimeList.get(0).put("signtime", hourstr + ":" + minutestr);
            }

            if (newClockInTimeList.size() > 1) {
                String firstSignDate = newClockInTimeList.get(0).get("signdate") + " " + newClockInTimeList.get(0).get("signtime");
                String twoSignDate = newClockInTimeList.get(1).get("signdate") + " " + newClockInTimeList.get(1).get("signtime");

                // If rounding moved the first punch to or past the second, the whole first pair is
                // removed. The second remove(0) takes what was index 1 after the first shift.
                if (DateUtil.getTime(firstSignDate).compareTo(DateUtil.getTime(twoSignDate)) >= 0) {
                    newClockInTimeList.remove(0);
                    newClockInTimeList.remove(0);
                }
            }
        }
        log.info("newClockInTimeList : [{}]", newClockInTimeList);

        return newClockInTimeList;
    }


    /**
     * 获取打卡时长之和
     */
    public int getDurationMinute(List<Map<String, Object>> clockInTimeList) {
        if (clockInTimeList.size() == 0) {
            return 0;
        }

        int logarithm = clockInTimeList.size() / 2;
        int betweenMinute = 0;
        for (int i = 0; i < logarithm; i++) {
            int index1 = i * 2;
            int index2 = (i + 1) * 2 - 1;
            String time1 = clockInTimeList.get(index1).get("signdate") + " " + clockInTimeList.get(index1).get("signtime");
            String time2 = clockInTimeList.get(index2).get("signdate") + " " + clockInTimeList.get(index2).get("signtime");
            betweenMinute += DateUtil.getBetweenMinutes(time1, time2);
        }
        log.info("betweenMinute : [{}]", betweenMinute);
        return betweenMinute;
    }


    /**
     * Builds keys "j1"/"c1", "j2"/"c2" and so on from the same pairs as getDurationMinute. A
     * single punch yields only "j1", and an empty list yields an empty map.
     */
    public Map<String, Object> getRecordDataTime(List<Map<String, Object>> clockInTimeList) {
        Map<String, Object> resultMap = Maps.newHashMap();
        if (clockInTimeList.size() == 0) {
            return resultMap;
        }

        if (clockInTimeList.size() == 1) {
            resultMap.put("j1", clockInTimeList.get(0).get("signdate") + " " + clockInTimeList.get(0).get("signtime"));
            return resultMap;
        }

        int logarithm = clockInTimeList.size() / 2;
        for (int i = 0; i < logarithm; i++) {
            int index1 = i * 2;
            int index2 = (i + 1) * 2 - 1;
            resultMap.put("j" + (i + 1), clockInTimeList.get(index1).get("signdate") + " " + clockInTimeList.get(index1).get("signtime"));
            resultMap.put("c" + (i + 1), clockInTimeList.get(index2).get("signdate") + " " + clockInTimeList.get(index2).get("signtime"));
        }
        log.info("betweenMinute : [{}]", resultMap);
        return resultMap;
    }

}
