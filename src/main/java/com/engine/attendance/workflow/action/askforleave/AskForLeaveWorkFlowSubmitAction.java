/*
 * When a leave request is submitted, this code checks every leave date against the employee's
 * attendance cycles and rejects dates with no cycle or a closed cycle. For amount-checked leave
 * types it then turns each date into a duration and spends it greedily across the employee's
 * balance rows. Those splits replace the form's second detail table. The summed splits then move
 * from wxsc to ztsc in uf_jcl_kq_jqye. The archiving action later reads the same jqye/sysc rows to
 * move ztsc into yxsc. Each failure path sets a message on the request manager and returns "0".
 */
package com.engine.attendance.workflow.action.askforleave;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.workflow.enums.AskAndEvctionWayEnum;
import com.engine.attendance.workflow.service.MakeUpClockInService;
import com.engine.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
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

public class AskForLeaveWorkFlowSubmitAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(AskForLeaveWorkFlowSubmitAction.class);

    /**
     * Used only for the attendance cycle check of the leave dates.
     */
    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    public String execute(RequestInfo requestInfo) {
        String requestid = requestInfo.getRequestid();
        try {

            HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
            log.info("mainTableData : [{}]", mainTableData);

            List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo, 0);
            log.info("detailTableData : [{}]", detailTableData);

            // The form must have a second detail table; its database name is where the allocation
            // rows are deleted and inserted.
            String detail2TableName = requestInfo.getDetailTableInfo().getDetailTable()[1].getTableDBName();
            log.info("detail2TableName : [{}]", detail2TableName);


            String qjry = mainTableData.get("qjry");
            String jqlx = mainTableData.get("sjqjlx");
            List<String> checkAmountJqIdList = CommonUtil.getJqInfoWithAmount();

            List<Map<String, Object>> detailTable2 = Lists.newArrayList();
            // Check the attendance cycle of every leave date
            Map<String, Object> params = Maps.newHashMap();
            params.put("userId", qjry);
            params.put("submitDate", DateUtil.getCurrentDate());
            params.put("submitStr", "ksrq");
            params.put("submitDataList", detailTableData);
            // Checked before the service call and before detailTableData.get(0) below, so an empty
            // form fails with a message instead of an exception.
            if (detailTableData == null || detailTableData.size() == 0) {
                log.error("\u660e\u7ec6\u8868\u6ca1\u6709\u6570\u636e\uff01");
                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                requestInfo.getRequestManager().setMessagecontent("\u660e\u7ec6\u8868\u6ca1\u6709\u6570\u636e\uff01");
                return "0";
            }
            // The result carries status, closeList (maps whose rq is a rejected date) and
            // nocycleList (date strings with no cycle).
            Map<String, Object> dataMap = makeUpClockInService.getKqCycleTimeIntervalCmd(params);
            List<Map<String, Object>> closeList = (List<Map<String, Object>>) dataMap.get("closeList");
            List<String> nocycleList = (List<String>) dataMap.get("nocycleList");
            boolean status = (boolean) dataMap.get("status");
            if (!status) {
                log.error("\u8be5\u4eba\u5458\u6ca1\u6709\u8003\u52e4\u5468\u671f");
                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                requestInfo.getRequestManager().setMessagecontent("\u8be5\u4eba\u5458\u6ca1\u6709\u8003\u52e4\u5468\u671f\uff01");
                return "0";
            }
            // Reject dates without a cycle or in a closed cycle
            if (closeList.size() > 0 || nocycleList.size() > 0) {
                String message = "";
                if (nocycleList.size() > 0) {
                    message += String.join(",", nocycleList) + "\u672a\u627e\u5bf9\u5bf9\u5e94\u7684\u8003\u52e4\u5468\u671f\uff1b";
                }
                if (closeList.size() > 0) {
                    List<String> list = closeList.stream().map(e -> e.get("rq").toString()).collect(Collectors.toList());
                    message += String.join(",", list) + "\u5bf9\u5e94\u7684\u8003\u52e4\u5468\u671f\u7684\u8003\u52e4\u5468\u671f\u5df2\u5173\u8d26";
                }
                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                requestInfo.getRequestManager().setMessagecontent(message);
                return "0";
            }
            String firstStartDate = detailTableData.get(0).get("ksrq");
            String sql = "select id,jqid,sxrq,ktsc,yxsc,wxsc,yqsxrq,ztsc from uf_jcl_kq_jqye" +
                    " where ygid=?" +
                    " and jqid=?" +
                    " and sxrq<=?" +
                    " and yqsxrq>=?" +
                    " order by sxrq";

            // Only balances valid on the first start date are loaded; each later date narrows this
            // set by its own yqsxrq.
            List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql, qjry, jqlx, firstStartDate, firstStartDate);
            // Each row is copied so that the wxsc values reduced on the list maps during
            // allocation do not reach this map, which keeps the loaded wxsc for the final update.
            Map<String, Object> holidayBalanceMap = holidayBalanceList.stream().collect(Collectors.toMap(e -> e.get("id").toString(), e -> new HashMap<>(e)));


            sql = "select id,mc,hsdw,hsl,jcbyxsyqjb,yxsydjb,qzsyyxjb  from uf_jcl_kq_kqxm  where id=?";
            // Supplies hsdw, the counting unit, and mc, used in the shortfall message.
            Map<String, Object> holidayItem = DbTools.getSqlToMap(sql, jqlx);

            if (checkAmountJqIdList.contains(jqlx)) {
                String hsdw = Util.null2String(holidayItem.get("hsdw"));

                // cxjqj sets each date's duration: 1.0 for a full day, 0.5 for a half day, or the
                // row's qjsc for interval and hour modes; any other value leaves 0, so that date
                // allocates nothing.
                String cxjqj = mainTableData.get("cxjqj");

                for (Map<String, String> detailData : detailTableData) {
                    String ksrq = detailData.get("ksrq");

                    double leaveDuration = 0d;
                    if (cxjqj.equals(AskAndEvctionWayEnum.ALLDAY.getKey())) {
                        leaveDuration = 1.0;
                    } else if (cxjqj.equals(AskAndEvctionWayEnum.HALFDAY.getKey())) {
                        leaveDuration = 0.5;
                    } else if (cxjqj.equals(AskAndEvctionWayEnum.TIME_INTERVAL.getKey()) || cxjqj.equals(AskAndEvctionWayEnum.HOUR.getKey())) {
                        leaveDuration = Double.valueOf(Util.null2String(detailData.get("qjsc")));
                    }


                    // A half day under an hour unit becomes 0.5 × 8 = 4 hours; qjsc durations are
                    // not scaled.
                    if (hsdw.equals(AccountingUnitEnum.HOUR.getKey()) && (cxjqj.equals(AskAndEvctionWayEnum.ALLDAY.getKey()) || cxjqj.equals(AskAndEvctionWayEnum.HALFDAY.getKey()))) {
                        // Day-based leave counted in hours: one day is 8 hours
                        leaveDuration = leaveDuration * 8;
                    }
                    log.info("leaveDuration : [{}]", leaveDuration);

                    // Take the duration from the balances still valid on this date, earliest first
                    List<Map<String, Object>> holidayBalancefilterList = holidayBalanceList.stream().filter(e -> DateUtil.getTime(e.get("yqsxrq").toString()).compareTo(DateUtil.getTime(ksrq)) >= 0).collect(Collectors.toList());
                    // With 8 to take and balances whose wxsc is 5 and 10, the first gives 5 (wxsc
                    // 0) and the second gives 3 (wxsc 7), producing two allocation rows.
                    for (Map<String, Object> holidayBalance : holidayBalancefilterList) {
                        // Reads the list map, so wxsc already spent by earlier dates is not
                        // offered again.
                        double wxsc = Util.null2String(holidayBalance.get("wxsc")).equals("") ? 0 : Double.valueOf(holidayBalance.get("wxsc").toString());
                        if (leaveDuration > 0.0) {

                            Map<String, Object> detail2Map = Maps.newHashMap();
                            detail2Map.put("glmxid", detailData.get("id"));
                            detail2Map.put("jqye", holidayBalance.get("id"));
                            detail2Map.put("mainid", mainTableData.get("id"));
                            detail2Map.put("glrq", detailData.get("ksrq"));
                            if (leaveDuration > wxsc) {
                                detail2Map.put("sysc", wxsc);
                                leaveDuration = Utils.subtract(leaveDuration, wxsc);
                                wxsc = 0;
                            } else {
                                detail2Map.put("sysc", leaveDuration);
                                wxsc = Utils.subtract(wxsc, leaveDuration);
                                leaveDuration = 0;
                            }
                            detailTable2.add(detail2Map);
                            // Writes the remainder back to the shared list map so later dates see
                            // the reduced wxsc.
                            holidayBalance.put("wxsc", wxsc);
                        }
                    }

                    // A leftover means the valid balances could not cover this date; nothing has
                    // been written yet, since all writes follow the loop.
                    if (leaveDuration > 0) {
                        String message = ksrq + "\u5bf9\u5e94\u7684" + holidayItem.get("mc") + "\u5047\u671f\u4f59\u989d\u4e0d\u8db3\uff01";
                        log.error(message);
                        requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                        requestInfo.getRequestManager().setMessagecontent(message);
                        return "0";
                    }
                }
                log.info("detailTable2 : [{}]", detailTable2);
                // Deleting the old rows first means a resubmitted request replaces its allocation
                // instead of adding to it.
                String deleteSql = "delete from " + detail2TableName + " where mainid=?";
                DbTools.update(deleteSql, mainTableData.get("id"));

                if (detailTable2.size() > 0) {
                    if (!CommonUtil.insertBatch(detailTable2, detail2TableName)) {
                        String message = "\u66f4\u65b0\u6d41\u7a0b\u660e\u7ec6\u88682\u5931\u8d25";
                        log.error(message);
                        requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                        requestInfo.getRequestManager().setMessagecontent(message);
                        return "0";
                    }
                }
                // Sum the used duration per balance record
                Map<String, Object> balanceMap = Maps.newHashMap();
                for (Map<String, Object> data : detailTable2) {

                    String jqye = Util.null2String(data.get("jqye"));
                    double sysc = Double.valueOf(data.get("sysc").toString());

                    // Totals per balance id, because several dates can draw on the same balance.
                    double havedSysc = balanceMap.get(jqye) == null ? 0 : Double.valueOf(balanceMap.get(jqye).toString());
                    sysc = Utils.add(sysc, havedSysc);
                    balanceMap.put(jqye, sysc);
                }
                // Move the duration from unused (wxsc) to in-transit (ztsc)
                for (Map.Entry<String, Object> entry : balanceMap.entrySet()) {
                    String id = entry.getKey();
                    double ztsc = Double.valueOf(entry.getValue().toString());
                    // This is the unmodified copy, so havedwxsc is the wxsc as loaded, not the
                    // value reduced during allocation.
                    Map<String, Object> map = (Map<String, Object>) holidayBalanceMap.get(id);
                    double havedztsc = Util.null2String(map.get("ztsc")).equals("") ? 0 : Double.valueOf(map.get("ztsc").toString());
                    double havedwxsc = Util.null2String(map.get("wxsc")).equals("") ? 0 : Double.valueOf(map.get("wxsc").toString());

                    // With ztsc 0, wxsc 10 and a total of 3, the row becomes ztsc 3 and wxsc 7.
                    double updatedztsc = Utils.add(havedztsc, ztsc);
                    double updatedwxsc = Utils.subtract(havedwxsc, ztsc);

                    String updateSql = "update uf_jcl_kq_jqye set wxsc=?,ztsc=? where id=?";
                    // Rows are updated one at a time; rows updated before a failure keep their new
                    // values while the request gets the message and "0".
                    if (!DbTools.update(updateSql, updatedwxsc, updatedztsc, id)) {
                        String message = "\u66f4\u65b0\u5047\u671f\u4f59\u989d\u5931\u8d25";
                        log.error(message);
                        requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                        requestInfo.getRequestManager().setMessagecontent(message);
                        return "0";
                    }
                }
                return "1";
            }
        } catch (Exception e) {
            log.error("AskForLeaveWorkFlowSubmitAction error : [{}]", e);
            return "0";
        }
        // Reached by leave types that are not amount-checked; they pass with no balance or detail
        // table change.
        return "1";
    }
}
