package com.engine.attendance.attendanceanalysis.service;

import java.util.Map;

/**
 * 综合工时
 */
public interface ComprehensiveWorkingHourService {

    /**
     * 综合工时计算
     * @param param
     * @return
     */
    Map<String, Object> executeByWorkHour(Map<String, Object> param);

}
