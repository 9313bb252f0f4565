/*
 * Generates leave balances for each person that a GetPersonDateBySuitOrganzation command returns
 * for the given modeId. Person rows are loaded in batches of 50 and grouped by user id, and rows
 * of one custom-field scope are preferred. For each person, only leave-item keys found both in the
 * person's attendance items and in the command's result are kept. Each non-empty rule list becomes
 * one VocationCmd, carrying the person's row, releaseDate and cover.
 */
package com.engine.attendance.vacation.service.impl;

import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.attendance.vacation.cmd.VocationCmd;
import com.engine.attendance.vacation.service.VocationService;
import com.engine.common.cmd.GetPersonDateBySuitOrganzation;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class VocationServiceImpl extends Service implements VocationService {
    private static final Logger log = LoggerFactory.getLogger(VocationServiceImpl.class);
    private AttendancePlanService basicsetService = ServiceUtil.getService(AttendancePlanServiceImpl.class);

    @Override
    public Map<String, Object> generateVocation(Map<String, Object> params){
        String modeId = Util.null2String(params.get("modeId"));
        Map<String , Object > param = Maps.newHashMap();
        param.put("modeId",modeId);
        // Keys of result are user ids. Each value is read below as a map from attendance item key
        // to that user's rule list.
        Map<String , Object > result = commandExecutor.execute(new GetPersonDateBySuitOrganzation(param));
        String sql = "select a.id userid,a.*,b.* from hrmresource a left join cus_fielddata b on a.id=b.id where a.id in (";
        List<String> userIds = Lists.newArrayList();
        for(Map.Entry<String,Object> entry : result.entrySet()){
            userIds.add(entry.getKey());
        }
        // Ids are joined directly into the IN list, so batches of 50 bound the length of each
        // statement.
        List<List<String>> userPartitions = Lists.partition(userIds, 50);
        List<Map<String , Object>> dataList = Lists.newArrayList();
        for(List<String> list : userPartitions){
            String querySql = sql + String.join(",",list) + ")";
            log.info("querySql : [{}]",querySql);
            List<Map<String, Object>> resultList = DbTools.getSqlToListKeySmallLetter(querySql);
            // Rows with scope HrmCustomFieldByInfoType and scopeid -1 are added to dataList first,
            // so within a batch they come before the other rows.
            List<Map<String, Object>> filterList = resultList.stream().filter(e -> "HrmCustomFieldByInfoType".equals(Util.null2String(e.get("scope")))
                    && "-1".equals(Util.null2String(e.get("scopeid")))
            ).collect(Collectors.toList());
            dataList.addAll(filterList);
            List<String> filterStrList = filterList.stream().map(e -> e.get("userid").toString()).collect(Collectors.toList());
            // Drops every other row of a user who already has a matching row. A user with no
            // matching row keeps all of their joined rows.
            resultList = resultList.stream().filter(e -> {
                String userId = Util.null2String(e.get("userid"));
                if(filterStrList.contains(userId)){
                    return false;
                }
                return true;
            }).collect(Collectors.toList());
            dataList.addAll(resultList);
        }
        // groupingBy keeps encounter order, so the get(0) further down returns the scoped row when
        // the user has one, and otherwise the user's first plain row.
        Map<String , List<Map<String , Object>>> userIdMap = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));
        for(Map.Entry<String,Object> entry : result.entrySet()){
            String userId = entry.getKey();
            Map<String,String> vocationMap = (Map<String,String>) entry.getValue();
            Map<String, Object> paramMap = Maps.newHashMap();
            paramMap.put("startDate","");
            paramMap.put("endDate","");
            paramMap.put("resourceId",userId);
            // Blank dates are passed. The data entry of the reply is read as the person's list of
            // attendance items.
            Map<String, Object> dataMap = basicsetService.getAttendanceItemsByPerson(paramMap);
            List<Map<String , Object >> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");
            Map<String,Object> needGenerateVocationMap = Maps.newHashMap();
            //通过假别类型获取具体的假别数据
            for(Map<String,Object> map : attendanceItems){
                // A key survives only if the item list and the command's map both contain it, so
                // rules for items the person lacks are skipped.
                if(vocationMap.get(map.get("key")) != null){
                    needGenerateVocationMap.put(Util.null2String(map.get("key")),vocationMap.get(map.get("key")));
                }
            }
            log.info("VocationServiceImpl userId:{}, userMap:{}",userId,userIdMap.get(userId));
            for(Map.Entry<String,Object> e : needGenerateVocationMap.entrySet()){
                // Empty lists are skipped, and each remaining key runs its own VocationCmd, so one
                // person may trigger several commands.
                if(e.getValue() != null && ((List) e.getValue()).size() > 0){
                    Map<String,Object> vocationParam = Maps.newHashMap();
                    vocationParam.put("userId",userId);
                    vocationParam.put("vocationList",e.getValue());
                    vocationParam.put("userMap",userIdMap.get(userId).get(0));
                    vocationParam.put("releaseDate",params.get("releaseDate"));
                    vocationParam.put("cover",params.get("cover"));
                    commandExecutor.execute(new VocationCmd(vocationParam));
                }
            }
        }
        // The method always returns null, so its work shows only through the commands it ran.
        return null;
    }
}
