/*
 * Recalculates, for one analysis date, which schedule boundaries need a punch, then matches each
 * boundary to a record from the person's clock-in list. execute first adjusts the ksdk/jsdk flags
 * on the ASK_FOR_LEAVE/EVECTION segments and on the work boundaries they cover. It then merges
 * those segments into the schedule, sorted by start time, and collects the ordered boundary times
 * that need a punch. getClockInPoint picks a punch for every such boundary, shifts the day's first
 * start and last end for flexible hours, and separates neighbouring boundaries that claimed the
 * same record. getNextClockTime and getBeforeClockTime supply the neighbour limits for every
 * window check, and the schedule maps in params are changed in place.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.Utils;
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
 * 重新计算打卡时间集合
 *
 */
public class GetClockInPointCmd extends AbstractCommonCommand<Map<String, Object>> {
	private static final Logger log = LoggerFactory.getLogger(GetClockInPointCmd.class);

	/**
	 * Keeps the caller's map. execute reads the keys analysisDate, scheduleResult, clockInTimeList
	 * and askForLeaveAndEvctionSchedule, and it writes into the maps held in those lists.
	 */
	public GetClockInPointCmd(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * No business log context is produced for this command; callers get null.
	 */
	public BizLogContext getLogContext() {
		return null;
	}

	/**
	 * Returns a map whose single key, clcokInTimeData, holds the list built by getClockInPoint.
	 * The schedule list and the leave/evection list must be non-null, because size() and stream()
	 * are called on both without a check.
	 */
	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String, Object> resultMap = Maps.newHashMap();
		String analysisDate = Util.null2String(params.get("analysisDate"));
		//原始班次信息
		List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
		//卡点时间集合
		List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) params.get("clockInTimeList");
		//请假和出差班次时间集合
		List<Map<String, Object>> askForLeaveAndEvctionScheduleList = (List<Map<String, Object>>) params.get("askForLeaveAndEvctionSchedule");
		// Keeps only segments whose bdlx is not one of the three rest or dining types. The list
		// holds the same map objects as scheduleResult, so later put calls on scheduleResult are
		// visible here too. Its first and last entries act as the day's working start and end.
		List<Map<String, Object>> needClockInList = scheduleResult.stream().filter(e -> !ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals
				(e.get("bdlx")) && !ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(e.get("bdlx")) && !ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
		// Logs the schedule as received, before any ksdk/jsdk flag is rewritten, so it can be
		// compared with the log line after recalculation.
		log.info("未重新计算卡点时 老的scheduleResult : [{}],askForLeaveAndEvctionScheduleList:[{}]", scheduleResult, askForLeaveAndEvctionScheduleList);
		//请假前后出差时间是否存在请假时间段起始时间早于工作班次刻点时间，结束时间晚于工作时间刻点时间的情况 如果存在 计算该班次的上班卡点打卡还是下班卡点打卡
		//防止重复判断 故此处定义变量值
		boolean ifStartNeedClock = false;
		//请假班次后出差时间是否存在结束时间晚于班次的结束时间,起始时间晚于班次的起始时间 如果存在 计算该班次的下班卡点
		boolean ifEndNeedClock = false;
		//判断当请假班次和出差班次重第一个班次存在交叉 只需要出现一次-取不交义
		if (needClockInList.size() > 0 && askForLeaveAndEvctionScheduleList.size() > 0) {
			//第一个班次上班打卡时间
			String startTime = Utils.getkssjTime(needClockInList.get(0), analysisDate);
			//最后一个班次下班时间
			String endTime = Utils.getjssjTime(needClockInList.get(needClockInList.size() - 1), analysisDate);
			// Each leave/evection segment is checked against the day's working span. For example,
			// with a span of 09:00-18:00 and a leave of 08:00-12:00, ksdk is cleared and the
			// start-case scan below runs.
			for (Map<String, Object> askForLeaveAndEvctionSchedule : askForLeaveAndEvctionScheduleList) {
				//替换后请假班次起始时间
				String dtkssj = Utils.getkssjTime(askForLeaveAndEvctionSchedule, analysisDate);
				//替换后请假班次结束时间
				String dtjssj = Utils.getjssjTime(askForLeaveAndEvctionSchedule, analysisDate);
				//请假班次起始时间不晚于首个班次开始或不早于末个班次结束时，无需上班打卡
				if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime)) <= 0 || DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(endTime)) >= 0) {
					// A leave/evection start at or before the first working start, or at or after
					// the last working end, gets ksdk set to UNCHECKED. In the 08:00-12:00 example
					// the start is 08:00, which is at or before 09:00, so ksdk is cleared while
					// jsdk is kept.
					askForLeaveAndEvctionSchedule.put("ksdk", CheckBoxEnum.UNCHECKED.getKey());
				}
				if (DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime)) >= 0 || DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(startTime)) <= 0) {
					// Mirrors the start check for the end. An end at or after the last working
					// end, or at or before the first working start, clears jsdk. A leave of
					// 14:00-19:00 against 09:00-18:00 loses jsdk.
					askForLeaveAndEvctionSchedule.put("jsdk", CheckBoxEnum.UNCHECKED.getKey());
				}
				//请假起始时间时间早于第一个班次起始时间,出差结束时间晚于第一个班次起始时间早于最后一个班次的结束时间
				if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime)) <= 0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime)) < 0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(startTime)) > 0) {
					// Runs only when the leave/evection covers the first working start and ends
					// strictly inside the span. If some work segment with ksdk CHECKED ends at or
					// before the leave end, ifStartNeedClock is set. For example, a work segment
					// 09:00-12:00 inside a leave of 08:00-12:00 sets it, because 12:00 >= 12:00.
					for (Map<String, Object> needClockMap : needClockInList) {
						//循环班次的工单下班卡点时间
						String jssj = Utils.getjssjTime(needClockMap, analysisDate);
						//循环班次需要上班打卡，且请假结束时间不早于该班次结束时间
						if (CheckBoxEnum.CHECKED.getKey().equals(needClockMap.get("ksdk")) && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(jssj)) >= 0) {
							ifStartNeedClock = true;
						}
					}
				}
				// Mirror case: the leave/evection starts strictly inside the span and runs to or
				// past the last working end. Any work segment with jsdk CHECKED that starts at or
				// after the leave start sets ifEndNeedClock.
				if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime)) > 0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime)) >= 0 && DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(endTime)) < 0) {
					for (Map<String, Object> needClockMap : needClockInList) {
						//循环班次的工单上班卡点时间
						String kssj = Utils.getkssjTime(needClockMap, analysisDate);
						//循环班次需要下班打卡，且请假起始时间不晚于该班次开始时间
						if (CheckBoxEnum.CHECKED.getKey().equals(needClockMap.get("jsdk")) && DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(kssj)) <= 0) {
							ifEndNeedClock = true;
						}
					}
				}
			}
		}
		//判断时间是否是起始和结束时间，并修改起始和结束打卡状态
		//处理出差卡点设置
		for (Map<String, Object> askForLeaveAndEvctionMap : askForLeaveAndEvctionScheduleList) {
			//出差班次起始时间
			String evctiondtkssj = Utils.getkssjTime(askForLeaveAndEvctionMap, analysisDate);
			//出差班次是否需要上班打卡
			String evctionksdk = Util.null2String(askForLeaveAndEvctionMap.get("ksdk"));
			//出差班次结束时间
			String evctiondtjssj = Utils.getjssjTime(askForLeaveAndEvctionMap, analysisDate);
			//出差班次是否需要下班打卡
			String evctionjsdk = Util.null2String(askForLeaveAndEvctionMap.get("jsdk"));
			// Collects the working boundaries that fall inside this leave/evection. Each entry is
			// encoded as "time&START-or-END key&current flag" and is later split on "&".
			List<String> coveredPoints = Lists.newArrayList();
			// Walks the full scheduleResult, not needClockInList. The three rest/dining types are
			// excluded by the conditions below instead of by a filter.
			for (int i = 0; i < scheduleResult.size(); i++) {
				//原班次开始时间
				String dtkssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
				String dtjssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);
				String bdlx = Util.null2String(scheduleResult.get(i).get("bdlx"));
				// A start boundary counts as covered when it lies within the leave/evection range,
				// inclusive at both ends.
				if (DateUtil.getTime(evctiondtkssj).compareTo(DateUtil.getTime(dtkssj)) <= 0 && DateUtil.getTime(evctiondtjssj).compareTo(DateUtil.getTime(dtkssj)) >= 0 && !ClassSegmentTypeEnum.REST_AND_DINE
						.getKey().equals(bdlx) && !ClassSegmentTypeEnum.REST_PERIOD
						.getKey().equals(bdlx) && !ClassSegmentTypeEnum.DINING_PERIOD
						.getKey().equals(bdlx)) {
					// The boundary's current ksdk value is kept as the third part. It is not read
					// again, because every rewritten entry below replaces it with "0".
					coveredPoints.add(dtkssj + "&" + ClockPointEnum.START.getKey() + "&" + Util.null2String(scheduleResult.get(i).get("ksdk")));
				}
				// An end boundary counts as covered when it lies within the leave/evection range,
				// inclusive at both ends, under the same type exclusions as the start check.
				if (DateUtil.getTime(evctiondtkssj).compareTo(DateUtil.getTime(dtjssj)) <= 0 && DateUtil.getTime(evctiondtjssj).compareTo(DateUtil.getTime(dtjssj)) >= 0 && !ClassSegmentTypeEnum.REST_AND_DINE
						.getKey().equals(bdlx) && !ClassSegmentTypeEnum.REST_PERIOD
						.getKey().equals(bdlx) && !ClassSegmentTypeEnum.DINING_PERIOD
						.getKey().equals(bdlx)) {
					coveredPoints.add(dtjssj + "&" + ClockPointEnum.END.getKey() + "&" + Util.null2String(scheduleResult.get(i).get("jsdk")));
				}
			}
			//处理出差卡点设置
			List<String> newNeedClockLists = Lists.newArrayList();
			// With exactly one covered boundary, a START point is rewritten only when the
			// leave/evection's own jsdk is CHECKED, and an END point only when its own ksdk is
			// CHECKED. Otherwise nothing changes for this segment.
			if (coveredPoints.size() == 1) {
				String str = coveredPoints.get(0);
				// split("&") on a boundary string works here because the time strings themselves
				// contain no "&". The entry is rebuilt from its first two parts with "0" as the
				// new flag.
				if (ClockPointEnum.START.getKey().equals(str.split("&")[1])&&CheckBoxEnum.CHECKED.getKey().equals(evctionjsdk)) {
					newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&" + "0");
				}else if(ClockPointEnum.END.getKey().equals(str.split("&")[1])&&CheckBoxEnum.CHECKED.getKey().equals(evctionksdk)){
					newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&" + "0");
				}
			} else if (coveredPoints.size() > 1) {
				// With several covered boundaries, the middle ones are always rewritten to "0".
				// The first and last ones are rewritten only under the conditions checked below.
				for (int i = 0; i < coveredPoints.size(); i++) {
					String str = coveredPoints.get(i);
					if (i == 0) {
						// The first covered boundary is rewritten when the leave/evection's ksdk
						// is CHECKED or when that boundary is itself a START point.
						if (CheckBoxEnum.CHECKED.getKey().equals(evctionksdk) || ClockPointEnum.START.getKey().equals(str.split("&")[1])) {
							newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&" + "0");
						}
					} else if (i == coveredPoints.size() - 1) {
						// The last covered boundary is rewritten when the leave/evection's jsdk is
						// CHECKED or when that boundary is itself an END point.
						if (CheckBoxEnum.CHECKED.getKey().equals(evctionjsdk) || ClockPointEnum.END.getKey().equals(str.split("&")[1])) {
							newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&" + "0");
						}
					} else {
						newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&" + "0");
					}
				}
			}
			// Applies the rewritten flags back onto scheduleResult. A match is made by exact
			// string equality of the computed start or end time, so a boundary shared by two
			// segments updates both.
			for (int i = 0; i < scheduleResult.size(); i++) {
				//原班次开始时间
				String dtkssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
				String dtjssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);
				for (String newNeedClock : newNeedClockLists) {
					if (ClockPointEnum.START.getKey().equals(newNeedClock.split("&")[1])) {
						if (newNeedClock.split("&")[0].equals(dtkssj)) {
							// Stores the third part of the entry, always "0" here, as the
							// segment's ksdk. The comparisons against CHECKED later in the method
							// then fail for this boundary.
							scheduleResult.get(i).put("ksdk", newNeedClock.split("&")[2]);
						}
					} else if (ClockPointEnum.END.getKey().equals(newNeedClock.split("&")[1])) {
						if (newNeedClock.split("&")[0].equals(dtjssj)) {
							scheduleResult.get(i).put("jsdk", newNeedClock.split("&")[2]);
						}
					}
				}
			}

		}
		//将出差时间直接添加到原班次集合中判断先后顺序
		if (askForLeaveAndEvctionScheduleList.size() > 0) {
			// Appending also changes the caller's scheduleResult list. The sorted result that
			// follows is a new list, which only the local variable refers to.
			scheduleResult.addAll(askForLeaveAndEvctionScheduleList);
			// Sorts by each segment's start time, converted to epoch milliseconds at a +8 offset.
			// The leave/evection segments are thereby interleaved with the work segments in time
			// order.
			scheduleResult = scheduleResult.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(Utils.getkssjTime(e, analysisDate)).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
		}
		//用来存储当天所有需要打卡的开始和结束时间
		List<String> needClockDateList = Lists.newArrayList();
		//收集需要打卡的时间点
		for (int i = 0; i < scheduleResult.size(); i++) {
			//原班次开始时间
			String dtkssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
			//原班次结束时间
			String dtjssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);
			//必须要上班打卡
			if (CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(i).get("ksdk"))) {
				// needClockDateList receives times in the merged segment order, start before end
				// within each segment. getNextClockTime and getBeforeClockTime rely on that order
				// for their neighbour lookups.
				needClockDateList.add(dtkssj);
			}
			//必须要下班打卡
			if (CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(i).get("jsdk"))) {
				// An end time equal to the next segment's start appears twice in the list. The
				// neighbour lookups then stop at the first matching entry.
				needClockDateList.add(dtjssj);
			}

		}

		//当打卡集合中仅有一个开始|结束打卡时间时，判断上下午出差请假后是否应修改该班次的上下班打卡状态
		if (needClockDateList.size() == 1) {
			// Applies only when a single boundary remains. One boundary is restored: the first
			// working start when ifStartNeedClock is set, otherwise the last working end when
			// ifEndNeedClock is set.
			for (int i = 0; i < scheduleResult.size(); i++) {
				// Here the raw dtkssj/dtjssj fields are compared, not the Utils-built times. They
				// are matched against the same raw fields of needClockInList's first and last
				// entries.
				String dtkssj = Util.null2String(scheduleResult.get(i).get("dtkssj"));
				String dtjssj = Util.null2String(scheduleResult.get(i).get("dtjssj"));
				String bdlx = Util.null2String(scheduleResult.get(i).get("bdlx"));
				//只需处理工单时间
				if (ifStartNeedClock && needClockInList.get(0).get("dtkssj").equals(dtkssj) &&
						!ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx) && !ClassSegmentTypeEnum.ASK_FOR_LEAVE
						.getKey().equals(bdlx)) {
					scheduleResult.get(i).put("ksdk", CheckBoxEnum.CHECKED.getKey());
					// Inserted at index 0 because a start of the first working segment lies before
					// the single remaining point, which keeps the list in time order.
					needClockDateList.add(0, Utils.getkssjTime(scheduleResult.get(i), analysisDate));
					// Only one boundary is restored, so the loop stops at the first match.
					break;
				} else if (ifEndNeedClock && needClockInList.get(needClockInList.size() - 1).get("dtjssj").equals(dtjssj) && !ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx) && !ClassSegmentTypeEnum.ASK_FOR_LEAVE
						.getKey().equals(bdlx)) {

					scheduleResult.get(i).put("jsdk", CheckBoxEnum.CHECKED.getKey());
					dtkssj = Utils.getkssjTime(scheduleResult.get(i), analysisDate);
					dtjssj = Utils.getjssjTime(scheduleResult.get(i), analysisDate);
					// Appended at the end because the last working end follows the single
					// remaining point.
					needClockDateList.add(dtjssj);
					break;
				}
			}
		}
		// Logs the flags after recalculation, including the merged leave/evection segments.
		log.info("经过重新计算卡点时 新的scheduleResult : [{}]", scheduleResult);
		//根据卡点需求和按最邻近原则计算工作班次的出勤时间点
		List<Map<String, Map<String, Object>>> clcokInTimeData =
				getClockInPoint(analysisDate, scheduleResult, clockInTimeList, needClockDateList);
		log.info("clcokInTimeData :[{}]", clcokInTimeData);
		resultMap.put("clcokInTimeData", clcokInTimeData);
		return resultMap;
	}

	/**
	 * 根据卡点时间信息和面向最邻近原则获取最终的卡点时间信息
	 *
	 * @param scheduleResult  原始班次信息
	 * @param clockInTimeList 当前人员一整天的签到和签退时间集合
	 * @param needClockDateList 所有的打卡时间节点
	 */
	public List<Map<String, Map<String, Object>>> getClockInPoint(String analysisDate,
			List<Map<String, Object>> scheduleResult, List<Map<String, Object>> clockInTimeList, List<String> needClockDateList) {
		
		// Builds one single-entry map per boundary that needs a punch. The key is
		// "time|START-or-END|timeType", sometimes with a fourth part, and the value is the chosen
		// punch record. Stage 1 picks the candidates, then the list is sorted, then flexible
		// start/end are applied, and stage 4 separates neighbours sharing one record.
		// needClockDateList must hold the same time strings that Utils builds here, since the
		// neighbour lookups use exact equality.
		List<Map<String, Map<String, Object>>> clcokInTimeData = Lists.newArrayList();
		//1.分析出该班次的出勤打卡点时间
		for (Map<String, Object> needClockIn : scheduleResult) {
			// Work-type start boundaries. Leave/evection boundaries are handled by the separate
			// branches further down with the opposite search preference.
			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("ksdk")) &&
					!ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) &&
					!ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx"))) {
				//开始时间
				String dtkssj = Utils.getkssjTime(needClockIn, analysisDate);
				//提前打卡分钟数
				int tqdkfzs = 60;
				// When tqdkfzs is blank and a previous boundary exists, the early window is the
				// full gap to that boundary. For example, a previous end of 12:00 and a start of
				// 13:30 give 90 minutes.
				if (Util.null2String(needClockIn.get("tqdkfzs")).equals("") && !"".equals(getBeforeClockTime(needClockDateList, dtkssj))) {
					//取上一个打卡时间点作为允许提前打卡的阈值
					tqdkfzs = DateUtil.getBetweenMinutes(getBeforeClockTime(needClockDateList, dtkssj), dtkssj);
				} else {
					// A configured tqdkfzs wins, and a blank value with no previous boundary falls
					// back to 60 minutes. A non-numeric value makes Integer.valueOf throw
					// NumberFormatException.
					tqdkfzs = Util.null2String(needClockIn.get("tqdkfzs")).equals("") ? 60 : Integer.valueOf(needClockIn.get("tqdkfzs").toString());
				}
				//首先判断该工作班次开始时间最邻近的打卡记录，分为相等于前等于后等于
				Map<String, Map<String, Object>> ksdkNearestClcokInTime =
						Utils.getNearestClockInTimeCmd(dtkssj, clockInTimeList);
				// EMPTY stays the type when no candidate qualifies. It is then used as the key for
				// both the result entry and the value lookup.
				String timeType = ClockPointEnum.EMPTY.getKey();
				Map<String, Map<String, Object>> clcokInTimeMap = Maps.newHashMap();
				// A candidate under the EQUAL key takes precedence, and the BEFORE and AFTER
				// checks below are then skipped.
				if (ksdkNearestClcokInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
					timeType = ClockPointEnum.EQUAL.getKey();
				}
				//希望能取前面一条打卡记录 按前班次必要字段值判断能否取前或取后
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
						ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
					//向前判断打卡记录:相当于上次班次时间范围内有打卡记录，本次班次上班打卡范围为本次班次起始时间的前 设定的分钟内
					String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate")
							+ " " + ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
					// A BEFORE candidate is accepted only within tqdkfzs minutes before the start
					// and strictly after the previous boundary. With a start of 09:00 and 60
					// minutes, a punch at 08:10 qualifies, but 07:50 does not.
					if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.beforeMinutes(dtkssj, tqdkfzs))) >= 0 &&
							(getBeforeClockTime(needClockDateList, dtkssj).equals("") ||
									DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, dtkssj)))
											> 0)) {
						timeType = ClockPointEnum.BEFORE.getKey();
					}
				}
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
						ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
					String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate")
							+ " " + ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
					// An AFTER candidate has no minute limit. It must only come strictly before
					// the next boundary, or there must be no next boundary.
					if (getNextClockTime(needClockDateList, dtkssj).equals("") ||
							DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, dtkssj))) < 0) {
						timeType = ClockPointEnum.AFTER.getKey();
					}
				}
				// The value is whatever the nearest-record map holds under the chosen type.
				clcokInTimeMap.put(dtkssj + "|" + ClockPointEnum.START.getKey() + "|" + timeType, ksdkNearestClcokInTime.get(timeType));
				clcokInTimeData.add(clcokInTimeMap);
			}
			// Work-type end boundaries. AFTER is tried before BEFORE here, the reverse of the
			// start search.
			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("jsdk"))
					&& !ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) &&
					!ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx"))
			) {
				//结束时间
				String dtjssj = Utils.getjssjTime(needClockIn, analysisDate);
				//延后打卡分钟数
				int thdkfzs = 60;
				// When thdkfzs is blank and a next boundary exists, the late window is the gap to
				// it. For example, an end of 12:00 and a next start of 13:30 give 90 minutes.
				if (Util.null2String(needClockIn.get("thdkfzs")).equals("") && !"".equals(getNextClockTime(needClockDateList, dtjssj))) {
					//取下一个打卡时间点作为允许延后打卡的阈值
					thdkfzs = DateUtil.getBetweenMinutes(dtjssj, getNextClockTime(needClockDateList, dtjssj));
				} else {
					thdkfzs = Util.null2String(needClockIn.get("thdkfzs")).equals("") ? 60 : Integer.valueOf(needClockIn.get("thdkfzs").toString());
				}
				//首先判断该工作班次结束时间最邻近的打卡记录，分为相等于前等于后等于
				Map<String, Map<String, Object>> jsdkNearestClcokInTime = Utils.getNearestClockInTimeCmd(dtjssj,
						clockInTimeList);
				String timeType = ClockPointEnum.EMPTY.getKey();
				Map<String, Map<String, Object>> clcokInTimeMap = Maps.newHashMap();
				if (jsdkNearestClcokInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
					timeType = ClockPointEnum.EQUAL.getKey();
				}
				//下班卡点优先取后面一条打卡记录
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
						jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
					//向后判断打卡记录:须在结束时间后设定的分钟内，且早于下一个打卡时间点
					String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate")
							+ " " + jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
					// An AFTER candidate must lie within thdkfzs minutes after the end and
					// strictly before the next boundary. With an end of 18:00 and 60 minutes,
					// 18:45 qualifies, but 19:10 does not.
					if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.afterMinutes(dtjssj, thdkfzs))) <= 0 &&
							(getNextClockTime(needClockDateList, dtjssj).equals("") ||
									DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, dtjssj)))
											< 0)) {
						timeType = ClockPointEnum.AFTER.getKey();
					}
				}
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
						jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
					String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate")
							+ " " + jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
					// A BEFORE candidate is limited only by the previous boundary. It must come
					// strictly after that boundary, or there must be no previous boundary.
					if (getBeforeClockTime(needClockDateList, dtjssj).equals("") ||
							DateUtil.getTime(clockInTime)
									.compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, dtjssj))) > 0) {
						timeType = ClockPointEnum.BEFORE.getKey();
					}
				}
				// The key uses the END point type so that later stages can recognise the day's
				// last end by its type.
				clcokInTimeMap.put(dtjssj + "|" + ClockPointEnum.END.getKey() + "|" + timeType, jsdkNearestClcokInTime.get(timeType));
				clcokInTimeData.add(clcokInTimeMap);
			}
			//当班次为请假和出差班次，必须按最新的开始|结束打卡时间判断到时间最邻近的打卡记录，原出差和请假班次必须同时要求打卡，以请假和出差的打卡时间为打卡时间标准
			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("ksdk"))
					&& (ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) ||
					ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx")))) {
				//开始时间
				String dtkssj = Utils.getkssjTime(needClockIn, analysisDate);
				//允许打卡分钟数
				int thdkfzs = Util.null2String(needClockIn.get("thdkfzs")).equals("") ? 60 : Integer.valueOf(needClockIn.get("thdkfzs").toString());
				// thdkfzs here comes only from the segment field or the 60-minute default, and the
				// window check below uses it.
				if (!"".equals(getNextClockTime(needClockDateList, dtkssj))) {
					DateUtil.getBetweenMinutes(dtkssj, getNextClockTime(needClockDateList,
							dtkssj));
				}
				//首先判断该班次开始时间最邻近的打卡记录，分为相等于前等于后等于
				Map<String, Map<String, Object>> jsdkNearestClcokInTime = Utils.getNearestClockInTimeCmd(dtkssj,
						clockInTimeList);
				// Leave/evection start boundaries search AFTER first, then BEFORE, as the work end
				// boundaries do.
				String timeType = ClockPointEnum.EMPTY.getKey();
				Map<String, Map<String, Object>> clcokInTimeMap = Maps.newHashMap();
				if (jsdkNearestClcokInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
					timeType = ClockPointEnum.EQUAL.getKey();
				}
				//优先取后面一条打卡记录
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
						jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
					//向后判断打卡记录:须在开始时间后设定的分钟内，且早于下一个打卡时间点
					String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate")
							+ " " + jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
					// An AFTER candidate must lie within thdkfzs minutes after the leave/evection
					// start and strictly before the next boundary.
					if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.afterMinutes(dtkssj, thdkfzs))) <= 0 &&
							(getNextClockTime(needClockDateList, dtkssj).equals("") ||
									DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, dtkssj)))
											< 0)) {
						timeType = ClockPointEnum.AFTER.getKey();
					}
				}
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
						jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
					String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate")
							+ " " + jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
					if (getBeforeClockTime(needClockDateList, dtkssj).equals("") ||
							DateUtil.getTime(clockInTime)
									.compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, dtkssj))) > 0) {
						timeType = ClockPointEnum.BEFORE.getKey();
					}
				}
				// The fourth part "0" marks the entry as having no adjusted time. In stage 4 only
				// a fourth part other than "0" replaces the first part as the reference time.
				clcokInTimeMap.put(dtkssj + "|" + ClockPointEnum.END.getKey() + "|" + timeType + "|" + "0",
						jsdkNearestClcokInTime.get(timeType));
				clcokInTimeData.add(clcokInTimeMap);
			}
			//当班次为请假和出差班次，必须按最新的开始|结束打卡时间判断到时间最邻近的打卡记录，原出差和请假班次必须同时要求打卡，以请假和出差的打卡时间为打卡时间标准
			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("jsdk"))
					&& (ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) ||
					ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx")))) {
				//结束时间
				String dtjssj = Utils.getjssjTime(needClockIn, analysisDate);
				//允许打卡分钟数
				int tqdkfzs = Util.null2String(needClockIn.get("tqdkfzs")).equals("") ? 60 : Integer.valueOf(needClockIn.get("tqdkfzs").toString());
				//取上一个打卡时间点作为允许提前打卡的阈值
				if (!"".equals(getBeforeClockTime(needClockDateList, dtjssj))) {
					// With a previous boundary present, the configured or default tqdkfzs is
					// replaced by the gap to that boundary. A previous time of 12:00 and an end of
					// 14:00 give 120 minutes.
					tqdkfzs = DateUtil.getBetweenMinutes(getBeforeClockTime(needClockDateList, dtjssj), dtjssj);
				}
				//首先判断该班次结束时间最邻近的打卡记录，分为相等于前等于后等于
				Map<String, Map<String, Object>> ksdkNearestClcokInTime =
						Utils.getNearestClockInTimeCmd(dtjssj, clockInTimeList);
				String timeType = ClockPointEnum.EMPTY.getKey();
				Map<String, Map<String, Object>> clcokInTimeMap = Maps.newHashMap();
				if (ksdkNearestClcokInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
					timeType = ClockPointEnum.EQUAL.getKey();
				}
				//希望能取前面一条打卡记录 按前班次必要字段值判断能否取前或取后
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
						ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
					//向前判断打卡记录:须在结束时间前设定的分钟内，且晚于上一个打卡时间点
					String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate")
							+ " " + ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
					// A BEFORE candidate must lie within tqdkfzs minutes before the leave/evection
					// end and strictly after the previous boundary.
					if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.beforeMinutes(dtjssj, tqdkfzs))) >= 0 &&
							(getBeforeClockTime(needClockDateList, dtjssj).equals("") ||
									DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, dtjssj)))
											> 0)) {
						timeType = ClockPointEnum.BEFORE.getKey();
					}
				}
				if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
						ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
					String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate") + " " + ksdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
					// An AFTER candidate is limited only by the next boundary.
					if (getNextClockTime(needClockDateList, dtjssj).equals("") ||
							DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList, dtjssj))) < 0) {
						timeType = ClockPointEnum.AFTER.getKey();
					}
				}
				// The key again carries a fourth part "0", so stage 4 keeps using the boundary
				// time itself as the reference.
				clcokInTimeMap.put(dtjssj + "|" + ClockPointEnum.START.getKey() + "|" + timeType
						+ "|" + "0", ksdkNearestClcokInTime.get(timeType));
				clcokInTimeData.add(clcokInTimeMap);
			}
		}
		
		//根据卡点的时间按顺序排序
		clcokInTimeData =
				clcokInTimeData.stream().sorted(Comparator.comparing(e -> {
					// Each map has exactly one entry, so the loop simply leaves that entry's key
					// in point1.
					String point1 = "";
					for (Map.Entry<String, Map<String, Object>> entry1 : e.entrySet()) {
						//key为|分割的字符
						point1 = entry1.getKey();
					}
					// Orders the entries by the first key part, the boundary time, converted to
					// epoch milliseconds at +8. Entries with equal times keep their relative
					// order, since a stream sort is stable for ordered streams.
					return DateUtil.getTime(point1.split("\\|")[0]).toInstant(ZoneOffset.of("+8")).toEpochMilli();

				})).collect(Collectors.toList());
		//2.处理弹性上下班的情况,如果该班次允许迟到早退分钟颗粒度在规定范围内，需重新定义上下班的出勤点 工作时间段集合
		List<Map<String, Object>> workScheduleList =
				scheduleResult.stream().filter(e -> ClassSegmentTypeEnum.WORK_TIME.getKey().equals
						(e.get("bdlx")) || ClassSegmentTypeEnum.EARLY_OVERTIME
						.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
		//根据卡点信息对需要迟到早退的情况的上下班出勤点重新定义
		if (scheduleResult.size() > 0 && workScheduleList.size() > 0) {
			//请假集合
			List<Map<String, Object>> leaveAndEvctionList =
					scheduleResult.stream().filter(e -> ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals
							(e.get("bdlx")) || ClassSegmentTypeEnum.EVECTION.getKey()
							.equals(e.get("bdlx"))).collect(Collectors.toList());
			//是否允许迟到早退
			String sfdx = Util.null2String(workScheduleList.get(0).get("sfdx"));
			//是否需要上班打卡
			String ifToWorkClock = Util.null2String(workScheduleList.get(0).get("ksdk"));
			//是否需要下班打卡
			String ifToCloseClock = Util.null2String(workScheduleList.get(workScheduleList.size() - 1).get("jsdk"));
			// The workScheduleList.size() > 0 test always holds here, because the enclosing if
			// already checked it. Flexible handling needs sfdx CHECKED on the first work segment,
			// and the zddxfz and dxhs values read below must be numeric or Integer.valueOf throws.
			if (workScheduleList.size() > 0 && CheckBoxEnum.CHECKED.getKey().equals(sfdx)) {
				//最大弹性分钟数
				int zddxfz = Integer.valueOf(Util.null2String(workScheduleList.get(0).get("zddxfz")));
				//弹性单位
				int dxhs = Integer.valueOf(Util.null2String(workScheduleList.get(0).get("dxhs")));
				//第一个工作班次的上班时间
				Map<String, Object> ksdkMap = workScheduleList.get(0);
				// The scheduled start of the first work segment. The start-point match below looks
				// for a key whose first part equals this string.
				String kssjStart = Utils.getkssjTime(ksdkMap, analysisDate);
				//最后一个工作班次的下班时间
				Map<String, Object> jsdkMap = workScheduleList.get(workScheduleList.size() - 1);
				// The late window for the flexible end search. It falls back to 60 minutes when
				// thdkfzs is blank on the last work segment.
				int thdkfzs = Util.null2String(jsdkMap.get("thdkfzs")).equals("") ? 60 : Integer.valueOf(jsdkMap.get("thdkfzs").toString());
				// The scheduled end of the last work segment, used to find the day's END key and
				// as the base for the flexible end.
				String jssjEnd = Utils.getjssjTime(jsdkMap, analysisDate);
				//弹性上班时间
				String flexibleWorkTime = "";
				//弹性下班时间
				String flexibleOffWorkTime = "";

				//出差和请假集合不为空
				if (leaveAndEvctionList.size() > 0) {
					// Only the earliest leave/evection segment, after the sort, can set the
					// flexible start.
					Map<String, Object> leaveAndEvctionMap = leaveAndEvctionList.get(0);
					String leaveAndEvctionkssj = Utils.getkssjTime(leaveAndEvctionMap,
							analysisDate);
					//出差或请假最早上班打卡起始时间（最早超前允许打卡分钟数）
					String minkssjStart = DateUtil.beforeMinutes(kssjStart, zddxfz);
					//出差或请假最晚上班打卡起始时间（最晚滞后允许打卡分钟数）
					String maxkssjStart = DateUtil.afterMinutes(kssjStart, zddxfz);
					//假如出差或请假的上班打卡起始时间不晚于工作班次的最晚上班打卡起始时间（最晚滞后允许打卡分钟数）
					if (DateUtil.getTime(leaveAndEvctionkssj).compareTo(DateUtil.getTime(maxkssjStart)) <=
							0) {
						// When the leave/evection starts no later than start + zddxfz, its start
						// becomes the flexible start, clamped to start - zddxfz. For example, with
						// a start of 09:00, zddxfz 30 and a leave at 08:00, the clamp gives 08:30.
						flexibleWorkTime = leaveAndEvctionkssj;
						//假如出差或请假的上班打卡起始时间早于最早超前允许打卡分钟数
						if (DateUtil.getTime(leaveAndEvctionkssj).compareTo(DateUtil.getTime(minkssjStart)) < 0) {
							flexibleWorkTime = minkssjStart;
						}
						// The flexible end shifts by the same number of minutes as the start. A
						// positive gap moves it earlier and a negative gap later: in the 08:30
						// example the gap is 30, so an 18:00 end becomes 17:30.
						int betweenToWorkTime = DateUtil.getBetweenMinutes(flexibleWorkTime, kssjStart);
						flexibleOffWorkTime = jssjEnd;
						if (betweenToWorkTime >= 0) {
							//提前上班则相应提前下班
							flexibleOffWorkTime =
									DateUtil.beforeMinutes(flexibleOffWorkTime, Math.abs(betweenToWorkTime));
						} else if (betweenToWorkTime < 0) {
							flexibleOffWorkTime = DateUtil.afterMinutes(flexibleOffWorkTime, Math.abs(betweenToWorkTime));
						}
					}
				}

				// Rewrites the keys of the day's first START point and last END point. Every other
				// entry is left as stage 1 produced it.
				for (int i = 0; i < clcokInTimeData.size(); i++) {
					Map<String, Map<String, Object>> clcokInTimeMap = clcokInTimeData.get(i);
					String point = "";
					Map<String, Object> clcokInTime = null;
					for (Map.Entry<String, Map<String, Object>> entry : clcokInTimeMap.entrySet()) {
						//key为|分割的字符
						point = entry.getKey();
						clcokInTime = entry.getValue();
					}
					String pointTime = point.split("\\|")[0];
					String pointType = point.split("\\|")[1];
					String timeType = point.split("\\|")[2];
					// Requires a punch to have been found (clcokInTimeMap value not null) and ksdk
					// CHECKED on the first work segment.
					if (pointTime.equals(kssjStart) && ClockPointEnum.START.getKey().equals(pointType) &&
							clcokInTime != null && CheckBoxEnum.CHECKED.getKey().equals(ifToWorkClock)) {
						//是上班打卡
						String signTime = clcokInTime.get("signdate") + " " + clcokInTime.get("signtime");
						//如果弹性上下班时间为空，需对最早上班卡点时间修改
						if ("".equals(flexibleWorkTime)) {
							if (ClockPointEnum.BEFORE.getKey().equals(timeType)) {
								//向前微调
								int betweenTime = DateUtil.getBetweenMinutes(signTime, kssjStart);
								String newPonit = point;
								// Within zddxfz, the point becomes EQUAL with the rounded flexible
								// start as its fourth part. Beyond it, for example a punch 40
								// minutes early with zddxfz 30, the flexible start is capped at 30
								// minutes early and BEFORE is kept.
								if (betweenTime <= zddxfz) {
									betweenTime = Double.valueOf(Utils.getItemdurationDown(dxhs, AccountingUnitEnum.MINUTES.getKey(),
											betweenTime,
											AccountingUnitEnum.MINUTES)).intValue();
									flexibleWorkTime = DateUtil.beforeMinutes(kssjStart, betweenTime);
									newPonit = pointTime + "|" + pointType + "|" +
											ClockPointEnum.EQUAL.getKey() + "|" + flexibleWorkTime;
								} else if (betweenTime > zddxfz) {
									flexibleWorkTime = DateUtil.beforeMinutes(kssjStart, zddxfz);
									//第四部分为弹性上下班时间
									newPonit = point + "|" + flexibleWorkTime;
								}
								// Removing and re-adding changes only the key. The punch record
								// stays the same object, which stage 4 relies on for its identity
								// comparison.
								clcokInTimeMap.remove(point);
								clcokInTimeMap.put(newPonit, clcokInTime);
							} else if (ClockPointEnum.AFTER.getKey().equals(timeType)) {
								//向后
								String newPonit = point;
								// The minutes from the scheduled start to the late punch. Within
								// zddxfz they are rounded by Utils.getItemduration, and beyond it
								// the flexible start is capped at start + zddxfz.
								int betweenTime = DateUtil.getBetweenMinutes(kssjStart, signTime);
								if (betweenTime <= zddxfz) {
									betweenTime = Double.valueOf(Utils.getItemduration(dxhs, AccountingUnitEnum.MINUTES.getKey(),
											betweenTime,
											AccountingUnitEnum.MINUTES)).intValue();
									flexibleWorkTime = DateUtil.afterMinutes(kssjStart, betweenTime);
									newPonit = pointTime + "|" + pointType + "|" +
											ClockPointEnum.EQUAL.getKey() + "|" + flexibleWorkTime;
								} else if (betweenTime > zddxfz) {
									flexibleWorkTime = DateUtil.afterMinutes(kssjStart, zddxfz);
									//第四部分为弹性上下班时间
									newPonit = point + "|" + flexibleWorkTime;
								}
								clcokInTimeMap.remove(point);
								clcokInTimeMap.put(newPonit, clcokInTime);
							}
						} else {
							//弹性上班时间不为空直接设置
							String newPonit = point + "|" + flexibleWorkTime;
							clcokInTimeMap.remove(point);
							clcokInTimeMap.put(newPonit, clcokInTime);
						}
					} else if (pointTime.equals(jssjEnd) && ClockPointEnum.END.getKey().equals(pointType) &&
							CheckBoxEnum.CHECKED.getKey().equals(ifToCloseClock)) {
						//此处弹性下班时间在弹性上班时间不为空的情况下才判断
						if ("".equals(flexibleOffWorkTime) && !"".equals(flexibleWorkTime)) {
							//根据弹性上班时间与班次上班时间的差值推算弹性下班时间
							int betweenToWorkTime = DateUtil.getBetweenMinutes(flexibleWorkTime, kssjStart);
							// Derives the flexible end from whatever flexible start the START
							// point produced. It relies on the START point being processed first,
							// which the time sort guarantees because the start is earlier.
							flexibleOffWorkTime = jssjEnd;
							if (betweenToWorkTime >= 0) {
								//提前上班则相应提前下班
								flexibleOffWorkTime =
										DateUtil.beforeMinutes(flexibleOffWorkTime,
												Math.abs(betweenToWorkTime));
							} else if (betweenToWorkTime < 0) {
								flexibleOffWorkTime = DateUtil.afterMinutes(flexibleOffWorkTime,
										Math.abs(betweenToWorkTime));
							}
						}
						//取新的班次下班打卡点时间
						if (!"".equals(flexibleOffWorkTime)) {
							// The end punch is searched again around the flexible end instead of
							// the scheduled end.
							Map<String, Map<String, Object>> jsdkNearestClcokInTime =
									Utils.getNearestClockInTimeCmd(flexibleOffWorkTime, clockInTimeList);
							String newtimeType = ClockPointEnum.EMPTY.getKey();
							//取到点
							if (jsdkNearestClcokInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
								newtimeType = ClockPointEnum.EQUAL.getKey();
							}
							//向后取
							if (ClockPointEnum.EMPTY.getKey().equals(newtimeType) &&
									jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
								//向后判断打卡记录:须在弹性下班时间后设定的分钟内
								String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate")
										+ " " + jsdkNearestClcokInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
								// The AFTER window is thdkfzs minutes past the flexible end.
								// Unlike stage 1, the next boundary is not checked.
								if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.afterMinutes(flexibleOffWorkTime, thdkfzs))) <= 0) {
									newtimeType = ClockPointEnum.AFTER.getKey();
								}
							}
							//向前取卡点
							if (ClockPointEnum.EMPTY.getKey().equals(newtimeType) &&
									jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
								String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate")
										+ " " + jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
								// A BEFORE candidate must come after the boundary preceding the
								// scheduled end, not the flexible one.
								if (getBeforeClockTime(needClockDateList, jssjEnd).equals("") ||
										DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, jssjEnd))) > 0) {
									newtimeType = ClockPointEnum.BEFORE.getKey();
								}
							}
							// The first part stays the scheduled end, so sorting and neighbour
							// lookups still use it. The fourth part carries the flexible end.
							String newPonit = jssjEnd + "|" + ClockPointEnum.END.getKey() + "|" + newtimeType
									+ "|" + flexibleOffWorkTime;
							//第四部分为弹性上下班时间
							clcokInTimeMap.remove(point);
							// The value may be a different punch record from the one stage 1
							// chose.
							clcokInTimeMap.put(newPonit, jsdkNearestClcokInTime.get(newtimeType));
						}
					}
				}
			}
		}
		//3.处理该工作日存在班次中存在休息时间/就餐时间的情况（管控）
		if (scheduleResult.size() > 0) {
			List<Map<String, Object>> restScheduleList = scheduleResult.stream().filter(e -> ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(e.get("bdlx")) || ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(e.get("bdlx")) || ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
			for (int i = 0; i < restScheduleList.size(); i++) {
				Map<String, Object> restSchedule = restScheduleList.get(i);
				String dtsfdx = Util.null2String(restSchedule.get("dtsfdx"));
				if (CheckBoxEnum.CHECKED.getKey().equals(dtsfdx)) {
				}
			}
		}
		//4.打到同一条时间记录上，进行时间的切割
		//利用clcokInTimeData的个数进行判断
		if (clcokInTimeData.size() > 1) {
			// Compares each adjacent pair after sorting. The list may be replaced at positions i
			// or i+1 inside this loop, and the loop reads the current element each time.
			for (int i = 0; i < clcokInTimeData.size() - 1; i++) {
				Map<String, Map<String, Object>> beforeClcokInTimeData = clcokInTimeData.get(i);
				Map<String, Map<String, Object>> afterClcokInTimeData = clcokInTimeData.get(i + 1);
				Map<String, Object> beforeClcokInTimeMap = null;
				String beforeClcokInTime = "";
				String afterClcokInTime = "";
				Map<String, Object> afterClcokInTimeMap = null;
				for (Map.Entry<String, Map<String, Object>> beforeEntry : beforeClcokInTimeData.entrySet()) {
					beforeClcokInTimeMap = beforeEntry.getValue();
					//key为|分割的字符,格式为yyyy-MM-dd HH:mm:ss|卡点类型(开始|结束)|卡点时间类型(相当前|前|等于后|等于)
					beforeClcokInTime = beforeEntry.getKey();
				}
				for (Map.Entry<String, Map<String, Object>> afterEntry : afterClcokInTimeData.entrySet()) {
					afterClcokInTimeMap = afterEntry.getValue();
					//key为|分割的字符,格式为yyyy-MM-dd HH:mm:ss|卡点类型(开始|结束)|卡点时间类型(相当前|前|等于后|等于)
					afterClcokInTime = afterEntry.getKey();
				}
				//都打到同一个时间点上了
				if (beforeClcokInTimeMap != null && beforeClcokInTimeMap == afterClcokInTimeMap) {
					String beforeTime = beforeClcokInTime.split("\\|")[0];

					//上一条存在已经处理过的时间点 则取该时间判断更合理
					if (beforeClcokInTime.split("\\|").length == 4 && !"0".equals(beforeClcokInTime.split
							("\\|")[3])) {
						beforeTime = beforeClcokInTime.split("\\|")[3];
					}
					String afterTime = afterClcokInTime.split("\\|")[0];
					//下一条存在已经处理过的时间点 则取该时间判断更合理
					if (afterClcokInTime.split("\\|").length == 4 && !"0".equals(afterClcokInTime.split
							("\\|")[3])) {
						afterTime = afterClcokInTime.split("\\|")[3];
					}
					//取两条记录时间的中间时间
					long betweenMinutes = DateUtil.getBetweenMinutes(beforeTime, afterTime);
					// The split point is halfway between the two reference times, with integer
					// halving. For example, 12:00 and 13:00 give 12:30, and a gap of 61 minutes
					// moves the midpoint by 30.
					String middleTime = DateUtil.afterMinutes(beforeTime, betweenMinutes / 2);
					String signdateTime = beforeClcokInTimeMap.get("signdate") + " " + beforeClcokInTimeMap.get("signtime");
					String resetClcokInTime = "";
					Map<String, Map<String, Object>> resetClcokInTimeData = null;
					//小于去下一条记录,大于取前一条记录
					if (DateUtil.getTime(signdateTime).compareTo(DateUtil.getTime(middleTime)) <= 0) {
						resetClcokInTime = afterClcokInTime;
						resetClcokInTimeData = afterClcokInTimeData;
					} else if (DateUtil.getTime(signdateTime).compareTo(DateUtil.getTime(middleTime)) > 0) {
						resetClcokInTime = beforeClcokInTime;
						resetClcokInTimeData = beforeClcokInTimeData;
					}
					// The re-search is centred on the adjusted time when the chosen point has one.
					String restTime = resetClcokInTime.split("\\|")[0];
					//假如存在已经处理过的时间点,取该时间更合理
					if (resetClcokInTime.split("\\|").length == 4 && !"0".equals(resetClcokInTime.split
							("\\|")[3])) {
						restTime = resetClcokInTime.split("\\|")[3];
					}
					//重新取最邻近时间点 不能超过班次时间中的时间范围边缘点
					Map<String, Map<String, Object>> nearestClcokInTime = Utils.getNearestClockInTimeCmd
							(restTime, clockInTimeList);
					String pointType = resetClcokInTime.split("\\|")[1];
					String timeType = resetClcokInTime.split("\\|")[2];
					String time = resetClcokInTime.split("\\|")[0];
					// The rebuilt key keeps the original boundary time and point type. Only the
					// time type changes, and the fourth part is carried over when present.
					String newPonit = time + "|" + pointType;
					//卡点时间类型(相当后|前|等于后|等于)
					String newtimeType = "";
					// The search direction flips: a point that had taken a BEFORE record now looks
					// AFTER, and one that had taken an AFTER record now looks BEFORE.
					if (timeType.equals(ClockPointEnum.BEFORE.getKey())) {
						newtimeType = ClockPointEnum.AFTER.getKey();
					} else if (timeType.equals(ClockPointEnum.AFTER.getKey())) {
						newtimeType = ClockPointEnum.BEFORE.getKey();
					}
					//存在该类型的打卡记录，且打到的时间点不能超出最早和最晚打卡时间边缘
					if (nearestClcokInTime.get(newtimeType) != null) {
						//卡点时间类型(相当前|前|等于后|等于)
						newPonit = newPonit + "|" + newtimeType;
						// Keeps the fourth part unchanged, including "0", so stage 4 treats the
						// rebuilt entry the same way as before.
						if (resetClcokInTime.split("\\|").length == 4) {
							newPonit = newPonit + "|" + resetClcokInTime.split("\\|")[3];
						}
						Map<String, Object> newClockTimeMap = nearestClcokInTime.get(newtimeType);
						String newClockTime = newClockTimeMap.get("signdate") + " " + newClockTimeMap.get
								("signtime");
						//当前卡点在集合中的位置
						int index = clcokInTimeData.indexOf(resetClcokInTimeData);
						//前取是判断上一条需不需要打卡以及判断上一条是否存在 存在则更新,不存在则忽略
						//后取是下一条记录记录当前需不需要逻辑
						if (newtimeType.equals(ClockPointEnum.BEFORE.getKey())) {
							//新的打卡时间不晚于上一个打卡时间点则不可用
							if (!getBeforeClockTime(needClockDateList, time).equals("") &&
									DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(getBeforeClockTime
											(needClockDateList, time)))
											<= 0) {
								// A BEFORE record at or before the previous boundary would belong
								// to that boundary, so it is rejected.
								newClockTimeMap = null;
							}
							//上一条记录不是同样的打卡记录,则可修改
							if (index - 1 >= 0) {
								Map<String, Map<String, Object>> resetBeforeData =
										clcokInTimeData.get(index - 1);
								Map<String, Object> resetBeforeClcokInTimeMap = null;
								for (Map.Entry<String, Map<String, Object>> resetBeforeEntry :
										resetBeforeData.entrySet()) {
									resetBeforeClcokInTimeMap = resetBeforeEntry.getValue();
								}
								//上一条是同样的打卡记录则不可用
								if (newClockTimeMap == resetBeforeClcokInTimeMap) {
									// Rejected when the entry just before in the list already
									// holds this same record object, which would recreate the
									// conflict one step earlier.
									newClockTimeMap = null;
								}
							}
						} else if (newtimeType.equals(ClockPointEnum.AFTER.getKey())) {
							//新的打卡时间不早于下一个打卡时间点则不可用
							if (!getNextClockTime(needClockDateList, time).equals("") && DateUtil.getTime
									(newClockTime).compareTo(DateUtil.getTime(getNextClockTime
											(needClockDateList, time))) >= 0) {
								// An AFTER record at or after the next boundary would belong to
								// that boundary, so it is rejected.
								newClockTimeMap = null;
							}

						}
						//重新选择集合直到能打到卡成功
						if (newClockTimeMap == null) {
							//前后两次卡点时间的卡点集合都设为另外一个
							if (resetClcokInTimeData == beforeClcokInTimeData) {
								// Falls back to re-searching the other point of the pair through
								// resetClcokInTimeData, which replaces that entry itself on
								// success.
								resetClcokInTime = afterClcokInTime;
								resetClcokInTimeData = afterClcokInTimeData;
							} else if (resetClcokInTimeData == afterClcokInTimeData) {
								resetClcokInTime = beforeClcokInTime;
								resetClcokInTimeData = beforeClcokInTimeData;

							}
							//重新选择集合直到能打到卡成功，打到卡成功返回true，反之返回false
							if (!resetClcokInTimeData(resetClcokInTime, resetClcokInTimeData, clockInTimeList,
									needClockDateList, clcokInTimeData)) {
								// When the other point also fails, the first-chosen point is
								// replaced by an entry with the rebuilt key and a null record, so
								// it no longer shares the punch.
								if (resetClcokInTimeData == beforeClcokInTimeData) {
									resetClcokInTimeData = afterClcokInTimeData;
								} else if (resetClcokInTimeData == afterClcokInTimeData) {
									resetClcokInTimeData = beforeClcokInTimeData;
								}
								// remove(Object) and indexOf use map equality, so the entry is
								// found by content. The fresh map inserted at the same index keeps
								// the list order.
								clcokInTimeData.remove(resetClcokInTimeData);
								resetClcokInTimeData = Maps.newHashMap();
								resetClcokInTimeData.put(newPonit, newClockTimeMap);
								clcokInTimeData.add(index, resetClcokInTimeData);
							}
						} else {
							// On success the chosen point is replaced in place by a new
							// single-entry map holding the re-searched record.
							clcokInTimeData.remove(resetClcokInTimeData);
							resetClcokInTimeData = Maps.newHashMap();
							resetClcokInTimeData.put(newPonit, newClockTimeMap);
							clcokInTimeData.add(index, resetClcokInTimeData);
						}
					} else {
						//两次卡点时间的卡点集合都设为另外一个
						if (resetClcokInTimeData == beforeClcokInTimeData) {
							// No record exists in the flipped direction, so the other point of the
							// pair is tried instead.
							resetClcokInTime = afterClcokInTime;
							resetClcokInTimeData = afterClcokInTimeData;
						} else if (resetClcokInTimeData == afterClcokInTimeData) {
							resetClcokInTime = beforeClcokInTime;
							resetClcokInTimeData = beforeClcokInTimeData;

						}
						if (!resetClcokInTimeData(resetClcokInTime, resetClcokInTimeData, clockInTimeList,
								needClockDateList, clcokInTimeData)) {
							if (resetClcokInTimeData == beforeClcokInTimeData) {
								resetClcokInTime = afterClcokInTime;
								resetClcokInTimeData = afterClcokInTimeData;
							} else if (resetClcokInTimeData == afterClcokInTimeData) {
								resetClcokInTime = beforeClcokInTime;
								resetClcokInTimeData = beforeClcokInTimeData;

							}
							//都无法重新取卡时，该卡点置为空
							resetClcokInTimeData.put(resetClcokInTime, null);
						}
					}
				}
			}
		}
		// The returned list is the local variable, re-sorted and possibly with replaced entries,
		// not the list first built in stage 1.
		return clcokInTimeData;
	}

	/**
	 * 获取下一个打卡时间点
	 *
	 * @param time
	 * @return
	 */
	public String getNextClockTime(List<String> needClockDateList, String time) {
		// Returns the entry after the first occurrence of time. For [09:00, 12:00, 13:00, 18:00],
		// 12:00 gives 13:00, while 18:00 or a time not in the list gives an empty string.
		int index = 0;
		for (int i = 0; i < needClockDateList.size(); i++) {
			if (needClockDateList.get(i).equals(time)) {
				index = i + 1;
				break;
			}
		}
		if (index < needClockDateList.size() && index != 0) {
			return needClockDateList.get(index);
		}
		return "";
	}

	/**
	 * 获取上一个打卡时间点
	 *
	 * @param time
	 * @return
	 */
	public String getBeforeClockTime(List<String> needClockDateList, String time) {
		// Returns the entry before the first occurrence of time. For [09:00, 12:00, 13:00, 18:00],
		// 12:00 gives 09:00 and 09:00 gives an empty string.
		int index = 0;
		for (int i = 0; i < needClockDateList.size(); i++) {
			if (needClockDateList.get(i).equals(time)) {
				index = i - 1;
				break;
			}
		}
		if (index >= 0) {
			return needClockDateList.get(index);
		}
		return "";
	}

	/**
	 * 重新选择集合直到能打到卡成功返回true，反之返回false
	 *
	 * @param resetClcokInTime     卡点标识 yyyy-MM-dd HH:mm:ss|卡点类型(开始|结束)|卡点时间类型(相当前|前|等于后|等于）
	 * @param resetClcokInTimeData 该卡点对应的打卡集合
	 * @param clockInTimeList      所有的打卡记录
	 */
	public boolean resetClcokInTimeData(String resetClcokInTime,
										Map<String, Map<String, Object>> resetClcokInTimeData,
										List<Map<String, Object>> clockInTimeList,
										List<String> needClockDateList,
										List<Map<String, Map<String, Object>>> clcokInTimeData) {
		// Re-searches one point in the flipped direction with the same checks as the stage 4 code
		// above it. It returns true after replacing the entry at its list position, and false,
		// with the list untouched, when no usable record exists.
		String restTime = resetClcokInTime.split("\\|")[0];
		//假如存在已经处理过的时间点,取该时间更合理
		if (resetClcokInTime.split("\\|").length == 4 && !"0".equals(resetClcokInTime.split("\\|")[3])) {
			restTime = resetClcokInTime.split("\\|")[3];
		}
		//重新取最邻近时间点 不能超过班次时间中的时间范围边缘点
		Map<String, Map<String, Object>> nearestClcokInTime = Utils.getNearestClockInTimeCmd(restTime,
				clockInTimeList);
		String pointType = resetClcokInTime.split("\\|")[1];
		String timeType = resetClcokInTime.split("\\|")[2];
		String time = resetClcokInTime.split("\\|")[0];
		String newPonit = time + "|" + pointType;
		//卡点时间类型(相当后|前|等于后|等于)
		String newtimeType = "";
		// A BEFORE point now searches AFTER and an AFTER point searches BEFORE. The candidate map
		// is looked up under the flipped key.
		if (timeType.equals(ClockPointEnum.BEFORE.getKey())) {
			newtimeType = ClockPointEnum.AFTER.getKey();
		} else if (timeType.equals(ClockPointEnum.AFTER.getKey())) {
			newtimeType = ClockPointEnum.BEFORE.getKey();
		}
		//存在该类型的打卡记录，且打到的时间点不能超出最早和最晚打卡时间边缘
		if (nearestClcokInTime.get(newtimeType) != null) {
			//卡点时间类型(相当前|前|等于后|等于)
			newPonit = newPonit + "|" + newtimeType;
			// Keeps any fourth key part, so a flexible time survives the replacement.
			if (resetClcokInTime.split("\\|").length == 4) {
				newPonit = newPonit + "|" + resetClcokInTime.split("\\|")[3];
			}
			Map<String, Object> newClockTimeMap = nearestClcokInTime.get(newtimeType);
			String newClockTime = newClockTimeMap.get("signdate") + " " + newClockTimeMap.get("signtime");
			//当前卡点在集合中的位置
			int index = clcokInTimeData.indexOf(resetClcokInTimeData);
			//前取是判断上一条需不需要打卡以及判断上一条是否存在 存在则更新,不存在则忽略
			//后取是下一条记录记录当前需不需要逻辑
			if (newtimeType.equals(ClockPointEnum.BEFORE.getKey())) {
				//新的打卡时间不晚于上一个打卡时间点则不可用
				if (!getBeforeClockTime(needClockDateList, time).equals("") &&
						DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList, time)))
								<= 0) {
					// A BEFORE record at or before the previous boundary is rejected.
					newClockTimeMap = null;
				}
				//上一条记录不是同样的打卡记录,则可修改
				if (index - 1 >= 0) {
					Map<String, Map<String, Object>> resetBeforeData = clcokInTimeData.get(index - 1);
					Map<String, Object> resetBeforeClcokInTimeMap = null;
					for (Map.Entry<String, Map<String, Object>> resetBeforeEntry :
							resetBeforeData.entrySet()) {
						resetBeforeClcokInTimeMap = resetBeforeEntry.getValue();
					}
					//上一条是同样的打卡记录则不可用
					if (newClockTimeMap == resetBeforeClcokInTimeMap) {
						// A BEFORE record that the entry just before in the list already holds is
						// rejected, compared by identity.
						newClockTimeMap = null;
					}
				}
			} else if (newtimeType.equals(ClockPointEnum.AFTER.getKey())) {
				//新的打卡时间不早于下一个打卡时间点则不可用
				if (!getNextClockTime(needClockDateList, time).equals("") &&
						DateUtil.getTime(newClockTime).compareTo(
								DateUtil.getTime(getNextClockTime(needClockDateList, time))) >= 0) {
					// An AFTER record at or after the next boundary is rejected.
					newClockTimeMap = null;
				}

			}
			if (newClockTimeMap == null) {
				return false;
			} else {
				// The new map is inserted at the old index, so the caller's list keeps its order
				// and size.
				clcokInTimeData.remove(resetClcokInTimeData);
				resetClcokInTimeData = Maps.newHashMap();
				resetClcokInTimeData.put(newPonit, newClockTimeMap);
				clcokInTimeData.add(index, resetClcokInTimeData);
				return true;
			}
		} else {
			return false;
		}
	}

}
