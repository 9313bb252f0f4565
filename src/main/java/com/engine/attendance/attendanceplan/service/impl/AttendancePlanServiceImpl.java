/*
 * Implements both lookups by wrapping the parameter map in a command object and running it through
 * the command executor inherited from Service, returning the map that the command yields.
 */
package com.engine.attendance.attendanceplan.service.impl;

import com.engine.attendance.attendanceplan.cmd.GetAttendanceItemsByPersonDataCmd;
import com.engine.attendance.attendanceplan.cmd.GetWorkHoursItemByPersonCmd;
import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.core.impl.Service;

import java.util.Map;

public class AttendancePlanServiceImpl extends Service implements AttendancePlanService{

	@Override
	public Map<String, Object> getAttendanceItemsByPerson(Map<String, Object> params) {
		// No checks are made here; the command receives the params map directly.
		return commandExecutor.execute(new GetAttendanceItemsByPersonDataCmd(params));
	}

	@Override
	public Map<String, Object> getWorkHoursItemByPerson(Map<String, Object> params) {
		return commandExecutor.execute(new GetWorkHoursItemByPersonCmd(params));
	}
	
}
