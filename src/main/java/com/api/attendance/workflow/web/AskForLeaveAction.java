package com.api.attendance.workflow.web;

import javax.ws.rs.Path;

/**
 * 请假接口注册
 */
@Path("/attendance/workflow/askforleave")
public class AskForLeaveAction extends com.engine.attendance.workflow.web.AskForLeaveAction {
}
