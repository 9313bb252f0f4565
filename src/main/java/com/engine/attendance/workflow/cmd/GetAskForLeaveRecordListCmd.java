/*
 * Looks up the detail rows of leave records for one person and one record type whose start date
 * falls in a given range, and returns them in a map under "result". The four inputs come from the
 * params map and are passed as bind values to a single join of the detail table onto its main
 * table.
 */
package com.engine.attendance.workflow.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.User;

public class GetAskForLeaveRecordListCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetAskForLeaveRecordListCmd.class);

    /**
     * Stores the request params and user in the inherited fields that execute reads.
     */
    public GetAskForLeaveRecordListCmd(Map<String, Object> params, User user) {
        this.user = user;
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> retmap = new HashMap<>();

        // Util.null2String turns each absent parameter into a string, so all four bind values
        // below are non-null.
        String targetUserId = Util.null2String(this.params.get("targetUserId"));
        String businessTripsType = Util.null2String(this.params.get("businessTripsType"));
        String startDate = Util.null2String(this.params.get("startDate"));
        String endDate = Util.null2String(this.params.get("endDate"));

        log.info("targetUserId : {}, businessTripsType : {}, startDate : {}, endDate : {}", targetUserId, businessTripsType, startDate, endDate);

        // Detail rows with cxqj equal to 1 are excluded, and null cxqj counts as kept. Only ksrq
        // is checked against the range, inclusive at both ends. Because b.qjry and b.jqlx are
        // tested in WHERE, detail rows without a matching main row drop out despite the left join.
        String detailSql = "select a.id,a.cxqj,a.ksrq,a.kssj,a.jsrq,a.jssj,a.qjsc,a.qtj,a.btj,a.cxsm from uf_jcl_kq_qjjl_dt1 a left join uf_jcl_kq_qjjl b on a.mainid=b.id where (a.cxqj is null or a.cxqj<>1) and b.qjry =? and a.ksrq >= ? and a.ksrq <= ? and b.jqlx=?";

        List<Map<String, Object>> detailList = DbTools.getSqlToList(detailSql, targetUserId, startDate, endDate, businessTripsType);

        // An empty query result is reported as a null "result" rather than an empty list, so
        // callers must check for null.
        if (detailList.size() > 0) {
            retmap.put("result", detailList);
        } else {
            retmap.put("result", null);
        }
        log.info("detailList : [{}]", detailList);
        return retmap;
    }

}
