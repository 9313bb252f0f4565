package com.api.attendance.workflow.web;

import javax.ws.rs.Path;

/**
 * 津贴接口注册
 */
@Path("/attendance/workflow/allowance")
public class AllowanceApi extends com.engine.attendance.workflow.web.AllowanceApi {
}
