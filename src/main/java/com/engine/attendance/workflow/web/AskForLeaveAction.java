/*
 * Serves leave-request queries over GET. Both endpoints read the request parameters into a map,
 * obtain an AskForLeaveService for the calling user, and pass the matching service method to a
 * ResponseResult built for that user, which produces the response string. Any exception is logged
 * and turned into an error response through ApiReturnTools. The holiday-item endpoint first
 * decodes two JSON-encoded parameters, so that the service receives structured data instead of
 * strings.
 */
package com.engine.attendance.workflow.web;

import com.engine.attendance.workflow.service.AskForLeaveService;
import com.engine.attendance.workflow.service.impl.AskForLeaveServiceImpl;
import com.engine.common.util.ApiReturnTools;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ResponseResult;
import com.engine.common.util.ServiceUtil;
import com.google.gson.Gson;

import java.util.List;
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

import weaver.general.Util;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 * 请假申请功能相关API
 */
public class AskForLeaveAction {
    private static final Logger log = LoggerFactory.getLogger(AskForLeaveAction.class);
    /**
     * The service is looked up again on every call with that request's User instead of being held
     * in a field.
     */
    private AskForLeaveService getAskForLeaveService(User user) {
        return ServiceUtil.getService(AskForLeaveServiceImpl.class, user);
    }


    @GET
    @Path("/getUesdHolidayItem")
    @Produces(MediaType.TEXT_PLAIN)
    public String getUsedHolidayItem(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> param = ParamUtil.request2Map(request);
            User user = HrmUserVarify.getUser(request, response);
            // mainTableData and detailTableData each arrive as JSON text in a single request
            // parameter. They are read as strings here and parsed below.
            String mainTableDataStr = Util.null2String(param.get("mainTableData"));
            String detailTableDataStr = Util.null2String(param.get("detailTableData"));
            Gson gson = new Gson();
            // When Gson parses into raw Map and List types it yields untyped structures, and every
            // JSON number becomes a Double: a value sent as 3 reads back as 3.0. Malformed JSON
            // throws an exception and falls into the catch block.
            Map<String,Object> mainTableData = gson.fromJson(mainTableDataStr,Map.class);
            List<Map<String,String>> detailTableData = gson.fromJson(detailTableDataStr,List.class);
            // The parsed objects overwrite the original string entries under the same keys, so the
            // service sees a Map and a List rather than JSON text.
            param.put("mainTableData",mainTableData);
            param.put("detailTableData",detailTableData);
            return new ResponseResult<>(user).run(getAskForLeaveService(user)::getUsedHolidayItem, param);
        } catch (Exception e) {
            log.error("sync fund status fail,catch error: [{}]", e);
            return ApiReturnTools.error("200","查询失败");
        }
    }

    @GET
    @Path("/getAskForLeaveRecordList")
    @Produces(MediaType.APPLICATION_JSON)
    public String getAskForLeaveRecordList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            User user = HrmUserVarify.getUser(request, response);
            Map<String, Object> param = ParamUtil.request2Map(request);
            return new ResponseResult<>(user).run(getAskForLeaveService(user)::getAskForLeaveRecordList, param);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "getBusinessTripsApplyList error");
        }
    }
}
