/*
 * Serves a plain-text GET endpoint that turns the request parameters into a map and adds the form
 * mode id registered under "uf_jcl_kq_jqed". It hands that map to the vacation service's
 * generateVocation and wraps the returned map with ApiReturnTools.success. Any exception is logged
 * and answered with an ApiReturnTools.error reply.
 */
package com.engine.attendance.vacation.web;

import com.engine.attendance.vacation.service.VocationService;
import com.engine.attendance.vacation.service.impl.VocationServiceImpl;
import com.engine.common.util.ApiReturnTools;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;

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

/**
 * 请假假期
 *
 */
public class VocationAction {
    private static final Logger log = LoggerFactory.getLogger(VocationAction.class);

    /**
     * The service is resolved through ServiceUtil once per action instance and reused by every
     * call.
     */
    private VocationService vocationService = ServiceUtil.getService(VocationServiceImpl.class);

    @GET
    @Path("/generateVocation")
    @Produces(MediaType.TEXT_PLAIN)
    public String generateVocation(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
            // If the key is not registered, modeId is null and is still put into the parameters.
            String modeId = formmodeIdMap.get("uf_jcl_kq_jqed");
            paramMap.put("modeId",modeId);
            Map<String,Object> dataMap = vocationService.generateVocation(paramMap);
            return ApiReturnTools.success(dataMap);
        } catch (Exception e) {
            log.error("sync fund status fail,catch error: [{}]", e);
            return ApiReturnTools.error("200", "查询失败");
        }
    }

}
