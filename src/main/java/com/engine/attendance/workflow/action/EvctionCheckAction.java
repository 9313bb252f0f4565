/*
 * Runs as a workflow action that checks, on submission, whether each detail row's ksrq date falls
 * in an open attendance cycle. The person comes from the main-table field ccr. All rows of detail
 * table 0 go to MakeUpClockInService.getKqCycleTimeIntervalCmd without filtering. It returns "1"
 * if the service reports a cycle and no closed or missing cycles; otherwise it sets a message on
 * the request manager and returns "0".
 */
package com.engine.attendance.workflow.action;

import com.engine.attendance.workflow.service.MakeUpClockInService;
import com.engine.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.RequestInfo;

/**
 * 出差流程提交触发
 *
 */
public class EvctionCheckAction implements Action {
    private static final Logger log = LoggerFactory.getLogger(EvctionCheckAction.class);

    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);


    @Override
    public String execute(RequestInfo requestInfo) {
        String requestid = requestInfo.getRequestid();
        //获取主表信息
        HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
        // 获取明细表信息
        List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo, 0);
        String ccr = mainTableData.get("ccr");
        Map<String, Object> params = Maps.newHashMap();
        params.put("userId", ccr);
        params.put("submitDate", DateUtil.getCurrentDate());
        params.put("submitStr", "ksrq");
        // Rows go in as the string maps read from the form, and the service reads the column named
        // by submitStr from each one.
        params.put("submitDataList", detailTableData);
        // An empty or absent detail table stops the check before the service is called.
        if (detailTableData == null || detailTableData.size() == 0) {
            log.error("明细表没有数据！");
            // The message id is the request id between "11111" and "22222", e.g. 45 gives
            // "111114522222".
            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
            requestInfo.getRequestManager().setMessagecontent("明细表没有数据！");
            return "0";
        }
        Map<String, Object> dataMap = makeUpClockInService.getKqCycleTimeIntervalCmd(params);
        List<Map<String, Object>> closeList = (List<Map<String, Object>>) dataMap.get("closeList");
        List<String> nocycleList = (List<String>) dataMap.get("nocycleList");
        // A missing status entry would make this unboxing throw, so the service must always fill
        // it.
        boolean status = (boolean) dataMap.get("status");
        if (!status) {
            log.error("该人员没有考勤周期");
            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
            requestInfo.getRequestManager().setMessagecontent("该人员没有考勤周期！");
            return "0";
        } else if (closeList.size() > 0 || nocycleList.size() > 0) {
            String message = "";
            if (nocycleList.size() > 0) {
                message += String.join(",", nocycleList) + "未找对对应的考勤周期；";
            }
            if (closeList.size() > 0) {
                // Each closeList entry must carry a non-null rq value.
                List<String> list = closeList.stream().map(e -> e.get("rq").toString()).collect(Collectors.toList());
                message += String.join(",", list) + "对应的考勤周期的考勤周期已关账";
            }
            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
            requestInfo.getRequestManager().setMessagecontent(message);
            return "0";
        }
        return "1";
    }
}
