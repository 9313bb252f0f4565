/*
 * Offers a single POST endpoint that initializes the enterprise calendar. The request parameters,
 * as a map, go to the EnterpriseCalendarService obtained for the current user, and the map it
 * returns is wrapped by ApiReturnTools.success.
 */
package com.engine.attendance.workflow.web;

import com.engine.attendance.workflow.service.EnterpriseCalendarService;
import com.engine.attendance.workflow.service.impl.EnterpriseCalendarServiceImpl;
import com.engine.common.util.ApiReturnTools;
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

public class EnterpriseCalendarApi {

    private EnterpriseCalendarService getEnterpriseCalendarService(User user) {
        return ServiceUtil.getService(EnterpriseCalendarServiceImpl.class, user);
    }

    @POST
    @Path("/initCalendar")
    @Produces(MediaType.TEXT_PLAIN)
	public String initCalendar(@Context HttpServletRequest request, @Context HttpServletResponse response){
        Map<String, Object> apidatas = new HashMap<String, Object>();
        User user = HrmUserVarify.getUser(request, response);
        // Nothing is caught here: a failing initialization propagates to the JAX-RS runtime
        // instead of producing an ApiReturnTools error.
        apidatas = getEnterpriseCalendarService(user).initCalendar(ParamUtil.request2Map(request));
		// Whenever the service returns normally, its map is wrapped as a success, whatever the map
		// contains.
		return ApiReturnTools.success(apidatas);
	}

}
