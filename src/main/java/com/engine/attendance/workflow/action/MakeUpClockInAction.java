/*
 * Validates a make-up clock-in workflow at submission. It reads the person bdkry from the main
 * table and the rows of the first detail table, then asks MakeUpClockInService for the attendance
 * cycles that cover each bdkrq date. The request is rejected if the person has no cycle, or if any
 * date has no cycle or falls in a closed cycle. Otherwise the detail rows are grouped by cycle and
 * by clock-in type bdklx, and each type's count is checked against its limit in uf_jcl_kq_kqxm.
 * Returning "1" lets the workflow continue, and "0" blocks it with the message set on the request
 * manager.
 */
package com.engine.attendance.workflow.action;

import com.engine.attendance.workflow.service.MakeUpClockInService;
import com.engine.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.RequestInfo;

/**
 * 补打卡流程提交时，校验考勤周期及考勤项目的补打卡次数上限
 *
 */
public class MakeUpClockInAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(MakeUpClockInAction.class);

    /**
     * The service's getKqCycleTimeIntervalCmd result supplies the status, closeList, nocycleList
     * and dataList entries that this action reads.
     */
    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        String requestid = requestInfo.getRequestid();
        HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
        List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo, 0);
        String userId = mainTableData.get("bdkry");
        Map<String, Object> params = Maps.newHashMap();
        params.put("userId", userId);//人员userId
        params.put("submitDate", DateUtil.getCurrentDate());//提交日期
        params.put("submitStr", "bdkrq");//要传入的日期字段名
        params.put("submitDataList", detailTableData);//要传入的验证的数据
        // This empty check runs before the service call, so an empty detail table never reaches
        // the service. Every failure path wraps the request id between the same two fixed markers
        // to build the message id.
        if (null == detailTableData || detailTableData.size() == 0) {
            log.error("明细表没有数据！");
            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
            requestInfo.getRequestManager().setMessagecontent("明细表没有数据！");
            return "0";
        }
        Map<String, Object> dataMap = makeUpClockInService.getKqCycleTimeIntervalCmd(params);
        List<Map<String, Object>> closeList = (List<Map<String, Object>>) dataMap.get("closeList");
        List<String> nocycleList = (List<String>) dataMap.get("nocycleList");
        List<Map<String, Object>> dateList = (List<Map<String, Object>>) dataMap.get("dataList");
        boolean status = (boolean) dataMap.get("status");
        if (!status) {
            log.error("该人员没有考勤周期");
            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
            requestInfo.getRequestManager().setMessagecontent("该人员没有考勤周期！");
            return "0";
        }
        // Limits are counted only when every submitted date lies in an open cycle. Otherwise the
        // else branch reports all dates with no cycle and all dates in closed cycles in one
        // message.
        if (closeList.size() <= 0 && nocycleList.size() <= 0) {
            try {
                Map<String, List<Map<String, String>>> dataGroupByBdlxs = Maps.newHashMap();
                // Buckets detail rows by cycle. A row belongs to a cycle when startDate <= bdkrq
                // <= endDate, with both ends inclusive, and the bucket key is "startDate,endDate".
                // Cycles that match no row are left out of the map, and a row covered by two
                // cycles lands in both buckets.
                for (int i = 0; i < dateList.size(); i++) {
                    String startDate = Util.null2String(dateList.get(i).get("startDate"));
                    String endDate = Util.null2String(dateList.get(i).get("endDate"));
                    List<Map<String, String>> datas = Lists.newArrayList();
                    for (Map<String, String> detailTable : detailTableData) {
                        String bdkrq = detailTable.get("bdkrq");
                        if (DateUtil.getTime(startDate).compareTo(DateUtil.getTime(bdkrq)) <= 0 && DateUtil.getTime(endDate).compareTo(DateUtil.getTime(bdkrq)) >= 0) {
                            datas.add(detailTable);
                        }
                    }
                    if (datas.size() > 0) {
                        dataGroupByBdlxs.put(startDate + "," + endDate, datas);
                    }
                }
                log.info("dataGroupByBdlxs : [{}]", dataGroupByBdlxs);
                for (Map.Entry<String, List<Map<String, String>>> detailentry : dataGroupByBdlxs.entrySet()) {
                    List<Map<String, String>> details = detailentry.getValue();
                    String startDate = detailentry.getKey().split(",")[0];
                    String endDate = detailentry.getKey().split(",")[1];
                    // Within one cycle, rows are grouped by their bdklx item id. The next loop
                    // adds one "?" placeholder per distinct type, so two types give "?,?," before
                    // the trailing comma is cut.
                    Map<String, List<Map<String, String>>> dataGroupByBdlx = details.stream().collect(Collectors.groupingBy(e -> e.get("bdklx")));
                    String bdklxs = "";
                    List<String> bdklxList = Lists.newArrayList();
                    for (Map.Entry<String, List<Map<String, String>>> entry : dataGroupByBdlx.entrySet()) {
                        String bdklx = entry.getKey();
                        bdklxs += "?,";
                        bdklxList.add(bdklx);
                    }
                    // The placeholder string is never empty here, because only non-empty buckets
                    // were stored in the map.
                    bdklxs = bdklxs.substring(0, bdklxs.length() - 1);
                    String sql = "select id,kqzqnxzsycs,ygbcycb,xzsydcs,hbjrdkqxm from uf_jcl_kq_kqxm where id in (" + bdklxs + ")";
                    List<Map<String, Object>> items = DbTools.getSqlToList(sql, bdklxList.toArray());
                    // Item rows are keyed by their id as a string so they can be looked up with
                    // the bdklx values taken from the detail rows.
                    Map<String, List<Map<String, Object>>> itemsGroupById = items.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("id"))));
                    for (Map.Entry<String, List<Map<String, String>>> entry : dataGroupByBdlx.entrySet()) {
                        String bdklx = entry.getKey();
                        List<Map<String, String>> detailDatas = entry.getValue();
                        List<Map<String, Object>> item = itemsGroupById.get(bdklx);
                        // xzsydcs is the per-cycle limit. If a type has no matching item row, or
                        // the limit cannot be parsed, the exception is caught below and reported
                        // as a generic check error.
                        int maxclockTimes = Integer.valueOf(item.get(0).get("xzsydcs").toString());//考勤项目在考勤周期内限制使用次数
                        int clockTimes = detailDatas.size();
                        // hbjrdkqxm names another item whose rows in the same cycle also count
                        // against this item's limit. For example, 2 rows of this type, 1 row of
                        // the merged type and 1 earlier record give clockTimes 4, which is
                        // rejected when xzsydcs is 3.
                        String hbjrdkqxm = Util.null2String(item.get(0).get("hbjrdkqxm"));
                        List<Map<String, String>> list = dataGroupByBdlx.get(hbjrdkqxm);
                        if (null != list && list.size() > 0) {
                            clockTimes += list.size();
                        }
                        // Earlier make-up records for this person and type are fetched without a
                        // date filter. They are then kept only when dkrq lies inside the same
                        // inclusive cycle range.
                        sql = "select bdkry,dkrq from uf_jcl_kq_bdkjl where bdkry=? and bdklx=?";
                        List<Map<String, Object>> existsList = DbTools.getSqlToList(sql, userId, bdklx);
                        log.info("existsList : [{}]", existsList);
                        existsList = existsList.stream().filter(e -> DateUtil.getTime(startDate).compareTo(DateUtil.getTime(e.get("dkrq").toString())) <= 0 && DateUtil.getTime(endDate).compareTo(DateUtil.getTime((e.get("dkrq").toString()))) >= 0).collect(Collectors.toList());
                        clockTimes += existsList.size();
                        log.info("clockTimes : [{}],maxclockTimes : [{}]", clockTimes, maxclockTimes);
                        // The test is strictly greater, so reaching exactly the limit is allowed.
                        // The first type over its limit stops the whole check.
                        if (clockTimes > maxclockTimes) {
                            log.error("考勤项目已达到补打卡上限");
                            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                            requestInfo.getRequestManager().setMessagecontent("考勤项目已达到补打卡上限！");
                            return "0";
                        }
                    }
                }
            } catch (Exception e) {
                // Any runtime error in the grouping, lookups or parsing ends up here and blocks
                // the request with a generic message.
                log.error("exception : [{}]", e);
                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                requestInfo.getRequestManager().setMessagecontent("补打卡次数校验出错，请联系管理员！");
                return "0";
            }
        } else {
            String message = "";
            if (nocycleList.size() > 0) {
                message += String.join(",", nocycleList) + "未找对对应的考勤周期；";
            }
            if (closeList.size() > 0) {
                // Each closed-cycle entry contributes its rq value. When both kinds of problem
                // exist, the missing-cycle text comes first and the closed-cycle text follows.
                List<String> list = closeList.stream().map(e -> e.get("rq").toString()).collect(Collectors.toList());
                message += String.join(",", list) + "对应的考勤周期的考勤周期已关账";
            }
            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
            requestInfo.getRequestManager().setMessagecontent(message);
            return "0";
        }
        // Reached only when every cycle and type pair is within its limit.
        return "1";
    }
}
