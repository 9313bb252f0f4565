package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * 企业日历
 */
public interface EnterpriseCalendarService {

    /**
     * 按日历设置初始化某年每天的日历信息
     */
    Map<String, Object> initCalendar(Map<String, Object> params);
}
