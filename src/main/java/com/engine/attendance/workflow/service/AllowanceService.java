package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * 津贴
 */
public interface AllowanceService {

    /**
     * 按考勤结果汇总计算日期范围内(startDate~endDate)员工(empIds，为空时为全部)的津贴，记录到津贴记录
     */
    Map<String, Object> addAllowanceRecords(Map<String, Object> params);
}
