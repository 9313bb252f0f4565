package com.api.attendance.workflow.web;

import javax.ws.rs.Path;

/**
 * 企业日历接口注册
 */
@Path("/attendance/workflow/enterprisecalendar")
public class EnterpriseCalendarApi extends com.engine.attendance.workflow.web.EnterpriseCalendarApi {
}
