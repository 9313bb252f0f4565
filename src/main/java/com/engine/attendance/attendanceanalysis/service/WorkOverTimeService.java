package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

/**
 * 加班
 */
public interface WorkOverTimeService {

    /**
     * 生成加班结果
     */
    List<Map<String, Object>> recordWorkOverTime(Map<String, Object> params);
}
