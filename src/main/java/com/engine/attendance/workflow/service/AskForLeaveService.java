package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * 请假
 */
public interface AskForLeaveService {

    /**
     * 请假将使用的假期类型（优先使用的假别余额足够时用优先假别）
     */
    Map<String, Object> getUsedHolidayItem(Map<String, Object> params);

    /**
     * 人员未撤销的请假记录
     */
    Map<String, Object> getAskForLeaveRecordList(Map<String, Object> params);
}
