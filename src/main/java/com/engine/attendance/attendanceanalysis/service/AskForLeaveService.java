package com.engine.attendance.attendanceanalysis.service;

import java.util.Map;

/**
 * 请假
 */
public interface AskForLeaveService {

    /**
     * 按小时请假
     * @param param
     * @return
     */
    Map<String, Object> askForLeaveByTime(Map<String, Object> param);

    /**
     * 按时长请假
     * @param param
     * @return
     */
    Map<String, Object> askForLeaveByDurationTime(Map<String, Object> param);


    /**
     * 按半天请假
     * @param param
     * @return
     */
    boolean askForLeaveByHalfDay(Map<String, Object> param);


    /**
     * 获取请假数据
     * @param param
     * @return
     */
    Map<String, Object> getAskForLeave(Map<String, Object> param);
}
