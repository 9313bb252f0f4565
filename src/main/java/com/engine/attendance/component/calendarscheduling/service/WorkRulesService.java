/*
 * Declares three operations: paging shift records, building a month scheduling grid, and saving
 * one calendar-day shift.
 */
package com.engine.attendance.component.calendarscheduling.service;

import java.util.Map;

public interface WorkRulesService {

    Map<String, Object> getWorkRulesList(String resourceIds);

    Map<String, Object> getDepartSchedule(Map<String, Object> params);

    Map<String, Object> saveCalendarWork(Map<String, Object> params);
}
