package com.api.attendance.component.calendarscheduling.web;

import javax.ws.rs.Path;

/**
 * 部门日历排班接口注册
 */
@Path("/attendance/calendarscheduling/workrules")
public class WorkRulesController extends com.engine.attendance.component.calendarscheduling.web.WorkRulesController {
}
