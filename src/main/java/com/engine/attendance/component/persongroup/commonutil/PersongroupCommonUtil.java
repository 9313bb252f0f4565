package com.engine.attendance.component.persongroup.commonutil;

import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 人员分组公共方法
 */
public class PersongroupCommonUtil {

    private static final Logger log = LoggerFactory.getLogger(PersongroupCommonUtil.class);

    /**
     * 人员所在的人员分组
     * @param personGroupData 人员分组明细(mainid,empid,filters,bdate,edate)
     * @param resourceId 人员id
     * @param startDate 开始日期，为空时不按日期过滤
     * @param endDate 结束日期，为空时不按日期过滤
     * @return 人员分组id
     */
    public static Set<String> getPersonnelGroupingByPerson(List<Map<String, Object>> personGroupData, String resourceId, String startDate, String endDate) {
        Set<String> personnelGroupIds = Sets.newHashSet();
        for (Map<String, Object> data : personGroupData) {
            String mainid = Util.null2String(data.get("mainid"));
            String empid = Util.null2String(data.get("empid"));
            String filters = Util.null2String(data.get("filters"));
            String bdate = Util.null2String(data.get("bdate"));
            String edate = Util.null2String(data.get("edate"));
            // 分组明细的有效期与查询期间不重叠时跳过
            if (!"".equals(Util.null2String(endDate)) && !"".equals(bdate)
                    && DateUtil.getTime(bdate).compareTo(DateUtil.getTime(endDate)) > 0) {
                continue;
            }
            if (!"".equals(Util.null2String(startDate)) && !"".equals(edate)
                    && DateUtil.getTime(edate).compareTo(DateUtil.getTime(startDate)) < 0) {
                continue;
            }
            if (getUserIds(data, resourceId).contains(resourceId)) {
                personnelGroupIds.add(mainid);
            }
        }
        return personnelGroupIds;
    }

    /**
     * 人员分组明细包含的全部人员
     * @param personnelGrouping 人员分组明细(empid,filters)
     * @return 人员id
     */
    public static Set<String> getUserIdsByPersonnelGrouping(List<Map<String, Object>> personnelGrouping) {
        Set<String> userIds = Sets.newHashSet();
        for (Map<String, Object> data : personnelGrouping) {
            userIds.addAll(getUserIds(data, null));
        }
        return userIds;
    }

    /**
     * 一条人员分组明细包含的人员：选的单个员工，或按条件筛选的员工；resourceId 不为空时只查该人员
     */
    private static Set<String> getUserIds(Map<String, Object> data, String resourceId) {
        Set<String> userIds = Sets.newHashSet();
        String empid = Util.null2String(data.get("empid"));
        String filters = Util.null2String(data.get("filters"));
        if (!"".equals(empid)) {
            userIds.add(empid);
        } else if (!"".equals(filters)) {
            filters = filters.replace("ａｎｄ", "and");
            filters = filters.replace("ｏｒ", "or");
            String sql = "select a.id from hrmresource a where (" + filters + ")";
            if (filters.contains("field")) {
                sql = "select a.id from hrmresource a left join cus_fielddata b on a.id=b.id where scope='HrmCustomFieldByInfoType' and scopeid=-1 and (" + filters + ")";
            }
            if (resourceId != null) {
                sql += " and a.id = " + Util.getIntValue(resourceId);
            }
            log.info("getPersonnelGroupingByPerson filter sql : {}", sql);
            for (Map<String, Object> map : DbTools.getSqlToList(sql)) {
                userIds.add(Util.null2String(map.get("id")));
            }
        }
        return userIds;
    }
}
