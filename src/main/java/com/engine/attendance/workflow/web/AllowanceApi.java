/*
 * Exposes a POST endpoint that adds allowance records: the request parameters are flattened into a
 * map and handed to the AllowanceService obtained for the calling user. The map that service
 * returns is serialized with fastjson and sent back as a JSON string.
 */
package com.engine.attendance.workflow.web;

import com.alibaba.fastjson.JSONObject;
import com.engine.attendance.workflow.service.AllowanceService;
import com.engine.attendance.workflow.service.impl.AllowanceServiceImpl;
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

public class AllowanceApi {
    
    /**
     * A new lookup is made on each call with that request's User, rather than keeping the service
     * in a field.
     */
    private AllowanceService getAllowanceService(User user) {
        return ServiceUtil.getService(AllowanceServiceImpl.class, user);
    }
    
    @POST
    @Path("/addAllowanceRecords")
    @Produces(MediaType.TEXT_PLAIN)
	public String addAllowanceRecords(@Context HttpServletRequest request, @Context HttpServletResponse response){
        Map<String, Object> apidatas = new HashMap<String, Object>();
        User user = HrmUserVarify.getUser(request, response);
        // The empty map created above is replaced by the service's return value. Nothing is caught
        // here, so a failure in the service propagates to the JAX-RS runtime.
        apidatas = getAllowanceService(user).addAllowanceRecords(ParamUtil.request2Map(request));
		return JSONObject.toJSONString(apidatas);
	}

}
