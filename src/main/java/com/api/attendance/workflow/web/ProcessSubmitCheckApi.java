package com.api.attendance.workflow.web;

import javax.ws.rs.Path;

/**
 * 申请流程提交校验接口注册
 */
@Path("/attendance/workflow/processsubmitcheck")
public class ProcessSubmitCheckApi extends com.engine.attendance.workflow.web.ProcessSubmitCheckApi {
}
