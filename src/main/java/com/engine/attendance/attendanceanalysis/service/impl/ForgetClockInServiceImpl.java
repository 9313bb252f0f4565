/*
 * Builds the missed-clock-in attendance item entries for a day, each carrying an item key and an
 * itemduration of 1. forgetClockInAllDays returns the system missing-clock-in key directly,
 * without any lookup. forgetClockIn works out the work-for code from the class's bdlx and stores
 * it and the system key in the caller's params. It then runs ForGetClockItemCmd and keeps only the
 * first attendance item returned.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.item.ForGetClockItemCmd;
import com.engine.attendance.attendanceanalysis.service.ForgetClockInService;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class ForgetClockInServiceImpl extends Service implements ForgetClockInService {
    private static final Logger log = LoggerFactory.getLogger(ForgetClockInServiceImpl.class);

    @Override
    public List<Map<String, Object>> forgetClockInAllDays(Map<String, Object> params) {
        Map<String, Object> forgetParam = Maps.newHashMap();
        forgetParam.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
        // Duration is the integer 1, counting one occurrence rather than a length of time.
        forgetParam.put("itemduration", 1);
        List<Map<String, Object>> resultList = Lists.newArrayList();
        resultList.add(forgetParam);
        return resultList;
    }

    @Override
    public List<Map<String, Object>> forgetClockIn(Map<String, Object> params) {

        Map<String, Object> classInfo = (Map<String, Object>) params.get("classInfo");
        String bdlx = Util.null2String(classInfo.get("bdlx"));
        String workFor = Utils.getWorkFor(bdlx);
        // These keys are added to the caller's params map itself, which is then passed to
        // ForGetClockItemCmd.
        params.put("workfor", workFor);
        params.put("key", SystemItemEnum.MISSING_CLOCK_IN.getKey());
        //得到所有的考勤项目接口
        Map<String, Object> result = commandExecutor.execute(new ForGetClockItemCmd(params));
//        过滤获取到一个考勤项目数据
        List<Map<String, Object>> resultList = Lists.newArrayList();
        List<Map<String, Object>> forgerAttendanceItems = (List<Map<String, Object>>) result.get("attendanceItems");
//      漏打卡目前只设置一个项目，只需取对应key的第一个考勤项目
        if (forgerAttendanceItems.size() > 0) {
            Map<String, Object> forgetParam = Maps.newHashMap();
            forgetParam.put("item", forgerAttendanceItems.get(0).get("key"));
            forgetParam.put("itemduration", 1);
            // Tagging the entry as MISSE_CARD makes EvectionServiceImpl.evectionByTime skip it.
            forgetParam.put("itemType", AttendanceItemTypeEnum.MISSE_CARD);
            resultList.add(forgetParam);
        }
        return resultList;

    }

}
