package com.api.attendance.attendanceplan.web;

import javax.ws.rs.Path;

/**
 * 考勤计划接口注册
 */
@Path("/attendance/attendanceplan")
public class AttendancePlanAction extends com.engine.attendance.attendanceplan.web.AttendancePlanAction {
}
