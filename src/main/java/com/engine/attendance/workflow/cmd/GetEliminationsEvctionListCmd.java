/*
 * Collects all detail rows belonging to one person's leave records in two queries. The first query
 * finds main record ids for targetUserId, with optional type, start and end filters. The second
 * query fetches every detail row whose mainid is among those ids. Unlike the single-join lookup,
 * it returns cxqj as a column instead of filtering on it. "result" is null when no user is given,
 * no main record matches, or no detail rows exist.
 */
package com.engine.attendance.workflow.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class GetEliminationsEvctionListCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetEliminationsEvctionListCmd.class);

    /**
     * Only params are kept; this command never sets a user.
     */
    public GetEliminationsEvctionListCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> retmap = new HashMap<>();
        String targetUserId = Util.null2String(this.params.get("targetUserId"));
        String businessTripsType = Util.null2String(this.params.get("businessTripsType"));
        String startDate = Util.null2String(this.params.get("startDate"));
        String endDate = Util.null2String(this.params.get("endDate"));

        log.info("targetUserId : {}, businessTripsType : {}, startDate : {}, endDate : {}", targetUserId, businessTripsType, startDate, endDate);
        // Each non-empty optional filter appends its clause and pushes its value in the same
        // order, keeping placeholders and sqlParams aligned. For example, a type and an end date
        // with no start date give "qjry=? and jqlx = ? and jsrq <= ?" with values [user, type,
        // end].
        String sql = "select * from uf_jcl_kq_qjjl where qjry=?";
        List<Object> sqlParams = new ArrayList<>();
        sqlParams.add(targetUserId);
        if (!businessTripsType.equals("")) {
            sql = sql + " and jqlx = ?";
            sqlParams.add(businessTripsType);
        }
        if (!startDate.equals("")) {
            // The start bound tests the record's ksrq and the end bound tests its jsrq, so a
            // record must lie wholly inside a range given at both ends.
            sql = sql + " and ksrq >= ?";
            sqlParams.add(startDate);
        }
        if (!endDate.equals("")) {
            sql = sql + " and jsrq <= ?";
            sqlParams.add(endDate);
        }
        log.info(sql);
        List<String> mainIdList = new ArrayList<>();
        // Without a target user no query runs, mainIdList stays empty, and the result below is
        // null.
        if (!targetUserId.equals("")) {
            List<Map<String, Object>> datas = DbTools.getSqlToList(sql, sqlParams.toArray());
            if (datas.size() > 0) {
                datas.forEach(f -> {
                    mainIdList.add(f.get("id").toString());
                });
            }
        }
        log.info("maidList : [{}]", mainIdList);
        if (mainIdList.size() > 0) {
            // The collected ids are joined into the IN list text; for example, ids 5 and 9 give
            // "mainid in (5,9)".
            String detailSql = "select a.id,a.ksrq,a.kssj,a.jsrq,a.jssj,a.qjsc,a.qtj,a.btj,a.cxqj from uf_jcl_kq_qjjl_dt1 a where mainid in (" + String.join(",", mainIdList) + ")";
            List<Map<String, Object>> detailList = DbTools.getSqlToList(detailSql);
            // As in the main-record branch, an empty detail list is returned as a null "result".
            if (detailList.size() > 0) {
                retmap.put("result", detailList);
            } else {
                retmap.put("result", null);
            }
            log.info("detailList : [{}]", detailList);
        } else {
            retmap.put("result", null);
        }
        return retmap;
    }
}
