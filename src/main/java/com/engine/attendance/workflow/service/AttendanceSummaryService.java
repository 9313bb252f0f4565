package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * 考勤汇总
 */
public interface AttendanceSummaryService {

    /**
     * 按考勤汇总主表(mainIds)的分部及考勤期间，后台生成汇总明细
     */
    Map<String, Object> addAttendanceSummary(Map<String, Object> params);

    /**
     * 考勤汇总报表：列与数据
     */
    Map<String, Object> getCqSummaryReport(Map<String, Object> params);

    /**
     * 考勤汇总报表的查询条件
     */
    Map<String, Object> getCqSummarySearchCondition(Map<String, Object> params);
}
