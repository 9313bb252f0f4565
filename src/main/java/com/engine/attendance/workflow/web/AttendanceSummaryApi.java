/*
 * Provides three POST endpoints for the attendance summary: fetching its search conditions,
 * producing the summary report, and adding a summary. Each endpoint converts the request
 * parameters to a map, calls the matching AttendanceSummaryService method obtained for the current
 * user, and serializes the returned map with fastjson. None of them catches exceptions, so service
 * failures propagate to the JAX-RS runtime.
 */
package com.engine.attendance.workflow.web;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.engine.attendance.workflow.service.AttendanceSummaryService;
import com.engine.attendance.workflow.service.impl.AttendanceSummaryServiceImpl;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class AttendanceSummaryApi {

    private AttendanceSummaryService getAttendanceSummaryService(User user) {
        return ServiceUtil.getService(AttendanceSummaryServiceImpl.class, user);
    }

    @POST
    @Path("/getCqSummarySearchCondition")
    @Produces(MediaType.TEXT_PLAIN)
	public String getCqSummarySearchCondition(@Context HttpServletRequest request, @Context HttpServletResponse response){
        Map<String, Object> apidatas = new HashMap<String, Object>();
        User user = HrmUserVarify.getUser(request, response);
        apidatas = getAttendanceSummaryService(user).getCqSummarySearchCondition(ParamUtil.request2Map(request));
		// With DisableCircularReferenceDetect, fastjson writes an object out in full each time it
		// appears rather than as a "$ref" pointer, so the client sees plain repeated values.
		return JSONObject.toJSONString(apidatas, SerializerFeature.DisableCircularReferenceDetect);
	}

    @POST
    @Path("/getCqSummaryReport")
    @Produces(MediaType.TEXT_PLAIN)
	public String getCqSummaryReport(@Context HttpServletRequest request, @Context HttpServletResponse response){
        Map<String, Object> apidatas = new HashMap<String, Object>();
        User user = HrmUserVarify.getUser(request, response);
        apidatas = getAttendanceSummaryService(user).getCqSummaryReport(ParamUtil.request2Map(request));
		// This uses default fastjson settings, so an object reached twice in the result is written
		// as a "$ref" reference rather than repeated.
		return JSONObject.toJSONString(apidatas);
	}

    @POST
    @Path("/addAttendanceSummary")
    @Produces(MediaType.APPLICATION_JSON)
	public String addAttendanceSummary(@Context HttpServletRequest request, @Context HttpServletResponse response){
        Map<String, Object> apidatas = new HashMap<String, Object>();
        User user = HrmUserVarify.getUser(request, response);
        apidatas = getAttendanceSummaryService(user).addAttendanceSummary(ParamUtil.request2Map(request));
		return JSONObject.toJSONString(apidatas);
	}

}
