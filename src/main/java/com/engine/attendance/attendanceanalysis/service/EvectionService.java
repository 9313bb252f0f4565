package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

/**
 * 出差
 */
public interface EvectionService {

    /**
     * 获取出差结果
     * @param param
     * @return
     */
    Map<String, Object> evectionByTime(Map<String, Object> param);

    /**
     * 获取出差时长
     * @param param
     * @return
     */
    Map<String, Object> evectionByDurationTime(Map<String, Object> param);

    /**
     * 获取出差半天信息
     * @param param
     * @return
     */
    List<Map<String, Object>> evectionByHalfDay(Map<String, Object> param);

    /**
     * 获取出差数据
     * @param param
     * @return
     */
    Map<String, Object> getEvection(Map<String, Object> param);
}
