/*
 * When a leave request is archived, this code moves the allocated durations of amount-checked
 * leave types from ztsc to yxsc in the uf_jcl_kq_jqye balance rows. It reads the form's main table
 * and both detail tables, then totals each allocation row's sysc per jqye balance id. For each
 * total it subtracts from ztsc and adds to yxsc on the matching row. The balance rows come from
 * one query for employee qjry and type sjqjlx, valid on the first leave date, and are indexed by
 * id. Types that CommonUtil.getJqInfoWithAmount does not list fall through to the final return "1"
 * with no update.
 */
package com.engine.attendance.workflow.action.askforleave;

import com.engine.common.util.CommonUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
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

public class AskForLeaveWorkFlowArchivingAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(AskForLeaveWorkFlowArchivingAction.class);

    public String execute(RequestInfo requestInfo) {
        HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
        log.info("mainTableData : [{}]", mainTableData);

        List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo, 0);
        log.info("detailTableData : [{}]", detailTableData);

        // Detail table index 1 holds allocation rows carrying jqye, a balance id, and sysc, a
        // duration, the same shape the submit action inserts.
        List<Map<String, String>> detailTable2 = CommonUtil.getDetailTableInfo(requestInfo, 1);
        log.info("detailTableData : [{}]", detailTable2);


        String qjry = mainTableData.get("qjry");
        String jqlx = mainTableData.get("sjqjlx");
        List<String> checkAmountJqIdList = CommonUtil.getJqInfoWithAmount();

        // Needs at least one row in detail table 0; only this first row's ksrq picks which
        // balances are loaded.
        String firstStartDate = detailTableData.get(0).get("ksrq");
        String sql = "select id,jqid,sxrq,ktsc,yxsc,wxsc,yqsxrq,ztsc from uf_jcl_kq_jqye" +
                " where ygid=?" +
                " and jqid=?" +
                " and sxrq<=?" +
                " and yqsxrq>=?" +
                " order by sxrq";
        // Matches only balances whose sxrq to yqsxrq range contains the first start date, ordered
        // by sxrq.
        List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql, qjry, jqlx, firstStartDate, firstStartDate);
        // Keyed by the id as a string so that the jqye strings from the detail rows can look their
        // balance up.
        Map<String, Object> holidayBalanceMap = holidayBalanceList.stream().collect(Collectors.toMap(e -> e.get("id").toString(), e -> e));
        try {
            if (checkAmountJqIdList.contains(jqlx)) {
                // Sum the used duration per balance record
                Map<String, Object> balanceMap = Maps.newHashMap();
                for (Map<String, String> data : detailTable2) {

                    String jqye = Util.null2String(data.get("jqye"));
                    double sysc = Double.valueOf(data.get("sysc").toString());

                    // Rows (A, 2), (A, 3) and (B, 1) give totals A = 5 and B = 1, so each balance
                    // row is updated once.
                    double havedSysc = balanceMap.get(jqye) == null ? 0 : Double.valueOf(balanceMap.get(jqye).toString());
                    sysc = Utils.add(sysc, havedSysc);
                    balanceMap.put(jqye, sysc);
                }
                // Move the duration from in-transit (ztsc) to used (yxsc)
                for (Map.Entry<String, Object> entry : balanceMap.entrySet()) {
                    String id = entry.getKey();
                    double ztsc = Double.valueOf(entry.getValue().toString());
                    Map<String, Object> map = (Map<String, Object>) holidayBalanceMap.get(id);
                    // A null or empty ztsc or yxsc counts as 0.
                    double havedztsc = Util.null2String(map.get("ztsc")).equals("") ? 0 : Double.valueOf(map.get("ztsc").toString());
                    double havedyxsc = Util.null2String(map.get("yxsc")).equals("") ? 0 : Double.valueOf(map.get("yxsc").toString());

                    // With ztsc 5, yxsc 2 and a total of 5, the row becomes ztsc 0 and yxsc 7.
                    double updatedztsc = Utils.subtract(havedztsc, ztsc);
                    double updatedyxsc = Utils.add(havedyxsc, ztsc);

                    String updateSql = "update uf_jcl_kq_jqye set yxsc=?,ztsc=? where id=?";
                    // Rows are updated one at a time, so on a failed update the rows already
                    // written keep their new values while the request gets the message and "0".
                    if (!DbTools.update(updateSql, updatedyxsc, updatedztsc, id)) {
                        String message = "\u66f4\u65b0\u5047\u671f\u4f59\u989d\u5931\u8d25";
                        log.error(message);
                        requestInfo.getRequestManager().setMessageid("11111" + requestInfo.getRequestid() + "22222");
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
        return "1";
    }
}
