/*
 * Narrows a user's punch records to those that can belong to one attendance date. The window comes
 * from that date's scheduled segments. The caller supplies the date, the raw punch list, the
 * schedules grouped by date, the previous attendance results by date, the punches grouped by date,
 * and the user id. When some segment needs a punch, the earliest start and latest end of those
 * segments bound the window. If the start falls on the previous day, it is pushed past the last
 * punch already recorded for that day. Without such segments, the punches grouped under the date
 * and the next day are returned unfiltered.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class GetClockInTimeListCmd extends AbstractCommonCommand<Map<String, Object>> {
    private final static Logger log = LoggerFactory.getLogger(GetClockInTimeListCmd.class);

    public GetClockInTimeListCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String needGetDate = Util.null2String(params.get("date"));

        List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) params.get("clockInTimeList");
        Map<String, List<Map<String, Object>>> schedulingResultCollect = (Map<String, List<Map<String, Object>>>) params.get("schedulingResultCollect");
        Map<String, Map<String, Object>> clockInTimeMap = ( Map<String, Map<String, Object>>) params.get("clockInTimeMap");

        List<Map<String, Object>> needGetDateScheduling = schedulingResultCollect.get(needGetDate);
        Map<String, List<Map<String, Object>>> collect = (Map<String, List<Map<String, Object>>>) params.get("clockInTimeCollect");
        String userId = Util.null2String(params.get("userId"));

        // An empty or absent punch list short-circuits to an empty resultList before any schedule
        // is touched.
        if (clockInTimeList == null || clockInTimeList.size() == 0) {
            Map<String, Object> resultMap = Maps.newHashMap();
            resultMap.put("resultList", Lists.newArrayList());
            return resultMap;
        }
        //打卡时间范围
        //1.计算kssj的时间范围
        if (needGetDateScheduling != null && needGetDateScheduling.size() != 0) {

            //需要过滤掉休息和用餐，保留其余的所有的kssj
            List<Map<String, Object>> scheduleList = needGetDateScheduling.stream().filter(e -> {
                if (ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(e.get("bdlx")) || ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(e.get("bdlx")) || ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(e.get("bdlx"))) {
                    return false;
                }
                if (CheckBoxEnum.CHECKED.getKey().equals(e.get("ksdk")) || CheckBoxEnum.CHECKED.getKey().equals(e.get("jsdk"))) {
                    return true;
                }
                return false;
            }).collect(Collectors.toList());

            if (scheduleList != null && scheduleList.size() != 0) {

                //找到第一个ksdk
                Map<String, Object> firstKsdkSchedule = null;
                Map<String, Object> lastJsdkSchedule = null;
                //找到最后一个jsdk
                for (int i = 0; i < scheduleList.size(); i++) {
                    // Searches forward for the first segment needing a start punch; the reverse
                    // loop below searches backward for the last needing an end punch.
                    if (CheckBoxEnum.CHECKED.getKey().equals(scheduleList.get(i).get("ksdk"))) {
                        firstKsdkSchedule = scheduleList.get(i);
                        break;
                    }
                }
                for (int j = scheduleList.size() - 1; j >= 0; j--) {
                    if (CheckBoxEnum.CHECKED.getKey().equals(scheduleList.get(j).get("jsdk"))) {
                        lastJsdkSchedule = scheduleList.get(j);
                        break;
                    }
                }
                //要去重组排班结果中取出最早的时间,先取第一个有ksdk的

                String earliestTime = "";
                if (firstKsdkSchedule != null) {
                    earliestTime = Utils.getkssjEarliestTime(firstKsdkSchedule, needGetDate);
                }

                //同时要计算第一个kssj的时间
                String earlyTime = Utils.getkssjEarliestTime(scheduleList.get(0), needGetDate);

                // Keeps the earlier of the two starts, or falls back to earlyTime when no segment
                // has ksdk. Example: first ksdk segment gives 08:00, first kept segment gives
                // 07:30, so earliestTime becomes 07:30.
                if ("".equals(earliestTime) || DateUtil.getTime(earliestTime).compareTo(DateUtil.getTime(earlyTime)) > 0) {
                    earliestTime = earlyTime;
                }


                //要去重组排班结果中取出最晚的时间,先取最后一个有jsdk的
                String latestTime = "";
                if (lastJsdkSchedule != null) {
                    latestTime = Utils.getjssjLatestTime(lastJsdkSchedule, needGetDate);
                }


                //同时要计算最后一个jssj的时间
                String lastTime = Utils.getjssjLatestTime(scheduleList.get(scheduleList.size() - 1), needGetDate);

                // Mirror of the start rule: keeps the later end, or lastTime when no segment has
                // jsdk checked.
                if ("".equals(latestTime) || DateUtil.getTime(latestTime).compareTo(DateUtil.getTime(lastTime)) < 0) {
                    latestTime = lastTime;
                }
                Map<String, Object> clockIntime;
                // earliestTime1 is the adjusted lower bound; earliestTime stays unchanged until
                // the adjustment is done.
                String earliestTime1 = earliestTime;
                // Only a window that starts before midnight of the analysed date reaches into the
                // previous day and needs adjusting.
                if (DateUtil.getTime(earliestTime).compareTo(DateUtil.getTime(needGetDate + " 00:00:00")) < 0) {
                    // rq is the calendar day the window starts on. Its attendance result comes
                    // from the caller's map first, and from the database only on a miss.
                    String rq = earliestTime.split(" ")[0];
                    clockIntime = clockInTimeMap.get(rq);
                    if (clockIntime == null){
                        String sql = "select rq,j1,c1,j2,c2,j3,c3,j4,c4,j5,c5,j6,c6,j7,c7,j8,c8 from uf_jcl_kq_cqjg where ygid=? and rq>=? and rq<=?";

                        // Rows for rq and the day before are fetched together. rq's row is
                        // preferred, with the day before as fallback.
                        List<Map<String, Object>> attendanceResult = DbTools.getSqlToList(sql, userId, DateUtil.beforeDay(rq, 1L), rq);
                        Map<String, List<Map<String, Object>>> attendanceCollect = attendanceResult.stream().collect(Collectors.groupingBy(e -> e.get("rq").toString()));
                        clockIntime = (attendanceCollect.get(rq) == null ? null : attendanceCollect.get(rq).get(0));
                        if (clockIntime == null) {
                            clockIntime = (attendanceCollect.get(DateUtil.beforeDay(rq, 1L)) == null ? null : attendanceCollect.get(DateUtil.beforeDay(rq, 1L)).get(0));
                        }
                    }
                    if (clockIntime != null) {
                        // Walks the eight in/out slots from the last down. Only the first slot
                        // holding any value is used, and its out time outranks its in time. Blank
                        // values and the literal string "NULL" count as empty.
                        for (int i = 8; i > 0; i--) {
                            String in = Util.null2String(clockIntime.get("j" + i));
                            String out = Util.null2String(clockIntime.get("c" + i));
                            //先看出卡时间
                            if (!"".equals(out) && !"NULL".equals(out)) {
                                // The bound only moves later, so punches at or before the previous
                                // day's last recorded punch fall outside the window. Example:
                                // bound 22:00, last out 23:10, so the bound becomes 23:10.
                                if (DateUtil.getTime(out).compareTo(DateUtil.getTime(earliestTime1)) > 0) {
                                    //获取最后的作为最早时间。
                                    earliestTime1 = out;
                                }
                                // Stops at the first filled slot even when its time does not move
                                // the bound, so earlier slots are never consulted.
                                break;
                            } else if (!"".equals(in) && !"NULL".equals(in)) {
                                if (DateUtil.getTime(in).compareTo(DateUtil.getTime(earliestTime1)) > 0) {
                                    //获取最后的作为最早时间。
                                    earliestTime1 = in;
                                }
                                break;
                            }
                        }
                    }
                }
                earliestTime = earliestTime1;
                log.info("earliestTime :[{}],lastestTime: [{}]", earliestTime, latestTime);


                // Effectively final copies so the filter lambda can capture them.
                String finalEarliestTime = earliestTime;
                String finalLatestTime = latestTime;

                //按时间区间过滤打卡记录，缺少的端点不做限制
                List<Map<String, Object>> effectiveclockInTimeList = clockInTimeList.stream().filter(e -> {
                    String signDate = e.get("signdate") + " " + e.get("signtime");
                    //表示如果时间区间的左右端点都不存在，则表示一整天都能借打卡记录
                    if ("".equals(Util.null2String(finalEarliestTime)) && "".equals(Util.null2String(finalLatestTime))) {

                        return true;
                    } else if ("".equals(Util.null2String(finalEarliestTime)) && !"".equals(Util.null2String(finalLatestTime))) {
                        if (DateUtil.getTime(signDate).compareTo(DateUtil.getTime(finalLatestTime)) <= 0) {
                            return true;
                        }
                        return false;
                    } else if (!"".equals(Util.null2String(finalEarliestTime)) && "".equals(Util.null2String(finalLatestTime))) {
                        if (DateUtil.getTime(signDate).compareTo(DateUtil.getTime(finalEarliestTime)) >= 0) {
                            return true;
                        }
                        return false;
                    }

                    if (DateUtil.getTime(signDate).compareTo(DateUtil.getTime(finalEarliestTime)) >= 0 && DateUtil.getTime(signDate).compareTo(DateUtil.getTime(finalLatestTime)) <= 0) {
                        return true;
                    }
                    return false;
                }).collect(Collectors.toList());
                Map<String, Object> resultMap = Maps.newHashMap();
                resultMap.put("resultList", effectiveclockInTimeList);
                return resultMap;

            }
            //如果没有需要打卡的班段，则取当天的和第二天的打卡记录
            List<Map<String, Object>> effectiveclockInTimeList = Lists.newArrayList();
            // Reached when segments exist but none needs a punch. The punches grouped under the
            // date and the following day are returned with no window.
            if (collect.get(needGetDate) != null) {
                effectiveclockInTimeList.addAll(collect.get(needGetDate));
            }

            if (collect.get(DateUtil.afterDay(needGetDate, 1L)) != null) {
                effectiveclockInTimeList.addAll(collect.get(DateUtil.afterDay(needGetDate, 1L)));
            }
            Map<String, Object> resultMap = Maps.newHashMap();
            resultMap.put("resultList", effectiveclockInTimeList);
            return resultMap;
        }
        //如果当天没有排班，则取当天的和第二天的打卡记录
        List<Map<String, Object>> effectiveclockInTimeList = Lists.newArrayList();
        if (collect.get(needGetDate) != null) {
            effectiveclockInTimeList.addAll(collect.get(needGetDate));
        }
        if (collect.get(DateUtil.afterDay(needGetDate, 1L)) != null) {
            effectiveclockInTimeList.addAll(collect.get(DateUtil.afterDay(needGetDate, 1L)));
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("resultList", effectiveclockInTimeList);
        return resultMap;
    }
}
