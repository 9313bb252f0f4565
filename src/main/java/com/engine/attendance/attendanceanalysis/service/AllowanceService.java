package com.engine.attendance.attendanceanalysis.service;

import java.util.Map;

/**
 * 津贴
 */
public interface AllowanceService {

    /**
     * 处理津贴
     * @param param
     * @return
     */
    Map<String, Object> allowanceHandle(Map<String, Object> param);


    /**
     * 用津贴延时抵消迟到异常
     * @param param
     * @return
     */
    Map<String, Object> removeAbnormal(Map<String, Object> param);

}
