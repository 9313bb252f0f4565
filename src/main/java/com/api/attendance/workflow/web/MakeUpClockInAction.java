package com.api.attendance.workflow.web;

import javax.ws.rs.Path;

/**
 * 补卡申请接口注册
 */
@Path("/attendance/workflow/makeupclockin")
public class MakeUpClockInAction extends com.engine.attendance.workflow.web.MakeUpClockInAction {
}
