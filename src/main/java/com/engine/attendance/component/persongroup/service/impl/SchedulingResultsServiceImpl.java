/*
 * Builds paged scheduling-result tables and rewrites coded ids in each row as "id-name" text. With
 * recurrence "1", queryDataTable loads the full list through GetDatatableRecurrenceCmd and pages
 * it in memory. Otherwise it counts with GetDatatableCountCmd, stores the total in params, and
 * takes the page from GetDatatableCmd. Every returned row then passes through setBrowserName,
 * which reads five id-to-name maps loaded when the instance is built. queryDataTableActualUse runs
 * the same query and reshapes its rows with Utils.getSchedulingList.
 */
package com.engine.attendance.component.persongroup.service.impl;

import com.engine.attendance.component.persongroup.cmd.GetDatatableCmd;
import com.engine.attendance.component.persongroup.cmd.GetDatatableCountCmd;
import com.engine.attendance.component.persongroup.cmd.GetDatatableRecurrenceCmd;
import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 排班结果
 */
public class SchedulingResultsServiceImpl extends Service implements SchedulingResultsService {

    private final static Logger log = LoggerFactory.getLogger(SchedulingResultsServiceImpl.class);

    /**
     * Field initializers fill these five lookup maps once, at construction, and every later call
     * on this instance reuses them.
     */
    private Map<String, Object> personGroupMap = PersongroupCommonUtil.getPersonGroup();
    private Map<String, Object> departmentMap = PersongroupCommonUtil.getDepartment();
    private Map<String, Object> subCompanyMap = PersongroupCommonUtil.getSubCompany();
    private Map<String, Object> classesInformationMap = PersongroupCommonUtil.getClassesInformation();
    private Map<String, Object> candidateTeamMap = PersongroupCommonUtil.getCandidateTeam();

    /**
     * 数据表
     */
    @Override
    public Map<String, Object> queryDataTable(Map<String, Object> params) {
        String recurrence = Util.null2String(params.get("recurrence"));
        Map<String, Object> resultMap = Maps.newHashMap();
        // current and pageSize must be integer strings; a missing value becomes "" and
        // Integer.valueOf throws. For example, current 3 with pageSize 10 gives startindex 20 and
        // endindex 30.
        int current = Integer.valueOf(Util.null2String(params.get("current")));
        int pageSize = Integer.valueOf(Util.null2String(params.get("pageSize")));
        int startindex = (current - 1) * pageSize;
        int endindex = current * pageSize;
        if ("1".equals(recurrence)) {
            Map<String, Object> result = commandExecutor.execute(new GetDatatableRecurrenceCmd(params));
            List<Map<String, Object>> dataTableList = (List<Map<String, Object>>) result.get("dataTableList");
            int total = dataTableList.size();
            resultMap.put("total", total);
            // The clamping keeps subList in range. With 25 rows, page 3 of 10 becomes 20 to 25.
            // Page 5 gives 40 and 50, which both become 25, an empty page. Current 0 gives -10 and
            // 0, which become 0 to 0.
            if (endindex > total) {
                endindex = total;
            }
            startindex = Math.min(startindex, endindex);
            if (startindex < 0) {
                startindex = 0;
            }
            // subList is a view over the command's list, so the renaming below changes those same
            // row maps.
            dataTableList = dataTableList.subList(startindex, endindex);
            for (Map<String, Object> map : dataTableList) {
                setBrowserName(map);
            }
            log.info("dataTableList : {}", dataTableList);
            resultMap.put("data", dataTableList);
        } else {
            Map<String, Object> result = commandExecutor.execute(new GetDatatableCountCmd(params));
            int total = Integer.valueOf(result.get("total").toString());
            // The count is written into the caller's params so GetDatatableCmd can read it.
            params.put("total", total);
            // resultMap is replaced by the command's own map, and total is put on it afterwards.
            resultMap = commandExecutor.execute(new GetDatatableCmd(params));
            List<Map<String, Object>> dataTable = (List<Map<String, Object>>) resultMap.get("data");
            for (Map<String, Object> map : dataTable) {
                setBrowserName(map);
            }
            resultMap.put("total", total);
        }

        return resultMap;
    }

    /**
     * Browser 名称 显示处理
     */
    public void setBrowserName(Map<String, Object> map) {
        // Logs only the hash codes of the five maps, once per row.
        log.info("personGroupMap :{},departMentMap:{},subCompanyMap:{},classesInformationMap:{},candidateTeamMap:{}", personGroupMap.hashCode(), departmentMap.hashCode(),
                subCompanyMap.hashCode(), classesInformationMap.hashCode(), candidateTeamMap.hashCode());
        // dxlx picks the single object column to rename. "0" appends the row's own lastname to
        // pbdxry, while "1" to "3" look up the person group, department or subcompany name. Other
        // values leave these columns unchanged.
        String dxlx = Util.null2String(map.get("dxlx"));
        if (dxlx.equals("0")) {
            String lastname = Util.null2String(map.get("lastname"));
            String pbdxry = Util.null2String(map.get("pbdxry"));
            pbdxry += "-" + lastname;
            map.put("pbdxry", pbdxry);
        } else if (dxlx.equals("1")) {
            String pbdxryfz = Util.null2String(map.get("pbdxryfz"));
            // An id missing from its map still gets a suffix, because concatenating a null lookup
            // yields "null"; for example "12" becomes "12-null".
            pbdxryfz += "-" + personGroupMap.get(pbdxryfz);
            map.put("pbdxryfz", pbdxryfz);
        } else if (dxlx.equals("2")) {
            String pbdxbm = Util.null2String(map.get("pbdxbm"));
            pbdxbm += "-" + departmentMap.get(pbdxbm);
            map.put("pbdxbm", pbdxbm);
        } else if (dxlx.equals("3")) {
            String pbdxfb = Util.null2String(map.get("pbdxfb"));
            pbdxfb += "-" + subCompanyMap.get(pbdxfb);
            map.put("pbdxfb", pbdxfb);
        }
        // bcxx and hxbz are renamed for every dxlx, but only when non-empty. Each call appends
        // again, so a row should pass through this method once.
        String bcxx = Util.null2String(map.get("bcxx"));
        String hxbz = Util.null2String(map.get("hxbz"));
        if (!"".equals(bcxx)) {
            bcxx += "-" + classesInformationMap.get(bcxx);
            map.put("bcxx", bcxx);
        }
        if (!"".equals(hxbz)) {
            hxbz += "-" + candidateTeamMap.get(hxbz);
            map.put("hxbz", hxbz);
        }
    }

    /**
     * 数据表 实际使用班次
     */
    @Override
    public Map<String, Object> queryDataTableActualUse(Map<String, Object> params) {
        // This uses the same params and paging as queryDataTable, so current and pageSize are
        // required here too.
        Map<String, Object> queryResult = queryDataTable(params);
        Map<String, Object> resultMap = Maps.newHashMap();
        List<Map<String, Object>> dataTableList = (List<Map<String, Object>>) queryResult.get("data");
        List<Map<String, Object>> resultList = Lists.newArrayList();
        // Only the reshaped list is returned; the query's total is not copied into this result.
        resultMap.put("data", Utils.getSchedulingList(dataTableList));
        log.info("queryDataTableActualUse schedule : [{}]", resultList);
        return resultMap;
    }
}
