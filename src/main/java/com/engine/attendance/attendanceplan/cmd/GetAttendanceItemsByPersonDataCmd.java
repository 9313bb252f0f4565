/*
 * Works out which attendance items apply to one person in a date range. It reads the scope rows
 * stored for the attendance-plan form and groups them by scope type. It then matches the person's
 * id, department chain, subcompany and person-group membership against each row, collecting the
 * plan ids (dataid) that match. The result combines every item flagged as general (tyxm=1) with
 * the items linked to those plans, returned as "data" with its size as "total".
 */
package com.engine.attendance.attendanceplan.cmd;

import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;

public class GetAttendanceItemsByPersonDataCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetAttendanceItemsByPersonDataCmd.class);

    /**
     * Keeps the request map; execute later reads resourceId, startDate and endDate from it, each
     * becoming an empty string when absent.
     */
    public GetAttendanceItemsByPersonDataCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {


        //获取参数表单数据
        String resourceId = Util.null2String(params.get("resourceId"));
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));
        // Looks up the form-mode id keyed by the plan table name, so only scope rows configured
        // for attendance plans are read below.
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_kqfa");
        Map<String, Object> resultMap = Maps.newHashMap();

        String sql = "select dxlx,dataid,dx from uf_jcl_syzz where modeid=?";
        List<Map<String, Object>> organizationList = DbTools.getSqlToList(sql, modeId);
        sql = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
        // A single row for the person; if no row is found, the departmentid and subcompanyid1
        // lookups below depend on what DbTools returns for a missing row.
        Map<String, Object> departmentMap = DbTools.getSqlToMap(sql, resourceId);//当前人员的部门信息，用于判定部门是否包涵在使用组织范围中

        //按组织范围类型分组
        Set<String> dataIds = Sets.newHashSet();
        // groupingBy creates a key only for types that have rows, so a type with no configured
        // rows comes back as null, which is why each branch below checks for null first.
        Map<String, List<Map<String, Object>>> organizationListGroupBydxlx
                = organizationList.stream().collect(Collectors.groupingBy(item -> item.get("dxlx").toString()));
        //0-人员，1-人员组，2-部门 3-人力资源共享服务中心 4-分部
        List<Map<String, Object>> personOrganizationList = organizationListGroupBydxlx.get("0");
        List<Map<String, Object>> personGroupOrganizationList = organizationListGroupBydxlx.get("1");
        List<Map<String, Object>> departmentOrganizationList = organizationListGroupBydxlx.get("2");
        List<Map<String, Object>> subCompanyOrganizationList = organizationListGroupBydxlx.get("3");

        //定义一个人员的时候，判定对应人员是否包含在配置的范围中
        if (personOrganizationList != null) {
            for (Map<String, Object> personOrganization : personOrganizationList) {
                String dx = Util.null2String(personOrganization.get("dx"));
                // Only the text before the first hyphen is compared, e.g. dx "25-abc" yields "25";
                // a dx without a hyphen is compared whole.
                String ids = dx.split("-")[0];
                if (ids.equals(resourceId)) {
                    dataIds.add(Util.null2String(personOrganization.get("dataid")));
                }
            }
        }
        //定义一个部分范围时，判定对应人员是否包含在配置的范围中
        try {
            if (departmentOrganizationList != null) {
                String deptid = Util.null2String(departmentMap.get("departmentid"));
                String pdeptids = "";
                new DepartmentComInfo();
                pdeptids = DepartmentComInfo.getAllParentDepartId(Util.null2String(departmentMap.get("departmentid")), pdeptids);
                // The person's own department id goes first, followed by whatever the parent
                // lookup returned; if it returns ",5,1" for department "12", the list becomes
                // "12,5,1", so a scope on a parent department also matches.
                pdeptids = deptid + pdeptids;
                log.info("pdeptids : [{}]", pdeptids);
                for (Map<String, Object> departmentOrganization : departmentOrganizationList) {
                    String dx = Util.null2String(departmentOrganization.get("dx"));
                    String ids = dx.split("-")[0];
                    // Every department in the chain is tried against the configured id, and the
                    // Set keeps a plan that matches several times only once.
                    for (String pdeptid : pdeptids.split(",")) {
                        if (pdeptid.equals(ids)) {
                            dataIds.add(Util.null2String(departmentOrganization.get("dataid")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("catch error :{}", e);
        }
        //定义一个人力资源共享服份中心，判定对应人员是否包含在配置的范围中
        if (subCompanyOrganizationList != null) {
            // Type "3" rows are matched against the person's subcompanyid1 column.
            String subCompanyId = Util.null2String(departmentMap.get("subcompanyid1"));
            for (Map<String, Object> subCompanyOrganization : subCompanyOrganizationList) {
                String dx = Util.null2String(subCompanyOrganization.get("dx"));
                String ids = dx.split("-")[0];
                if (ids.equals(subCompanyId)) {
                    dataIds.add(Util.null2String(subCompanyOrganization.get("dataid")));
                }
            }
        }
        //定义一个人员组，判定对应人员是否包含在配置的范围中
        if (personGroupOrganizationList != null) {
            //先查出所有的人员组数据
            Set<String> personGroupIds = personGroupOrganizationList.stream().map(item ->
                    Util.null2String(item.get("dx")).split("-")[0]).collect(Collectors.toSet());
            // personGroupIds cannot be empty here, because the group list exists only when it has
            // at least one row.
            sql = "select mainid,empid,filters,bdate,edate from uf_ryqz_dt1  where  mainid in ("
                    + String.join(",", personGroupIds) + ")";
            log.info("query personGroupData : {}", sql);
            List<Map<String, Object>> personGroupData = DbTools.getSqlToList(sql);
            // The group detail rows, the person and the date range are passed in, and the returned
            // group ids are checked against each row's dx prefix.
            Set<String> personnelGroupIds = PersongroupCommonUtil.getPersonnelGroupingByPerson(personGroupData, resourceId,
                    startDate, endDate);
            log.info("personnelGroupIds : {}", personnelGroupIds);
            for (Map<String, Object> personGroupOrganization : personGroupOrganizationList) {
                String personnelGroupId = Util.null2String(personGroupOrganization.get("dx")).split("-")[0];
                if (personnelGroupIds.contains(personnelGroupId)) {
                    dataIds.add(Util.null2String(personGroupOrganization.get("dataid")));
                }
            }
        }
        // General items are always included, even when no plan matches.
        sql = "select id keyid,id `key`,mc kqxm,a.* from uf_jcl_kq_kqxm a where tyxm=1";
        List<Map<String, Object>> attendanceItems = DbTools.getSqlToList(sql);
        log.info("dataIds : {}", dataIds);
        sql = "select b.id keyid,b.id `key`,b.mc kqxm,c.mc famc,b.* " +
                " from uf_jcl_kq_kqfa_dt1 a left join uf_jcl_kq_kqxm b " +
                "  on a.kqxm=b.id " +
                " left join uf_jcl_kq_kqfa c on a.mainid=c.id where mainid in ("
                + String.join(",", dataIds) + ")";
        // The plan query runs only when at least one plan matched; an empty set would give "in
        // ()".
        if (dataIds.size() > 0) {
            log.info("query attendanceItems sql : {}", sql);
            // Plan items are appended without removing duplicates, so an item that is both general
            // and part of a matched plan appears twice and is counted twice in total.
            attendanceItems.addAll(DbTools.getSqlToList(sql));
        }
        resultMap.put("data", attendanceItems);
        resultMap.put("total", attendanceItems.size());
        return resultMap;
    }
}
