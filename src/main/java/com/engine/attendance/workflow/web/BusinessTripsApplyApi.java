/*
 * Returns the list of business-trip applications over GET. The request parameters become a map
 * that is passed to the BusinessTripsApplyService fetched for the current user. Its result is
 * wrapped by ApiReturnTools.success, and any exception is logged and replaced by an error response
 * with code "500".
 */
package com.engine.attendance.workflow.web;

import com.engine.attendance.workflow.service.BusinessTripsApplyService;
import com.engine.attendance.workflow.service.impl.BusinessTripsApplyServiceImpl;
import com.engine.common.util.ApiReturnTools;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class BusinessTripsApplyApi{
    private static final Logger log = LoggerFactory.getLogger(BusinessTripsApplyApi.class);
    private BusinessTripsApplyService getBusinessTripsApplyService(User user) {
        return ServiceUtil.getService(BusinessTripsApplyServiceImpl.class, user);
    }

    @GET
    @Path("/getBusinessTripsApplyList")
    @Produces(MediaType.APPLICATION_JSON)
    public String getBusinessTripsApplyList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            User user = HrmUserVarify.getUser(request, response);
            Map<String, Object> param = ParamUtil.request2Map(request);
            // The service result goes straight to ApiReturnTools.success, unlike the leave
            // endpoints, which go through ResponseResult.
            return ApiReturnTools.success(getBusinessTripsApplyService(user).getBusinessTripsApplyList(param));
        } catch (Exception e) {
            // Because Exception is caught as a whole, a failure in the user lookup, the parameter
            // parsing or the service all produce the same "500" reply.
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "getBusinessTripsApplyList error");
        }
    }
}
