/*
 * Picks which leave type a leave request should be charged to. getUsedHolidayItem sorts the
 * request's detail rows by start date and loads the requested leave item. When that item is
 * flagged to force use of a priority item first, it checks the employee's balances of that
 * priority item for each row. Rows with remaining wxsc go to the priority item, and the rest stay
 * on the requested item. A request that would split across both items is rejected; otherwise the
 * chosen item's id, unit fields and name are returned. getAskForLeaveRecordList hands the
 * parameters and current user to a command object.
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.workflow.cmd.GetAskForLeaveRecordListCmd;
import com.engine.attendance.workflow.service.AskForLeaveService;
import com.engine.common.exception.AttendanceRunTimeException;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请假
 */
public class AskForLeaveServiceImpl extends Service implements AskForLeaveService {

    private static final Logger log = LoggerFactory.getLogger(AskForLeaveServiceImpl.class);

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getUsedHolidayItem(Map<String, Object> params) {
        Map<String, Object> resultMap = Maps.newHashMap();
        Map<String, String> mainTableData = (Map<String, String>) params.get("mainTableData");
        List<Map<String, String>> detailTableData = (List<Map<String, String>>) params.get("detailTableData");
        // With no detail rows there is nothing to assign, so an empty map is returned and the main
        // table is never read.
        if (detailTableData == null || detailTableData.size() == 0) return Maps.newHashMap();
        // Sorting by ksrq makes the first element the earliest start date; the fixed +8 offset
        // only turns the time into a comparable number and does not change the order.
        detailTableData = detailTableData.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("ksrq")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
        String firstStartDate = detailTableData.get(0).get("ksrq");
        String qjry = mainTableData.get("qjry");
        String jqlx = mainTableData.get("jqlx");
        String sql = "select id,mc,hsdw,hsl,jcbyxsyqjb,yxsydjb,qzsyyxjb from uf_jcl_kq_kqxm where id=?";
        Map<String, Object> holidayItem = DbTools.getSqlToMap(sql, jqlx);
        if (CheckBoxEnum.CHECKED.getKey().equals(holidayItem.get("qzsyyxjb")) && CheckBoxEnum.CHECKED.getKey().equals(holidayItem.get("jcbyxsyqjb"))) {
            Map<String, Object> holidayPriorityItem = DbTools.getSqlToMap(sql, holidayItem.get("yxsydjb"));
            // Balances are fetched once, for those valid on the earliest start date (sxrq on or
            // before it and yqsxrq on or after it); each detail row then narrows this list instead
            // of querying again.
            sql = "select id,jqid,sxrq,ktsc,yxsc,wxsc,yqsxrq,ztsc from uf_jcl_kq_jqye where ygid=? and jqid=? and sxrq<=? and yqsxrq>=? order by sxrq";
            List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql, qjry, holidayPriorityItem.get("id"), firstStartDate, firstStartDate);
            Map<String, Object> useItemMap = Maps.newHashMap();
            for (Map<String, String> detail : detailTableData) {
                String ksrq = detail.get("ksrq");
                // Keeps balances whose yqsxrq is not before this row's start. Example: a balance
                // with yqsxrq 2024-03-05 and wxsc 8 counts for a row starting 2024-03-01 (sum 8,
                // priority item) but not for one starting 2024-03-10 (sum 0, requested item).
                List<Map<String, Object>> list = holidayBalanceList.stream().filter(e -> DateUtil.getTime(e.get("yqsxrq").toString()).compareTo(DateUtil.getTime(ksrq)) >= 0).collect(Collectors.toList());
                log.info("ksrq : [{}], list : [{}]", ksrq, list);
                double totalUnearnedLeave = list.stream().mapToDouble(e -> Double.valueOf(e.get("wxsc").toString())).sum();
                // A zero sum, including the sum of an empty list, leaves the row on the requested
                // item.
                if (totalUnearnedLeave == 0) {
                    List<Map<String, String>> details = (List<Map<String, String>>) useItemMap.get(holidayItem.get("id"));
                    if (details == null) details = Lists.newArrayList();
                    details.add(detail);
                    useItemMap.put(holidayItem.get("id").toString(), details);
                } else {
                    List<Map<String, String>> details = (List<Map<String, String>>) useItemMap.get(holidayPriorityItem.get("id"));
                    if (details == null) details = Lists.newArrayList();
                    details.add(detail);
                    useItemMap.put(holidayPriorityItem.get("id").toString(), details);
                }

            }
            // Two keys means some rows fell on each item, as in the example above, so the whole
            // request is refused with a message naming the priority item.
            if (useItemMap.size() > 1) {
                throw new AttendanceRunTimeException("优先使用的" + holidayPriorityItem.get("mc") + "余额不足");
            } else {
                if (useItemMap.get(holidayPriorityItem.get("id")) != null) {
                    resultMap.put("jqlx", holidayPriorityItem.get("id"));
                    resultMap.put("hsdw", holidayPriorityItem.get("hsdw"));
                    resultMap.put("hsl", holidayPriorityItem.get("hsl"));
                    resultMap.put("mc", holidayPriorityItem.get("mc"));
                    // jcbyxsyqjb in the result tells the caller whether the priority item replaced
                    // the requested one.
                    resultMap.put("jcbyxsyqjb", CheckBoxEnum.CHECKED.getKey());
                } else if (useItemMap.get(holidayItem.get("id")) != null) {
                    resultMap.put("jqlx", jqlx);
                    resultMap.put("hsdw", holidayItem.get("hsdw"));
                    resultMap.put("hsl", holidayItem.get("hsl"));
                    resultMap.put("mc", holidayItem.get("mc"));
                    resultMap.put("jcbyxsyqjb", CheckBoxEnum.UNCHECKED.getKey());
                }
            }
        } else {
            // Unless both flags are set on the requested item, no balance is checked and that item
            // is returned as it is.
            resultMap.put("jqlx", jqlx);
            resultMap.put("hsdw", holidayItem.get("hsdw"));
            resultMap.put("hsl", holidayItem.get("hsl"));
            resultMap.put("mc", holidayItem.get("mc"));
            resultMap.put("jcbyxsyqjb", CheckBoxEnum.UNCHECKED.getKey());
        }
        return resultMap;
    }

    @Override
    public Map<String, Object> getAskForLeaveRecordList(Map<String, Object> params) {
        // commandExecutor and user come from the Service base class.
        return commandExecutor.execute(new GetAskForLeaveRecordListCmd(params, user));
    }
}
