/*
 * Re-analyses attendance for each employee with status 0 to 3 over a five-day window, from four
 * days before the end day through the end day, and then adds allowance records for the last two
 * days. The end day is today unless executeDate is set. Clock-ins from hrmschedulesign and from
 * make-up clock records are merged, sorted by time and grouped by user. For each user, the plan
 * service supplies the attendance items and work-hour items for the window, and the analysis
 * wrapper receives these with that user's clock-ins. Allowances are added once, after all users
 * are done.
 */
package com.engine.attendance.attendanceanalysis.job;

import com.engine.attendance.attendanceanalysis.wrapper.AttendanceAnalysisWrapper;
import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.attendance.workflow.service.AllowanceService;
import com.engine.attendance.workflow.service.impl.AllowanceServiceImpl;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.schedule.BaseCronJob;

/**
 * 考勤分析计划任务
 */
public class AttendanceAnalysisJob extends BaseCronJob {

    private static final Logger log = LoggerFactory.getLogger(AttendanceAnalysisJob.class);

    private AttendancePlanService basicsetService = ServiceUtil.getService(AttendancePlanServiceImpl.class);

    private AttendanceAnalysisWrapper attendanceAnalysisService = ServiceUtil.getService(AttendanceAnalysisWrapper.class);

    private AllowanceService allowanceService = ServiceUtil.getService(AllowanceServiceImpl.class);

    /**
     * When this holds a non-empty date string, it replaces the current date as the window end, and
     * the window start is taken as four days before it.
     */
    private String executeDate;

    @Override
    public void execute() {
        log.info("********AttendanceAnalysisJob  start********");
        String queryUserSql = "select id from hrmresource where  (status = 0 or status = 1 or status = 2 or status = 3)  and status != 10";
        List<Map<String, Object>> userList = DbTools.getSqlToList(queryUserSql);

        // Both bounds are inclusive in the queries below, so day D minus 4 through day D gives
        // five days.
        String beforeFourDayDate = DateUtil.getCurrentDateMinusDay(4);
        String nowDate = DateUtil.getCurrentDate();
        if (executeDate != null && !"".equals(executeDate)) {
            nowDate = executeDate;
            beforeFourDayDate = DateUtil.beforeDay(executeDate, 4L);
        }
        String sql = "select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and signdate >= ? and signdate <= ? order by signdate,signtime";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, beforeFourDayDate, nowDate);
        // The make-up columns are aliased to userid, signdate and signtime so both lists share one
        // row shape for the sort and the grouping below.
        sql = "select id,bdkry userid,dkrq signdate,dksj signtime from uf_jcl_kq_bdkjl where dkrq >= ? and dkrq <= ? order by dkrq,dksj";
        List<Map<String, Object>> makeUpList = DbTools.getSqlToList(sql, beforeFourDayDate, nowDate);
        if (makeUpList.size() > 0) {
            dataList.addAll(makeUpList);
        }
        // The two lists are sorted separately, so the merged list must be sorted again. Each row's
        // date and time are joined, parsed and turned into epoch milliseconds at UTC+8.
        dataList = dataList.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("signdate") + " " + e.get("signtime")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
        // groupingBy keeps the time order inside each user's list.
        Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));
        for (Map<String, Object> userMap : userList) {
            String userId = Util.null2String(userMap.get("id"));
            // A new map is made for each user, so no clock-in state carries over from one user to
            // the next.
            Map<String, Map<String, Object>> clockInTimeMap = Maps.newHashMap();
            Map<String, Object> paramMap = Maps.newHashMap();
            paramMap.put("startDate", beforeFourDayDate);
            paramMap.put("endDate", nowDate);
            paramMap.put("resourceId", userId);
            Map<String, Object> dataMap = basicsetService.getAttendanceItemsByPerson(paramMap);
            List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");
            Map<String, Object> workHourdataMap = basicsetService.getWorkHoursItemByPerson(paramMap);
            List<Map<String, Object>> workHourItems = (List<Map<String, Object>>) workHourdataMap.get("data");
            // A user with no clock-ins in the window gets null here instead of a list.
            attendanceAnalysisService.attendanceAnalysis(userId, collect.get(userMap.get("id")), attendanceItems, workHourItems, clockInTimeMap);
        }
        //添加津贴记录
        Map<String, Object> param = Maps.newHashMap();
        // The allowance window runs from the day before the end day through the end day.
        param.put("startDate", DateUtil.beforeDay(nowDate, 1L));
        param.put("endDate", nowDate);
        allowanceService.addAllowanceRecords(param);

        log.info("********AttendanceAnalysisJob  end********");
    }

}
