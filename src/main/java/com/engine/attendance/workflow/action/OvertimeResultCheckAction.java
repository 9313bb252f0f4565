/*
 * Checks an overtime request at submission. The start date ksrq from the main table is wrapped as
 * a one-row list and passed to the same cycle lookup used for make-up clock-ins, together with the
 * person jbry and today's date. The request is blocked when the person has no cycle, when the
 * start date has no cycle, or when its cycle is closed. No counts or limits are checked, so the
 * lookup result decides the outcome alone.
 */
package com.engine.attendance.workflow.action;

import com.engine.attendance.workflow.service.MakeUpClockInService;
import com.engine.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Lists;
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
 * 流程提交时，校验加班开始日期对应的考勤周期是否存在及是否已关账
 *
 */
public class OvertimeResultCheckAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(OvertimeResultCheckAction.class);

    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        String requestid = requestInfo.getRequestid();
        HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
        String jbry = mainTableData.get("jbry");
        List<Map<String, Object>> submitDataList = Lists.newArrayList();
        // The anonymous HashMap subclass holds the single ksrq entry, so only the start date goes
        // through the cycle check.
        submitDataList.add(new HashMap<String, Object>() {
            {
                put("ksrq", mainTableData.get("ksrq"));
            }
        });
        Map<String, Object> params = Maps.newHashMap();
        params.put("userId", jbry);//人员userId
        params.put("submitDate", DateUtil.getCurrentDate());//提交日期
        // The field name given here matches the ksrq key put into the submitted row above.
        params.put("submitStr", "ksrq");//要传入的日期字段名
        params.put("submitDataList", submitDataList);//要传入的验证的数据
        Map<String, Object> dataMap = makeUpClockInService.getKqCycleTimeIntervalCmd(params);
        List<Map<String, Object>> closeList = (List<Map<String, Object>>) dataMap.get("closeList");
        List<String> nocycleList = (List<String>) dataMap.get("nocycleList");
        boolean status = (boolean) dataMap.get("status");
        // A false status means the service found no cycle for the person at all, which is reported
        // before the per-date lists are looked at.
        if (!status) {
            log.error("该人员没有考勤周期");
            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
            requestInfo.getRequestManager().setMessagecontent("该人员没有考勤周期！");
            return "0";
        }
        // Both lists empty means the start date lies in an open cycle, so the workflow continues.
        if (closeList.size() <= 0 && nocycleList.size() <= 0) {
            return "1";
        } else {
            String message = "";
            if (nocycleList.size() > 0) {
                // The message text and its order (missing cycles, then closed cycles by their rq
                // value) are the same as in the make-up clock-in check.
                message += String.join(",", nocycleList) + "未找对对应的考勤周期；";
            }
            if (closeList.size() > 0) {
                List<String> list = closeList.stream().map(e -> e.get("rq").toString()).collect(Collectors.toList());
                message += String.join(",", list) + "对应的考勤周期的考勤周期已关账";
            }
            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
            requestInfo.getRequestManager().setMessagecontent(message);
            return "0";
        }
    }
}
