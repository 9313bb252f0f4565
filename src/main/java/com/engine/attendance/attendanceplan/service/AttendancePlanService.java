/*
 * Declares two per-person attendance-plan lookups, each taking a request parameter map and
 * returning a result map.
 */
package com.engine.attendance.attendanceplan.service;

import java.util.Map;

/**
* 考勤计划
*/
public interface AttendancePlanService {
	
	public Map<String,Object> getAttendanceItemsByPerson(Map<String, Object> params);
	public Map<String,Object> getWorkHoursItemByPerson(Map<String, Object> params);
}
