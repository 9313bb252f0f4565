package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

/**
 * 忘打卡
 */
public interface ForgetClockInService {

    /**
     * 无排班，全天忘打卡规则
     * @param param
     * @return
     */
    List<Map<String, Object>> forgetClockInAllDays(Map<String, Object> param);

    /**
     * 忘打卡
     * @param param
     * @return
     */
    List<Map<String, Object>> forgetClockIn(Map<String, Object> param);
}
