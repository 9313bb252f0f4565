/*
 * Returns under "data" the calendar rows (rq, rqlx) for year nd, taken from one calendar chosen in
 * two steps. When a glpb id is given, it reads that schedule's qyrl. When glpb is blank or gives
 * no qyrl, it falls back to the calendar whose mrrl flag is checked. Both steps use DbTools, so a
 * lookup that finds no row yields an empty map and never null.
 */
package com.engine.common.cmd;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;

import java.util.Map;

import weaver.general.Util;

/**
 * 某年度(nd)的日历日期及其日期类型(rq, rqlx)：取规律排班(glpb)适用的日历(qyrl)，没有时取默认日历
 */
public class GetDateCmd extends AbstractCommonCommand<Map<String, Object>> {

    public GetDateCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String nd = Util.null2String(params.get("nd"));
        String glpb = Util.null2String(params.get("glpb"));
        String qyrl = "".equals(glpb) ? "" : Util.null2String(DbTools.getSqlToMap("select qyrl from uf_jcl_kq_glpb where id=?", glpb).get("qyrl"));
        if ("".equals(qyrl)) {
            // If several calendars are flagged as default, only the first row returned is used, in
            // whatever order the database gives.
            qyrl = Util.null2String(DbTools.getSqlToMap("select id from uf_jcl_kq_rlmc where mrrl=?", CheckBoxEnum.CHECKED.getKey()).get("id"));
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("data", DbTools.getSqlToList("select rq,rqlx from uf_jcl_kq_rlxx where rlmc=? and nd=?", qyrl, nd));
        return resultMap;
    }
}
