package com.api.attendance.workflow.web;

import javax.ws.rs.Path;

/**
 * 考勤汇总接口注册
 */
@Path("/attendance/workflow/attendancesummary")
public class AttendanceSummaryApi extends com.engine.attendance.workflow.web.AttendanceSummaryApi {
}
