/*
 * Serves two workflow checks: a POST submit check and a GET list of eliminations. Both are
 * delegated to one ProcessSubmitCheckService held by the instance. Each method converts the
 * request parameters to a map, passes it to the service, and wraps the returned map with
 * ApiReturnTools.success; exceptions are logged and turned into a "500" error response. No user is
 * resolved from the request in this class.
 */
package com.engine.attendance.workflow.web;

import com.engine.attendance.workflow.service.ProcessSubmitCheckService;
import com.engine.attendance.workflow.service.impl.ProcessSubmitCheckServiceImpl;
import com.engine.common.util.ApiReturnTools;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessSubmitCheckApi {
    private static final Logger log = LoggerFactory.getLogger(ProcessSubmitCheckApi.class);
    /**
     * This service is obtained once, at construction, and is given no User, so both endpoints
     * share one service object.
     */
    private ProcessSubmitCheckService processSubmitCheckService = ServiceUtil.getService(ProcessSubmitCheckServiceImpl.class);

    @POST
    @Path("/processSubmitCheck")
    @Produces(MediaType.TEXT_PLAIN)
    public String processSubmitCheck(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            // The service's map is returned as is inside the success wrapper, so its keys reach
            // the client directly.
            Map<String, Object> dataMap = processSubmitCheckService.processSubmitCheck(paramMap);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "processSubmitCheck error");
        }
    }

    @GET
    @Path("/getEliminationsEvctionList")
    @Produces(MediaType.APPLICATION_JSON)
    public String getEliminationsEvctionList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            // An exception from the list lookup yields the same "500" code as the submit check
            // does.
            Map<String, Object> dataMap = processSubmitCheckService.getEliminationsEvctionList(paramMap);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "getBusinessTripsApplyList error");
        }
    }
}
