/*
 * Counts the rows of a caller-named scheduling table that pass the same optional filters as the
 * paged data query: an inclusive bcrq date range when both dates are given, the dxlx object type,
 * and the object id column picked by pblx 0 to 3. The result is the row returned by
 * DbTools.getSqlToMap, with the count under the alias total. A table name that is not a plain
 * identifier returns an empty map.
 */
package com.engine.attendance.component.persongroup.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class GetDatatableCountCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(GetDatatableCountCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public GetDatatableCountCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String tableName = Util.null2String(this.params.get("tableName"));
        String startDate = Util.null2String(this.params.get("startDate"));
        String endDate = Util.null2String(this.params.get("endDate"));
        String pblx = Util.null2String(this.params.get("pblx"));
        String pbdx = Util.null2String(this.params.get("pbdx"));
        // 表名直接拼入SQL，只接受标识符
        if (!tableName.matches("\\w+")) {
            return Maps.newHashMap();
        }
        String sql = "select count(0) total from " + tableName + " where 1=1";
        // This local list shadows the inherited params field; from here on, params means the bound
        // SQL arguments, in placeholder order.
        List<Object> params = Lists.newArrayList();
        String conditions = "";
        if (!"".equals(startDate) && !"".equals(endDate)) {
            conditions += " and bcrq >= ? and bcrq<= ?";
            params.add(startDate);
            params.add(endDate);
        }
        if (!"".equals(pblx)) {
            conditions += " and dxlx = ?";
            params.add(pblx);
        }
        // 对象类型为0-3时才按排班对象过滤
        if (!"".equals(pbdx) && pblx.matches("[0-3]")) {
            if ("0".equals(pblx)) {
                conditions += " and pbdxry = ?";
            } else if ("1".equals(pblx)) {
                conditions += " and pbdxryfz = ?";
            } else if ("2".equals(pblx)) {
                conditions += " and pbdxbm = ?";
            } else if ("3".equals(pblx)) {
                conditions += " and pbdxfb = ?";
            }
            params.add(pbdx);
        }
        sql = sql + conditions;
        log.info("GetDatatableCountCmd sql :{}",sql);
        log.info("params : [{}]",params);
        return DbTools.getSqlToMap(sql,params.toArray());
    }
}
