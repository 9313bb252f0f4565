/*
 * Adjusts which punch records count for one attendance date when a schedule slot on that date or
 * on a neighbouring date runs past midnight. execute looks up the punches and schedule slots for
 * the date and for the days before and after it. It then sends the previous-day side to
 * computeStartTime and the next-day side to computeEndTime, running the start side first when both
 * apply. Those two methods compare the days' sfkt flags and check whether a slot's start clock
 * time is later than its end. computeStartTimeRemove drops punches that close the previous night's
 * shift, while computeStartTimeAdd and computeEndTimeAdd pull in neighbouring-day punches that
 * belong to the date's own overnight slot.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.core.interceptor.CommandContext;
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
 * Input comes through the params map set in the constructor, and the returned map holds one key,
 * "resultList", with the punch records chosen for the requested date. Each punch record is a map
 * read for "signdate" and "signtime". Each schedule slot is a map read for "sfkt", "ksdk", "jsdk",
 * "dtkssj", "dtjssj", "tqdkfzs" and "thdkfzs".
 */
public class GetClockInTimeItemCmd extends AbstractCommonCommand<Map<String,Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetClockInTimeItemCmd.class);
    /**
     * Expects "date" plus "clockInTimeCollect" and "schedulingResultCollect", both maps from a
     * date string to that day's list of punch records or schedule slots; nothing is read until
     * execute runs.
     */
    public GetClockInTimeItemCmd(Map<String, Object> params){
        this.params=params;
    }

    public BizLogContext getLogContext() {
        return null;
    }
    @Override
    public Map<String,Object> execute(CommandContext commandContext) {
        // Util.null2String turns a missing date into a string rather than null, so the lookups
        // below simply miss instead of failing.
        String needGetDate = Util.null2String(params.get("date"));
        // These are unchecked casts: a value of another type fails with ClassCastException, and a
        // missing map fails with NullPointerException on the first get below.
        Map<String,List<Map<String,Object>>> clockInTimeCollect = (Map<String, List<Map<String, Object>>>) params.get("clockInTimeCollect");
        Map<String,List<Map<String,Object>>> schedulingResultCollect = (Map<String, List<Map<String, Object>>>) params.get("schedulingResultCollect");
        Map<String,Object> resultMap = Maps.newHashMap();
        List<Map<String,Object>> resultList = Lists.newArrayList();
        // The empty list is stored first so that the early return below still yields a
        // "resultList" entry; the final put replaces it.
        resultMap.put("resultList",resultList);
        //当前日期及前后一天的刷卡数据和排班
        List<Map<String,Object>> needGetDateList = clockInTimeCollect.get(needGetDate);
        List<Map<String,Object>> needGetDateScheduling = schedulingResultCollect.get(needGetDate);
        // The neighbouring keys are built with DateUtil.beforeDay and afterDay, so both maps must
        // use the same date string format as "date".
        List<Map<String,Object>> beforeNeedGetDateList = clockInTimeCollect.get(DateUtil.beforeDay(needGetDate,1L));
        List<Map<String,Object>> beforeNeedGetDateScheduling = schedulingResultCollect.get(DateUtil.beforeDay(needGetDate,1L));
        List<Map<String,Object>> afterNeedGetDateList = clockInTimeCollect.get(DateUtil.afterDay(needGetDate,1L));
        List<Map<String,Object>> afterNeedGetDateScheduling = schedulingResultCollect.get(DateUtil.afterDay(needGetDate,1L));
        // Without punches or a schedule for the date itself there is nothing to adjust, and the
        // empty list is returned.
        if (needGetDateList == null || needGetDateScheduling == null){
            return resultMap;
        }

        if (beforeNeedGetDateList == null && afterNeedGetDateList == null){//如果需要排班日期前一天和后一天均无刷卡记录，则表示不需要处理，直接返回查询到的数据
            resultList = needGetDateList;
        }else if (beforeNeedGetDateList != null && afterNeedGetDateList == null){//如果只有前一天有刷卡记录，只需要计算上班第一次刷卡是否需要去除或者新增(前一天不需要排班或者前一天排班槽没有刷卡记录使得需要新增)
            // A previous day with punches but no schedule gives no overnight slot to compare, so
            // the date's own punches are returned as they are, skipping the sort and the log
            // below.
            if (beforeNeedGetDateScheduling == null ){
                resultMap.put("resultList",needGetDateList);
                return resultMap;
            }
            resultList = computeStartTime(beforeNeedGetDateScheduling,beforeNeedGetDateList,needGetDateScheduling,needGetDateList,needGetDate);
        }else if (beforeNeedGetDateList == null && afterNeedGetDateList != null){//如果只有后一天有刷卡记录，只需要计算下班后是否存在去除或者新增
            // The same shortcut applies to the following day: with no schedule, the unsorted
            // current-day list is returned directly.
            if (afterNeedGetDateScheduling == null){
                resultMap.put("resultList",needGetDateList);
                return resultMap;
            }
            resultList = computeEndTime(afterNeedGetDateScheduling,afterNeedGetDateList,needGetDateScheduling,needGetDateList,needGetDate);
        }else if (beforeNeedGetDateList != null && afterNeedGetDateList != null){//前一天和后一天均有刷卡，则需要计算前一天和后一天是否需要新增或者减少刷卡数据
            if (beforeNeedGetDateScheduling == null && afterNeedGetDateScheduling == null){//前一天和后一天均没有排班，则不需要处理，直接返回查询到的刷卡数据
                resultList = needGetDateList;
            }else if (beforeNeedGetDateScheduling != null && afterNeedGetDateScheduling == null){//前一天有排班，后一天没有排班
                resultList = computeStartTime(beforeNeedGetDateScheduling,beforeNeedGetDateList,needGetDateScheduling,needGetDateList,needGetDate);
            }else if (beforeNeedGetDateScheduling == null && afterNeedGetDateScheduling != null){//前一天没有排班，后一天有排班
                resultList = computeEndTime(afterNeedGetDateScheduling,afterNeedGetDateList,needGetDateScheduling,needGetDateList,needGetDate);
            }else if (beforeNeedGetDateScheduling != null && afterNeedGetDateScheduling != null){//如果前一天和后一天均有排班，都需要计算前后一天是否存在新增或者去除刷卡数据
                // Order matters here: the start side runs first and may replace the list with a
                // filtered copy, and the end side then appends next-day punches to whatever list
                // that step produced.
                resultList = computeStartTime(beforeNeedGetDateScheduling,beforeNeedGetDateList,needGetDateScheduling,needGetDateList,needGetDate);
                resultList = computeEndTime(afterNeedGetDateScheduling,afterNeedGetDateList,needGetDateScheduling,resultList,needGetDate);
            }
        }
        //最终将所有刷卡数据根据刷卡日期和刷卡时间进行排序
        resultList = resultList.stream().sorted(Comparator.comparing(e-> DateUtil.getTime(e.get("signdate") +" "+e.get("signtime")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());

        log.info("needGetDate : [{}],resultList : [{}]",needGetDate,resultList);

        // The stored value is the sorted list, ordered by signdate plus signtime converted at a
        // fixed +8 offset, which serves only to order the records.
        resultMap.put("resultList",resultList);
        return resultMap;
    }

    /**
     * 处理考勤时间向右偏移的情况
     * @param beforeNeedGetDateScheduling 考勤前一天的排班
     * @param beforeNeedGetDateList 考勤前一天的刷卡数据
     * @param needGetDateScheduling 需要计算的考勤日期的排班
     * @param needGetDateList 需要计算的日期所有刷卡数据
     * @param needGetDate 需要计算的考勤日期
     */
    public List<Map<String,Object>> computeStartTime(List<Map<String,Object>> beforeNeedGetDateScheduling,List<Map<String,Object>> beforeNeedGetDateList,List<Map<String,Object>> needGetDateScheduling,List<Map<String,Object>> needGetDateList,String needGetDate){
        // get(0) reads only the first slot of each day, so an empty schedule list throws
        // IndexOutOfBoundsException. When neither day's first slot carries sfkt "1", none of the
        // branches runs and the list passes through unchanged.
        String beforesfkt = Util.null2String(beforeNeedGetDateScheduling.get(0).get("sfkt")); //前一天排班槽是否跨天标记
        String nowsfkt = Util.null2String(needGetDateScheduling.get(0).get("sfkt"));//当前排班槽是否跨天标记
        //如果需要计算的考勤日期前一天排班槽跨天，代表考勤日期第一个排班槽是正常状态，考勤时间向右偏移考虑是否需要去除前一天下班的刷卡
        if ("1".equals(beforesfkt) && !"1".equals(nowsfkt)){
            needGetDateList = computeStartTimeRemove(beforeNeedGetDateScheduling,needGetDateList,needGetDate);
        } else if (!"1".equals(beforesfkt) && "1".equals(nowsfkt)){
            //如果需要计算的考勤日期前一天排班槽不跨天，代表考勤日期第一个排班槽是偏移后状态，考勤时间向左偏移考虑是否需要增加非考勤日期的刷卡
            needGetDateList = computeStartTimeAdd(beforeNeedGetDateScheduling,beforeNeedGetDateList,needGetDateScheduling,needGetDateList,needGetDate);
        }else if ("1".equals(beforesfkt) && "1".equals(nowsfkt)){
            //如果前一天和当前日期排班槽均跨天，筛选前一天勾选下班打卡、当前日期勾选上班打卡的排班槽
            beforeNeedGetDateScheduling = beforeNeedGetDateScheduling.stream().filter(e->"1".equals(Util.null2String(e.get("jsdk")))).collect(Collectors.toList());
            // After keeping only the slots with jsdk "1", the last one stands for the previous
            // day's final clock-out slot; an empty filtered list throws here.
            Map<String,Object> lastDataMap = beforeNeedGetDateScheduling.get(beforeNeedGetDateScheduling.size()-1);//前一天集合
            // Both times are placed on the same date only so their clock times can be compared. A
            // start later than the end means the slot runs past midnight, for example 22:00 to
            // 06:00.
            String beforekssj = needGetDate+" "+Util.null2String(lastDataMap.get("dtkssj"));
            String beforejssj = needGetDate+" "+Util.null2String(lastDataMap.get("dtjssj"));
            needGetDateScheduling = needGetDateScheduling.stream().filter(e->"1".equals(Util.null2String(e.get("ksdk")))).collect(Collectors.toList());
            Map<String,Object> firstDataMap = needGetDateScheduling.get(0);//当前
            String nowkssj = needGetDate+" "+Util.null2String(firstDataMap.get("dtkssj"));
            String nowjssj = needGetDate+" "+Util.null2String(firstDataMap.get("dtjssj"));

            // Only two of the four combinations lead anywhere. A previous slot within one day with
            // a wrapping current slot calls the add path, and the opposite calls the remove path.
            // When both slots wrap, the outer test fails; when both stay within one day, both
            // inner tests fail; either way the list is left untouched.
            if (DateUtil.getTime(beforekssj).compareTo(DateUtil.getTime(beforejssj)) <= 0 || DateUtil.getTime(nowkssj).compareTo(DateUtil.getTime(nowjssj)) <= 0){//正常
                if (DateUtil.getTime(beforekssj).compareTo(DateUtil.getTime(beforejssj)) <= 0 && DateUtil.getTime(nowkssj).compareTo(DateUtil.getTime(nowjssj)) > 0){//正常变偏移
                    // The lists passed on are already filtered, and the helper filters them again
                    // by the same flags, which changes nothing.
                    needGetDateList = computeStartTimeAdd(beforeNeedGetDateScheduling,beforeNeedGetDateList,needGetDateScheduling,needGetDateList,needGetDate);
                }else if (DateUtil.getTime(beforekssj).compareTo(DateUtil.getTime(beforejssj)) > 0 && DateUtil.getTime(nowkssj).compareTo(DateUtil.getTime(nowjssj)) <= 0){//偏移变正常
                    needGetDateList = computeStartTimeRemove(beforeNeedGetDateScheduling,needGetDateList,needGetDate);
                }//如果都不符合则正常或者偏移到偏移的情况
            }
        }
        return needGetDateList;
    }

    /**
     * 处理考勤时间向左偏移的情况
     * @param afterNeedGetDateScheduling 考勤后一天的排班
     * @param afterNeedGetDateList 考勤后一天的刷卡数据
     * @param needGetDateScheduling 需要计算的考勤日期的排班
     * @param needGetDateList 需要计算的日期所有刷卡数据
     * @param needGetDate 需要计算的考勤日期
     */
    public List<Map<String,Object>> computeEndTime(List<Map<String,Object>> afterNeedGetDateScheduling,List<Map<String,Object>> afterNeedGetDateList,List<Map<String,Object>> needGetDateScheduling,List<Map<String,Object>> needGetDateList,String needGetDate){
        // The decision on sfkt mirrors computeStartTime: "1" on the next day but not on the
        // current day goes to computeEndTimeRemove, the reverse goes to computeEndTimeAdd, and no
        // "1" on either leaves the list unchanged.
        String aftersfkt = Util.null2String(afterNeedGetDateScheduling.get(0).get("sfkt")); //后一天排班槽是否跨天标记
        String nowsfkt = Util.null2String(needGetDateScheduling.get(0).get("sfkt"));//当前日期排班槽是否跨天标记
        //根据后一天和当前日期排班槽是否跨天，计算是否需要去除或者增加非考勤日期的刷卡
        if ("1".equals(aftersfkt) && !"1".equals(nowsfkt)){
            needGetDateList = computeEndTimeRemove(afterNeedGetDateScheduling,needGetDateScheduling,needGetDateList,needGetDate);
        } else if (!"1".equals(aftersfkt) && "1".equals(nowsfkt)){
            needGetDateList = computeEndTimeAdd(afterNeedGetDateList,needGetDateScheduling,needGetDateList,needGetDate);
        }else if ("1".equals(aftersfkt) && "1".equals(nowsfkt)){
            // Here the current day's last clock-out slot (jsdk "1") is compared with the next
            // day's first clock-in slot (ksdk "1"); either filtered list being empty throws.
            needGetDateScheduling = needGetDateScheduling.stream().filter(e->"1".equals(Util.null2String(e.get("jsdk")))).collect(Collectors.toList());
            Map<String,Object> endNeedGetDateSchedule = needGetDateScheduling.get(needGetDateScheduling.size() - 1);//当前日期排班集合
            String nowkssj = needGetDate+" "+Util.null2String(endNeedGetDateSchedule.get("dtkssj"));//排班开始时间
            String nowjssj = needGetDate+" "+Util.null2String(endNeedGetDateSchedule.get("dtjssj"));//排班结束时间

            afterNeedGetDateScheduling = afterNeedGetDateScheduling.stream().filter(e->"1".equals(Util.null2String(e.get("ksdk")))).collect(Collectors.toList());
            Map<String,Object> firstDataMap = afterNeedGetDateScheduling.get(0);
            String afterkssj = needGetDate+" "+Util.null2String(firstDataMap.get("dtkssj"));
            String afterjssj = needGetDate+" "+Util.null2String(firstDataMap.get("dtjssj"));

            // This uses the same decision table as computeStartTime: only a wrapping current slot
            // with a next-day slot within one day reaches computeEndTimeAdd, and only the reverse
            // reaches computeEndTimeRemove.
            if (DateUtil.getTime(afterkssj).compareTo(DateUtil.getTime(afterjssj)) <= 0 || DateUtil.getTime(nowkssj).compareTo(DateUtil.getTime(nowjssj)) <= 0){//正常
                if (DateUtil.getTime(afterkssj).compareTo(DateUtil.getTime(afterjssj)) <= 0 && DateUtil.getTime(nowkssj).compareTo(DateUtil.getTime(nowjssj)) > 0){//正常变偏移
                    needGetDateList = computeEndTimeAdd(afterNeedGetDateList,needGetDateScheduling,needGetDateList,needGetDate);
                }else if (DateUtil.getTime(afterkssj).compareTo(DateUtil.getTime(afterjssj)) > 0 && DateUtil.getTime(nowkssj).compareTo(DateUtil.getTime(nowjssj)) <= 0){//偏移变正常
                    needGetDateList = computeEndTimeRemove(afterNeedGetDateScheduling,needGetDateScheduling,needGetDateList,needGetDate);
                }//如果都不符合则正常或者偏移到偏移的情况
            }
        }
        return needGetDateList;
    }

    /**
     * 处理右偏移的情况
     * @param afterNeedGetDateScheduling 考勤后一天的排班
     * @param needGetDateScheduling 当前日期的排班
     * @param needGetDateList 当前日期的所有刷卡数据
     * @param needGetDate 需要处理的日期
     * @return 刷卡数据集合
     */
    public List<Map<String,Object>> computeEndTimeRemove(List<Map<String,Object>> afterNeedGetDateScheduling,List<Map<String,Object>> needGetDateScheduling,List<Map<String,Object>> needGetDateList,String needGetDate){
        afterNeedGetDateScheduling = afterNeedGetDateScheduling.stream().filter(e->"1".equals(Util.null2String(e.get("ksdk")))).collect(Collectors.toList());
        Map<String,Object> firstDataMap = afterNeedGetDateScheduling.get(0);
        needGetDateScheduling  = needGetDateScheduling.stream().filter(e->"1".equals(Util.null2String(e.get("ksdk")))).collect(Collectors.toList());
        Map<String,Object> endNeedGetDateSchedule = needGetDateScheduling.get(needGetDateScheduling.size() - 1);
        String kssj = needGetDate+" "+Util.null2String(firstDataMap.get("dtkssj"));
        String jssj = needGetDate+" "+Util.null2String(firstDataMap.get("dtjssj"));
        if(DateUtil.getTime(kssj).compareTo(DateUtil.getTime(jssj)) > 0){
        }
        return needGetDateList;
    }

    /**
     * 处理左偏移的情况
     * @param afterNeedGetDateList 考勤日期后一天的所有数据
     * @param needGetDateScheduling 当前日期的排班
     * @param needGetDateList 当前日期的所有刷卡数据
     * @param needGetDate 需要处理的日期
     * @return 添加需要的数据
     */
    public List<Map<String,Object>> computeEndTimeAdd(List<Map<String,Object>> afterNeedGetDateList,List<Map<String,Object>> needGetDateScheduling,List<Map<String,Object>> needGetDateList,String needGetDate){
        // Uses the current day's last slot that requires a clock-out, and nothing is added unless
        // that slot's start is later than its end.
        needGetDateScheduling = needGetDateScheduling.stream().filter(e->"1".equals(Util.null2String(e.get("jsdk")))).collect(Collectors.toList());
        Map<String,Object> endNeedGetDateSchedule = needGetDateScheduling.get(needGetDateScheduling.size() - 1);//当前日期排班集合
        String kssj = needGetDate+" "+Util.null2String(endNeedGetDateSchedule.get("dtkssj"));//排班开始时间
        String jssj = needGetDate+" "+Util.null2String(endNeedGetDateSchedule.get("dtjssj"));//排班结束时间
        if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(jssj)) > 0){//如果跨天
            // For a wrapping slot the end belongs to the next calendar day, so it moves onto
            // afterDay. dtjssj is concatenated directly here, so a missing value would become the
            // text "null".
            jssj = DateUtil.afterDay(needGetDate,1L)+" "+endNeedGetDateSchedule.get("dtjssj");//排班结束时间
            // An empty thdkfzs counts as zero minutes; a non-numeric one throws
            // NumberFormatException.
            long thdkfzs = Util.null2String(endNeedGetDateSchedule.get("thdkfzs")).equals("")?0L :Long.valueOf(Util.null2String(endNeedGetDateSchedule.get("thdkfzs")));//考勤后一天下班弹性分钟
            String latestTime = DateUtil.afterMinutes(jssj,thdkfzs);//最晚时间
            // Scans the next day's punches from the end, adding every punch at or before the shift
            // end. The first punch met inside the window after the end, up to the end plus
            // thdkfzs, is added and stops the scan, so entries before it are not examined.
            // Example: for slot 22:00–06:00 with thdkfzs 30 and next-day punches [05:50, 06:20,
            // 09:00], 09:00 is past 06:30 and skipped, 06:20 is added and ends the loop, and 05:50
            // is not added. With [05:50, 09:00], only 05:50 is added.
            for (int i = afterNeedGetDateList.size()-1; i >= 0; i--) {
                String dateTime = afterNeedGetDateList.get(i).get("signdate")+" "+afterNeedGetDateList.get(i).get("signtime");
                if (DateUtil.getTime(jssj).compareTo(DateUtil.getTime(dateTime)) >= 0 ){//刷卡时间不晚于排班结束时间，则刷卡需要取出来
                    // Records are appended to the list object passed in rather than to a new list.
                    needGetDateList.add(afterNeedGetDateList.get(i));
                }
                if (DateUtil.getTime(jssj).compareTo(DateUtil.getTime(dateTime)) < 0 && DateUtil.getTime(latestTime).compareTo(DateUtil.getTime(dateTime)) >= 0 ){//刷卡时间晚于排班结束时间，则刷卡时间需要小于等于最晚时间
                    needGetDateList.add(afterNeedGetDateList.get(i));
                    break;
                }
            }
        }
        return needGetDateList;
    }

    /**
     * 处理右偏移的情况
     * @param beforeNeedGetDateScheduling 需要计算的考勤日期前一天排班
     * @param needGetDateList 需要计算的日期所有的刷卡数据
     * @param needGetDate 需要计算的日期
     * @return 去除不符合的的数据
     */
    public List<Map<String,Object>> computeStartTimeRemove(List<Map<String,Object>> beforeNeedGetDateScheduling,List<Map<String,Object>> needGetDateList,String needGetDate){
        //前一天，排班
        beforeNeedGetDateScheduling = beforeNeedGetDateScheduling.stream().filter(e->"1".equals(Util.null2String(e.get("jsdk")))).collect(Collectors.toList());
        // Uses the previous day's last slot with jsdk "1"; when that slot does not run past
        // midnight, the list is returned unchanged.
        Map<String,Object> lastDataMap = beforeNeedGetDateScheduling.get(beforeNeedGetDateScheduling.size()-1);
        String kssj = needGetDate+" "+Util.null2String(lastDataMap.get("dtkssj"));
        String jssj = needGetDate+" "+Util.null2String(lastDataMap.get("dtjssj"));
        List<Map<String,Object>> resultList = Lists.newArrayList();
        if(DateUtil.getTime(kssj).compareTo(DateUtil.getTime(jssj)) > 0){//如果跨天
            // The wrapping slot's end falls on the attendance date itself, so jssj stays on
            // needGetDate. Adding the grace minutes gives the latest time a clock-out for that
            // shift may carry.
            jssj = needGetDate+" "+ lastDataMap.get("dtjssj");//排班结束时间
            long thdkfzs = Util.null2String(lastDataMap.get("thdkfzs")).equals("")?0L :Long.valueOf(Util.null2String(lastDataMap.get("thdkfzs")));//考勤前一天下班弹性分钟
            String mostTime = DateUtil.afterMinutes(jssj,thdkfzs);//最晚时间
            // Only punches at or after the end of the previous night's shift are kept; earlier
            // ones fall inside that shift.
            for (Map<String,Object> date : needGetDateList) {
                String dateTime = date.get("signdate")+" "+date.get("signtime");
                if(DateUtil.getTime(jssj).compareTo(DateUtil.getTime(dateTime)) <= 0){//排班结束时间 小于等于 刷卡时间
                    resultList.add(date);
                }
            }
            // If the earliest remaining punch lies within the grace window, it is taken as the
            // previous shift's clock-out and removed. Example: for slot 22:00–06:00 with thdkfzs
            // 30 and punches [05:55, 06:10, 08:58, 18:02], the filter keeps [06:10, 08:58, 18:02].
            // Since 06:10 is not later than 06:30, it is removed, leaving [08:58, 18:02].
            // List.remove deletes the first record equal to it by Map equality.
            Map<String,Object> resultMap = resultList.stream().min(Comparator.comparing(e-> DateUtil.getTime(e.get("signdate") +" "+e.get("signtime")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).orElse(null);
            if (resultMap != null) {
                String minTime = resultMap.get("signdate")+" "+resultMap.get("signtime");
                if(DateUtil.getTime(mostTime).compareTo(DateUtil.getTime(minTime)) >= 0){//如果最晚时间不早于最小刷卡时间 去除最小的刷卡时间
                    resultList.remove(resultMap);
                }
            }
            // This branch returns a new list, so later appends by computeEndTime go into it rather
            // than into the list held by the caller's map.
            needGetDateList = resultList;
        }
        return needGetDateList;
    }
    /**
     * 处理左偏移的情况
     * @param beforeNeedGetDateScheduling 需要计算的考勤日期前一天排班
     * @param beforeNeedGetDateList 需要计算的考勤日期前一天的刷卡数据
     * @param needGetDateScheduling 需要计算的日期排班
     * @param needGetDateList 需要计算的日期所有的刷卡数据
     * @param needGetDate 需要计算的日期
     * @return 增加数据后返回
     */
    public List<Map<String,Object>> computeStartTimeAdd(List<Map<String,Object>> beforeNeedGetDateScheduling,List<Map<String,Object>> beforeNeedGetDateList,List<Map<String,Object>> needGetDateScheduling,List<Map<String,Object>> needGetDateList,String needGetDate){
        //当前排班信息
        needGetDateScheduling = needGetDateScheduling.stream().filter(e->"1".equals(Util.null2String(e.get("ksdk")))).collect(Collectors.toList());
        // Takes the date's first clock-in slot (ksdk "1") and the previous day's last clock-out
        // slot (jsdk "1"); either filtered list being empty throws.
        Map<String,Object> firstDataMap = needGetDateScheduling.get(0);
        //前一天排班信息
        beforeNeedGetDateScheduling = beforeNeedGetDateScheduling.stream().filter(e->"1".equals(Util.null2String(e.get("jsdk")))).collect(Collectors.toList());
        Map<String,Object> lastDataMap = beforeNeedGetDateScheduling.get(beforeNeedGetDateScheduling.size()-1);
        //开始时间
        String kssj = needGetDate+" "+Util.null2String(firstDataMap.get("dtkssj"));//上班时间
        String jssj = needGetDate+" "+Util.null2String(firstDataMap.get("dtjssj"));//下班时间
        if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(jssj)) > 0){//跨天
            // A wrapping current slot starts on the previous calendar day, so its start moves
            // there, and tqdkfzs minutes earlier gives the earliest accepted clock-in. An empty
            // tqdkfzs counts as zero.
            kssj = DateUtil.beforeDay(needGetDate,1L)+" "+ firstDataMap.get("dtkssj");//考勤前一天上班时间
            long tqdkfzs = Util.null2String(firstDataMap.get("tqdkfzs")).equals("")?0L :Long.valueOf(Util.null2String(firstDataMap.get("tqdkfzs")));//考勤前一天上班提前弹性分钟
            String earliestTime = DateUtil.beforeMinutes(kssj,tqdkfzs);//最早时间
            String beforejssj = DateUtil.beforeDay(needGetDate,1L)+" "+Util.null2String(lastDataMap.get("dtjssj"));//前一天下班时间
            long beforethdkfzs = Util.null2String(lastDataMap.get("thdkfzs")).equals("")?0L :Long.valueOf(Util.null2String(lastDataMap.get("thdkfzs")));//考勤前一天下班弹性分钟
            // The previous day's own clock-out window runs from its slot end to that end plus
            // thdkfzs minutes.
            String latestTime = DateUtil.afterMinutes(beforejssj,beforethdkfzs);//最晚下班打卡时间
            List<Map<String,Object>> beforeleaveDate = Lists.newArrayList();
            // Only previous-day punches at or after that day's clock-out time are candidates;
            // earlier ones belong to that day's own shift.
            for (Map<String,Object> map : beforeNeedGetDateList) {
                String dateTime = map.get("signdate")+" "+map.get("signtime");
                if (DateUtil.getTime(beforejssj).compareTo(DateUtil.getTime(dateTime)) <= 0 ){//前一天的下班时间小于等于某一个刷卡 则该刷卡是晚走的 先取出
                    beforeleaveDate.add(map);
                }
            }
            // The first candidate in list order is treated as that day's clock-out and is not
            // carried over, but only if it falls inside the previous day's clock-out window.
            if (beforeleaveDate.size() > 0){
                String dateTime = beforeleaveDate.get(0).get("signdate")+" "+beforeleaveDate.get(0).get("signtime");
                if (DateUtil.getTime(beforejssj).compareTo(DateUtil.getTime(dateTime)) <= 0 && DateUtil.getTime(latestTime).compareTo(DateUtil.getTime(dateTime)) >= 0){//前一天的下班时间 小于等于该刷卡 且最晚下班打卡时间大于等于该刷卡
                    beforeleaveDate.remove(0);//则删除此刷卡时间
                }
            }

            // Scanning from the end, punches at or after the shift start are added, and the first
            // punch met between the earliest time and the start is added and ends the scan.
            // Example: previous slot 08:00–17:00 with thdkfzs 30, current slot 22:00–06:00 with
            // tqdkfzs 60, and previous-day punches [07:58, 17:10, 21:40, 23:00]. The candidates
            // are [17:10, 21:40, 23:00], and 17:10 lies within 17:00–17:30, so it is dropped. Then
            // 23:00 and 21:40 are added to the date's list.
            for (int i = beforeleaveDate.size()-1; i >=0; i--) {
                String dateTime = beforeleaveDate.get(i).get("signdate")+" "+beforeleaveDate.get(i).get("signtime");
                if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(dateTime)) <= 0){//排班开始时间小于等于当前刷卡时间，则所有刷卡都需要取出来
                    // As in computeEndTimeAdd, records are appended to the list object passed in
                    // rather than to a new list.
                    needGetDateList.add(beforeleaveDate.get(i));
                }
                if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(dateTime)) > 0 && DateUtil.getTime(earliestTime).compareTo(DateUtil.getTime(dateTime)) <= 0 ){//刷卡时间早于排班开始时间，则刷卡时间需要大于等于最早时间
                    needGetDateList.add(beforeleaveDate.get(i));
                    break;
                }
            }
        }
        return needGetDateList;
    }
}
