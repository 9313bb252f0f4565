/*
 * Returns one page of rows from a caller-named scheduling table, each row joined with the lastname
 * of the hrmresource row matched by its pbdxry column. Optional filters are built once as a SQL
 * fragment with bound parameters: the bcrq date range, the dxlx object type, and the object id
 * column chosen by pblx. That fragment then goes into one of three paging queries, picked by
 * database type. The page is stored under "data", and a table name that is not a plain identifier
 * yields an empty map.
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

import weaver.conn.RecordSet;
import weaver.general.Util;

public class GetDatatableCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetDatatableCmd.class);
    @Override
    public BizLogContext getLogContext() {
        return null;
    }


    /**
     * The inherited params field that execute reads; the keys used are tableName, startDate,
     * endDate, pblx, pbdx, current and pageSize.
     */
    public GetDatatableCmd(Map<String, Object> params) {
        this.params = params;
    }
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String tableName = Util.null2String(params.get("tableName"));
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));

        String pblx = Util.null2String(params.get("pblx"));
        String pbdx = Util.null2String(params.get("pbdx"));
        // current and pageSize must be numeric: a missing or non-numeric value makes
        // Integer.valueOf throw NumberFormatException before any query runs.
        int current = Integer.valueOf(Util.null2String(params.get("current")));
        int pageSize = Integer.valueOf(Util.null2String(params.get("pageSize")));
        RecordSet rs = new RecordSet();
        Map<String,Object> resultMap = Maps.newHashMap();
        // 表名直接拼入SQL，只接受标识符
        if (!tableName.matches("\\w+")) {
            return resultMap;
        }
        String sql = "select id from "+ tableName+" where 1=1 ";
        List<Object> param = Lists.newArrayList();
        String conditions = "";
        // The date filter applies only when both bounds are given, and both bounds are inclusive.
        if(!"".equals(startDate) && !"".equals(endDate)){
            conditions+=" and bcrq >= ? and bcrq<= ?";
            param.add(startDate);
            param.add(endDate);
        }
        if(!"".equals(pblx)){
            conditions+=" and dxlx = ?";
            param.add(pblx);
        }
        // 对象类型为0-3时才按排班对象过滤
        if(!"".equals(pbdx) && pblx.matches("[0-3]")){
            if("0".equals(pblx)){
                conditions+=" and pbdxry = ?";
            }else if("1".equals(pblx)){
                conditions+=" and pbdxryfz = ?";
            }else if("2".equals(pblx)){
                conditions+=" and pbdxbm = ?";
            }else if("3".equals(pblx)){
                conditions+=" and pbdxfb = ?";
            }
            param.add(pbdx);
        }
        // current is 1-based: current 3 with pageSize 10 gives startindex 20 and endindex 30, so
        // the page covers rows 21 to 30.
        int startindex = (current - 1) * pageSize;
        int endindex = current * pageSize;
        String dbType = rs.getDBType();
        // These types take the ROWNUM path: the inner query keeps rows up to endindex, the outer
        // query drops those with rn up to startindex, and each placeholder is used once.
        if ("oracle".equals(dbType) || "dm".equals(dbType) || "jc".equals(dbType) || "st".equals(dbType)) {
           sql = "select a.id as keyid,b.lastname,a.*,ROWNUM rn from "+tableName+" a left join hrmresource b on a.pbdxry=b.id " +
                    " where ROWNUM<="+endindex;
           sql =sql+conditions;
            String queryDatatablesql  =  "select * from ("+sql+") where rn >"+startindex;
            log.info("queryDatatablesql : {}",queryDatatablesql);
            log.info("param : {}",param);
            List<Map<String, Object>> dataTable = DbTools.getSqlToList(queryDatatablesql,param.toArray());
            resultMap.put("data",dataTable);
        } else if ("sqlserver".equals(dbType)) {
            sql =  "select row_number() over(order by id asc) rownum ,id from "+tableName + " where 1=1 ";
            sql =sql+conditions;
            // This subquery picks one id whose row number is above startindex; the outer query
            // then reads pageSize rows from that id upward, so its filters must match the
            // subquery's.
            sql = "select top 1 a.id from ( "+sql +" ) a where a.rownum>"+ startindex;
            String queryDatatablesql = "select top "+pageSize+" a.id as keyid,b.lastname,a.* from "+tableName+" a " +
                    "left join hrmresource b on a.pbdxry=b.id " +
                    "where a.id>=("+sql+") "+conditions+" order by a.id";
            log.info("queryDatatablesql : {}",queryDatatablesql);
            // 子查询与外层查询各需一套参数
            param.addAll(param);
            log.info("param : {}",param);
            List<Map<String, Object>> dataTable = DbTools.getSqlToList(queryDatatablesql,param.toArray());
            resultMap.put("data",dataTable);
        }else{
            // Every other type uses LIMIT: the subquery skips startindex rows to find the page's
            // first id (limit 20,1 gives the 21st), and the outer query reads pageSize rows from
            // it.
            sql = sql + conditions + " order by id limit "+startindex+",1";
            String queryDatatablesql = "select a.id as keyid,b.lastname,a.* from "+tableName+" a left join hrmresource b on a.pbdxry=b.id " +
                    "where a.id>=("+ sql+") "+conditions+" order by a.id limit " + pageSize;
            log.info("queryDatatablesql : {}",queryDatatablesql);
            param.addAll(param);
            log.info("param : {}",param);
            List<Map<String, Object>> dataTable = DbTools.getSqlToList(queryDatatablesql,param.toArray());
            resultMap.put("data",dataTable);
        }
        return resultMap;
    }

}
