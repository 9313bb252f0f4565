/*
 * Collects the schedule rows that apply to one scheduling object by also checking the groups and
 * organisational units it belongs to. For a person (pblx "0"), it queries rows tied to the person,
 * to person groups containing the person, to the person's department chain and to the subcompany.
 * It groups each result by pbtj and, for each SchedulingApproachEnum key, keeps the first
 * non-empty group in that order. A department (pblx "2") falls back to its subcompany the same
 * way, while pblx "1" and "3" are queried directly. Rows go under "dataTableList";
 * getDataListPerson is a whole-list fallback variant for a person.
 */
package com.engine.attendance.component.persongroup.cmd;

import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.attendance.enums.SchedulingApproachEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;

public class GetDatatableRecurrenceCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(GetDatatableRecurrenceCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public GetDatatableRecurrenceCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext)  {
        String tableName = Util.null2String(this.params.get("tableName"));
        String startDate = Util.null2String(this.params.get("startDate"));
        String endDate = Util.null2String(this.params.get("endDate"));
        String pblx = Util.null2String(this.params.get("pblx"));
        String pbdx = Util.null2String(this.params.get("pbdx"));
        // Each row is listed with its own id as keyid and the lastname of the person in pbdxry;
        // every branch appends conditions and one object filter to this query.
        String sql = "select a.id as keyid,b.lastname,a.* from "+tableName+" a left join hrmresource b on a.pbdxry=b.id where 1=1 ";
        String conditions = "";
        // dateParam holds only the date bounds: queries with one object placeholder copy it and
        // add their id, while the IN-list queries bind it alone.
        List<Object> dateParam = Lists.newArrayList();
        if (!"".equals(startDate) && !"".equals(endDate)) {
            conditions += " and bcrq >= ? and bcrq<= ?";
            dateParam.add(startDate);
            dateParam.add(endDate);
        }
        Map<String,Object> resultMap = Maps.newHashMap();
        List<Map<String, Object>> dataTableList = Lists.newArrayList();
        // 表名直接拼入SQL，只接受标识符
        if (!tableName.matches("\\w+")) {
            resultMap.put("dataTableList",dataTableList);
            return resultMap;
        }

        try {
            // With no pbdx, or a pblx other than 0 to 3, nothing is queried and dataTableList
            // stays empty.
            if (!"".equals(pbdx)) {
                if ("0".equals(pblx)) {
                    String querySqlbyPbdx = sql+conditions+" and pbdxry = ? order by bcrq";
                    List<Object> param = Lists.newArrayList();
                    param.addAll(dateParam);
                    param.add(pbdx);
                    log.info("\u9012\u5f52\u67e5\u8be2\u4eba\u5458-\u4eba\u5458\u8282\u70b9\uff0csql:{},param:{}",querySqlbyPbdx,param);
                    List<Map<String, Object>> dataList = DbTools.getSqlToList(querySqlbyPbdx,param.toArray());
                    // Grouping needs a non-null pbtj on each row; a null one raises
                    // NullPointerException, which the catch below rethrows.
                    Map<String, List<Map<String, Object>>> personCollect = dataList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));
                    List<Map<String, Object>> personGroupList = Lists.newArrayList();
                    //查询人员是否属于某一个人员分组中，如果是同时满足了人员分组的条件的，按照人员分组里面的规则进行排班
                    String currentTime = DateUtil.getCurrentDate();
                    //现在的人员分组人员是否包含当前人员的id，有的话判断日期，取日期内的过滤条件去查询
                    String queryryfz = "select a.mainid,a.empid,a.filters,a.bdate,a.edate from uf_ryqz_dt1 a," +
                            "(select pbdxryfz from uf_pbjg where dxlx=1 group by pbdxryfz) b where a.mainid =b.pbdxryfz and a.bdate <= '"+currentTime+"'";
                    //查询排班结果中保存的全部人员分组下的人员信息
                    List<Map<String, Object>> personGroupData = DbTools.getSqlToList(queryryfz);
                    // Only group detail rows whose bdate is on or before today are considered; the
                    // returned ids are spliced into the IN list below as written, not bound.
                    Set<String> personnelGroupIds = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData,pbdx,null,null);
                    querySqlbyPbdx = sql+conditions+" and pbdxryfz in (";
                    log.info("\u9012\u5f52\u67e5\u8be2\u4eba\u5458-\u4eba\u5458\u5206\u7ec4\u8282\u70b9\uff0csql:{},personnelGroupIds:{}",querySqlbyPbdx,personnelGroupIds);
                    // If the person is in no group, the query is skipped and personGroupList stays
                    // empty, so the group level never matches.
                    if(personnelGroupIds.size()>0){
                        querySqlbyPbdx = querySqlbyPbdx + String.join(",",personnelGroupIds) +") order by bcrq";
                        log.info("\u9012\u5f52\u67e5\u8be2\u4eba\u5458-\u4eba\u5458\u5206\u7ec4\u8282\u70b9\uff0csql:{}",querySqlbyPbdx);
                        personGroupList = DbTools.getSqlToList(querySqlbyPbdx,dateParam.toArray());
                    }
                    Map<String, List<Map<String, Object>>> personGroupCollect = personGroupList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));
                    List<Map<String, Object>> departmentList = Lists.newArrayList();

                    String queryDepartmentidAndSubcompanyid = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
                    // This row supplies both the department for the chain query and the subcompany
                    // for the last level.
                    Map<String, Object> dataMap = DbTools.getSqlToMap(queryDepartmentidAndSubcompanyid,pbdx);
                    String pdeptids = "";
                    DepartmentComInfo departmentComInfo = new DepartmentComInfo();
                    // The result is placed after the person's own department id, and the combined
                    // string goes into the IN list unbound, so together they must read as a
                    // comma-separated id list.
                    pdeptids = departmentComInfo.getAllParentDepartId(Util.null2String(dataMap.get("departmentid")),pdeptids);
                    pdeptids = Util.null2String(dataMap.get("departmentid"))+pdeptids;
                    log.info("pdeptids : [{}]",pdeptids);
                    querySqlbyPbdx = sql+conditions+" and pbdxbm in (";
                    log.info("\u9012\u5f52\u67e5\u8be2\u4eba\u5458-\u90e8\u95e8\u8282\u70b9\uff0csql:{},pdeptids:{}",querySqlbyPbdx,pdeptids);
                    querySqlbyPbdx = querySqlbyPbdx + pdeptids +") order by bcrq";
                    departmentList = DbTools.getSqlToList(querySqlbyPbdx,dateParam.toArray());
                    Map<String, List<Map<String, Object>>> departmentCollect = departmentList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));
                    List<Map<String, Object>> subCompanyList = Lists.newArrayList();
                    querySqlbyPbdx = sql+conditions+" and pbdxfb = ? order by bcrq";
                    log.info("\u9012\u5f52\u67e5\u8be2\u4eba\u5458-\u5206\u90e8\u8282\u70b9\uff0csql:{},pdeptids:{}",querySqlbyPbdx,dataMap.get("subcompanyid1"));
                    // param still holds the person id from the first query, so it is cleared and
                    // refilled with the date bounds and the subcompany id.
                    param.clear();
                    param.addAll(dateParam);
                    param.add(dataMap.get("subcompanyid1"));
                    subCompanyList = DbTools.getSqlToList(querySqlbyPbdx,param.toArray());
                    Map<String, List<Map<String, Object>>> subCompanyCollect  = subCompanyList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));
                    // Precedence per scheduling approach is person, then person group, then
                    // department chain, then subcompany. Example: if the person has rows only for
                    // key A and the department has rows for A and B, the result holds the person's
                    // A rows and the department's B rows. Rows whose pbtj matches no enum key are
                    // dropped.
                    for (SchedulingApproachEnum schedulingApproachEnum : SchedulingApproachEnum.values()) {
                        List<Map<String,Object>> resultList =  personCollect.get(schedulingApproachEnum.getKey());
                        if(resultList==null || resultList.size()==0){
                            resultList = personGroupCollect.get(schedulingApproachEnum.getKey());
                            if(resultList==null || resultList.size()==0){
                                resultList = departmentCollect.get(schedulingApproachEnum.getKey());
                                if(resultList==null || resultList.size()==0){
                                    resultList = subCompanyCollect.get(schedulingApproachEnum.getKey());
                                }
                            }
                        }
                        if(resultList!=null && resultList.size()!=0){
                            dataTableList.addAll(resultList);
                        }
                    }
                } else if ("1".equals(pblx)) {
                    List<Object> param = Lists.newArrayList();
                    param.addAll(dateParam);
                    // A person group has no fallback level: its matching rows are returned as
                    // found, ordered by bcrq.
                    conditions = conditions + " and pbdxryfz = ? order by bcrq";
                    sql = sql + conditions;
                    param.add(pbdx);
                    dataTableList = DbTools.getSqlToList(sql,param.toArray());
                } else if ("2".equals(pblx)) {
                    List<Object> param = Lists.newArrayList();
                    param.addAll(dateParam);
                    String querySqlbyPbdx = sql+conditions+" and pbdxbm = ? order by bcrq";
                    param.add(pbdx);
                    List<Map<String, Object>> departmentList = DbTools.getSqlToList(querySqlbyPbdx,param.toArray());
                    Map<String, List<Map<String, Object>>> departmentCollect = departmentList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));
                    String querySubCompanySql = "select subcompanyid1 from hrmdepartment where id=?";
                    // The department's own subcompany is the only fallback; parent departments are
                    // not searched in this branch.
                    Map<String, Object> departmentMap = DbTools.getSqlToMap(querySubCompanySql,pbdx);
                    querySqlbyPbdx = sql+conditions+" and pbdxfb = ? order by bcrq";
                    log.info("\u9012\u5f52\u67e5\u8be2\u90e8\u95e8-\u5206\u90e8\u8282\u70b9\uff0csql:{},pdeptids:{}",querySqlbyPbdx,departmentMap.get("subcompanyid1"));
                    param.clear();
                    param.addAll(dateParam);
                    param.add(departmentMap.get("subcompanyid1"));
                    List<Map<String, Object>> subcompanyList = DbTools.getSqlToList(querySqlbyPbdx,param.toArray());
                    Map<String, List<Map<String, Object>>> subcompanyCollect = subcompanyList.stream().collect(Collectors.groupingBy(e -> e.get("pbtj").toString()));
                    // For each key, department rows win, and subcompany rows fill only the keys
                    // the department lacks.
                    for (SchedulingApproachEnum schedulingApproachEnum : SchedulingApproachEnum.values()) {
                        List<Map<String,Object>> resultList =  departmentCollect.get(schedulingApproachEnum.getKey());
                        if(resultList==null || resultList.size()==0){
                            resultList = subcompanyCollect.get(schedulingApproachEnum.getKey());
                        }
                        if(resultList!=null && resultList.size()!=0){
                            dataTableList.addAll(resultList);
                        }
                    }
                } else if ("3".equals(pblx)) {
                    List<Object> param = Lists.newArrayList();
                    param.addAll(dateParam);
                    conditions = conditions + " and pbdxfb = ? order by bcrq";
                    sql = sql + conditions;
                    param.add(pbdx);
                    dataTableList = DbTools.getSqlToList(sql,param.toArray());
                }
            }
        }catch (Exception e){
            log.error("catch error : {}",e);
            // 查询出错时不能把不全的排班当作结果返回
            throw new RuntimeException(e);
        }
        // For pblx "1" and "3", this list was replaced by the query result; in the other branches,
        // rows were appended to it.
        resultMap.put("dataTableList",dataTableList);
        log.info("dataTableList total size : {}",dataTableList.size());
        return resultMap;
    }

    /**
     * Unlike execute, falls back over whole result lists rather than per pbtj key, and skips rows
     * tied to the person directly: person groups first, then the department chain if none, then
     * the subcompany if still none. sql must end in a clause that conditions can extend with " and
     * ...", and dateParam must match the placeholders in conditions. Query errors propagate to the
     * caller.
     */
    public List<Map<String,Object>> getDataListPerson(String sql,String conditions,List<Object> dateParam,String pbdx) throws Exception {
        List<Map<String, Object>> dataList = Lists.newArrayList();
        String currentTime = DateUtil.getCurrentDate();
        //现在的人员分组人员是否包含当前人员的id，有的话判断日期，取日期内的过滤条件去查询
        String queryryfz = "select a.mainid,a.empid,a.filters,a.bdate,a.edate from uf_ryqz_dt1 a," +
                "(select pbdxryfz from uf_pbjg where dxlx=1 group by pbdxryfz) b where a.mainid =b.pbdxryfz and a.bdate <= '"+currentTime+"'";
        //查询排班结果中保存的全部人员分组下的人员信息
        List<Map<String, Object>> personGroupData = DbTools.getSqlToList(queryryfz);
        Set<String> personnelGroupIds = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData,pbdx,null,null);
        String querySqlbyPbdx = sql+conditions+" and pbdxryfz in (";
        log.info("\u9012\u5f52\u67e5\u8be2\u4eba\u5458-\u4eba\u5458\u5206\u7ec4\u8282\u70b9\uff0csql:{},personnelGroupIds:{}",querySqlbyPbdx,personnelGroupIds);
        if(personnelGroupIds.size()>0){
            querySqlbyPbdx = querySqlbyPbdx + String.join(",",personnelGroupIds) +") order by bcrq";
            log.info("\u9012\u5f52\u67e5\u8be2\u4eba\u5458-\u4eba\u5458\u5206\u7ec4\u8282\u70b9\uff0csql:{}",querySqlbyPbdx);
            dataList = DbTools.getSqlToList(querySqlbyPbdx,dateParam.toArray());
        }
        // The department level runs only when the group level returned nothing, including when the
        // person is in no group.
        if(dataList.size()==0){
            String queryDepartmentidAndSubcompanyid = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
            Map<String, Object> dataMap = DbTools.getSqlToMap(queryDepartmentidAndSubcompanyid,pbdx);
            String pdeptids = "";
            DepartmentComInfo departmentComInfo = new DepartmentComInfo();
            pdeptids = departmentComInfo.getAllParentDepartId(Util.null2String(dataMap.get("departmentid")),pdeptids);
            pdeptids = Util.null2String(dataMap.get("departmentid"))+pdeptids;
            log.info("pdeptids : [{}]",pdeptids);
            querySqlbyPbdx = sql+conditions+" and pbdxbm in (";
            log.info("\u9012\u5f52\u67e5\u8be2\u4eba\u5458-\u90e8\u95e8\u8282\u70b9\uff0csql:{},pdeptids:{}",querySqlbyPbdx,pdeptids);
            querySqlbyPbdx = querySqlbyPbdx + pdeptids +") order by bcrq";
            dataList = DbTools.getSqlToList(querySqlbyPbdx,dateParam.toArray());
            // The subcompany is the last resort; an empty result here is returned as is.
            if(dataList.size()==0){
                querySqlbyPbdx = sql+conditions+" and pbdxfb = ? order by bcrq";
                log.info("\u9012\u5f52\u67e5\u8be2\u4eba\u5458-\u5206\u90e8\u8282\u70b9\uff0csql:{},pdeptids:{}",querySqlbyPbdx,dataMap.get("subcompanyid1"));
                List<Object> param = Lists.newArrayList();
                param.clear();
                param.addAll(dateParam);
                param.add(dataMap.get("subcompanyid1"));
                dataList = DbTools.getSqlToList(querySqlbyPbdx,param.toArray());
            }
        }
        return dataList;
    }

}
