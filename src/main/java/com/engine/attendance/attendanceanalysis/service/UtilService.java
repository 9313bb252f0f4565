package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

/**
 * 考勤分析公共服务
 */
public interface UtilService {

    /**
     * 人员的排班信息：按日期的班段(schedulingResultsMap)、按日期的排班结果(schedulingMapBydate)
     */
    Map<String, Object> getSchedulingInFormation(Map<String, Object> params);

    /**
     * 分析日期可用的打卡数据
     */
    List<Map<String, Object>> getClockInTime(Map<String, Object> params);

    /**
     * 记录考勤结果
     */
    void recordItem(Map<String, Object> params);

    /**
     * 需要记录的签到签退时间 j1..j8/c1..c8
     */
    Map<String, Object> getNeedRecordClockInTime(List<Map<String, Map<String, Object>>> clcokInTimeData);

    /**
     * 各打卡点的打卡数据
     */
    List<Map<String, Map<String, Object>>> getClockInPointCmd(Map<String, Object> params);

    /**
     * 出勤时长(小时)
     */
    double computeAttendanceDuration(Map<String, Object> params);
}
