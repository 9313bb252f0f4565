/*
 * Lists an employee's business trip detail rows of one trip type whose start date falls in a date
 * range, taking employee, type and range from the request parameters and returning them under
 * "result".
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.workflow.service.BusinessTripsApplyService;
import com.engine.common.util.DbTools;
import com.engine.core.impl.Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
* Description: 出差申请
**/
public class BusinessTripsApplyServiceImpl extends Service implements BusinessTripsApplyService {
    private static final Logger log = LoggerFactory.getLogger(BusinessTripsApplyServiceImpl.class);
    @Override
    public Map<String, Object> getBusinessTripsApplyList(Map<String, Object> params) {
        Map<String, Object> retmap = new HashMap<String, Object>();
        String targetUserId = Util.null2String(params.get("targetUserId"));
        String businessTripsType = Util.null2String(params.get("businessTripsType"));
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));
        log.info("targetUserId : {}, businessTripsType : {}, startDate : {}, endDate : {}", targetUserId, businessTripsType, startDate, endDate);

        // Rows with cxcc equal to 1 are excluded, while rows with a null cxcc are kept. The trip
        // type is read from the joined main record, and both date bounds are inclusive on ksrq.
        String detailSql = "select a.id,a.cxcc,a.ksrq,a.kssj,a.jsrq,a.jssj,a.ccsc,a.qtcc,a.btcc,a.cxsm from uf_jcl_kq_ccjl_dt1 a left join uf_jcl_kq_ccjl b on a.mainid=b.id where (a.cxcc is null or a.cxcc<>1) and a.ccr =? and a.ksrq >= ? and a.ksrq <= ? and b.cclx=?";
        List<Map<String, Object>> detailList = DbTools.getSqlToList(detailSql, targetUserId, startDate, endDate, businessTripsType);
        // An empty query result is returned as a null "result" rather than an empty list.
        if (detailList.size() > 0) {
            retmap.put("result", detailList);
        } else {
            retmap.put("result", null);
        }
        log.info("detailList : [{}]", detailList);
        return retmap;
    }
}
