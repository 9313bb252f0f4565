/*
 * Exposes two POST endpoints. Each turns the servlet request's parameters into a map, passes it to
 * the matching attendance-plan service method, and returns the resulting map wrapped as a success
 * payload in plain text. Both endpoints share one service instance, which is stored in a field
 * when the action is created.
 */
package com.engine.attendance.attendanceplan.web;

import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.common.util.ApiReturnTools;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
* 考勤计划action
*/
public class AttendancePlanAction {

	
	/**
	 * Resolved through ServiceUtil when the action object is built; despite its name, this field
	 * backs both attendance-plan endpoints.
	 */
	private AttendancePlanService basicsetService = ServiceUtil.getService(AttendancePlanServiceImpl.class);
	
	@POST
	@Path("/getAttendanceItemsByPerson")
	@Produces(MediaType.TEXT_PLAIN)
	public String getAttendanceItemsByPerson(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> paramMap = ParamUtil.request2Map(request);
		Map<String,Object> dataMap = basicsetService.getAttendanceItemsByPerson(paramMap);
		// Only a normal return from the service reaches the success wrapper; exceptions thrown by
		// the service are not caught in this method.
		return ApiReturnTools.success(dataMap);
	}

	@POST
	@Path("/getWorkHoursItemByPerson")
	@Produces(MediaType.TEXT_PLAIN)
	public String getWorkHoursItemByPerson(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> paramMap = ParamUtil.request2Map(request);
		Map<String,Object> dataMap = basicsetService.getWorkHoursItemByPerson(paramMap);
		return ApiReturnTools.success(dataMap);
	}

}
