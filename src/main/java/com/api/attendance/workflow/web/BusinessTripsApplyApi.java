package com.api.attendance.workflow.web;

import javax.ws.rs.Path;

/**
 * 出差申请接口注册
 */
@Path("/attendance/workflow/businesstrips")
public class BusinessTripsApplyApi extends com.engine.attendance.workflow.web.BusinessTripsApplyApi {
}
