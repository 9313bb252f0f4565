/*
 * Exposes three HTTP endpoints for work-rule calendars: listing by resource ids, querying
 * department schedules, and saving a department calendar. Each handler resolves the calling user
 * from the request and response, gets a WorkRulesServiceImpl bound to that user, and passes the
 * chosen service method and its argument to ResponseResult.run. The string that run produces is
 * returned as the declared JSON body.
 */
package com.engine.attendance.component.calendarscheduling.web;

import com.engine.attendance.component.calendarscheduling.service.WorkRulesService;
import com.engine.attendance.component.calendarscheduling.service.impl.WorkRulesServiceImpl;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ResponseResult;
import com.engine.common.util.ServiceUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 * 工作规则
 */
public class WorkRulesController {

    /**
     * Every handler calls this only after resolving the user, so the service works in that user's
     * context.
     */
    private WorkRulesService getWorkRulesService(User user) {
        return ServiceUtil.getService(WorkRulesServiceImpl.class, user);
    }

    /**
     * 获取日历列表，根据id集合展示
     */
    @GET
    @Path("/list")
    @Produces(MediaType.APPLICATION_JSON)
    public String getWorkRulesList(@Context HttpServletRequest request, @Context HttpServletResponse response,@QueryParam("resourceIds") String resourceIds) {
        User user = HrmUserVarify.getUser (request, response);
        // resourceIds reaches the service unchanged as one string; it is neither split nor checked
        // here.
        return new ResponseResult<>(user).run(getWorkRulesService(user)::getWorkRulesList,resourceIds);
    }

    /**
     * 查询部门日历
     */
    @GET
    @Path("/queryDepartSchedule")
    @Produces(MediaType.APPLICATION_JSON)
    public String getDepartSchedule(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        User user = HrmUserVarify.getUser (request, response);
        // All request parameters go into one map, and the service reads its own filters from it.
        Map<String, Object> paramMap = ParamUtil.request2Map(request) ;
        return new ResponseResult<>(user).run(getWorkRulesService(user)::getDepartSchedule,paramMap);
    }

    /**
     * 部门日历-保存
     */
    @POST
    @Path("/saveCalendarWork")
    @Produces(MediaType.APPLICATION_JSON)
    public String saveCalendarWork(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        User user = HrmUserVarify.getUser (request, response);
        // Saving takes its input the same way as the query, as a parameter map built from the POST
        // request.
        Map<String, Object> paramMap = ParamUtil.request2Map(request) ;
        return new ResponseResult<>(user).run(getWorkRulesService(user)::saveCalendarWork,paramMap);
    }
}
