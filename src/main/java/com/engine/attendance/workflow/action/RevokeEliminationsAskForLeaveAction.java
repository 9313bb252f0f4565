/*
 * Runs when a leave revocation is submitted. It reads every row of every detail table and keeps
 * the rows whose cx cell equals "1". For each kept row with a non-blank cxlyid, it marks that
 * leave detail in uf_jcl_kq_qjjl_dt1 as revoked by this request. It then returns the time used on
 * that detail to the linked balances in uf_jcl_kq_jqye. Any exception logs the stack trace and
 * blocks the request with a fixed message.
 */
package com.engine.attendance.workflow.action;

import com.engine.attendance.workflow.service.MakeUpClockInService;
import com.engine.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.Cell;
import weaver.soa.workflow.request.DetailTable;
import weaver.soa.workflow.request.RequestInfo;
import weaver.soa.workflow.request.Row;

public class RevokeEliminationsAskForLeaveAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(RevokeEliminationsAskForLeaveAction.class);

    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        log.info("RevokeEliminationsAskForLeaveAction,do action on request:" + requestInfo.getRequestid());
        String requestid = requestInfo.getRequestid();
        try {
            HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
            String qjlx = mainTableData.get("qjlx");
            String queryItemsql = "select hsdw,hsl from uf_jcl_kq_kqxm  where id=?";
            // The item row is read once for the leave type qjlx. Only its hsdw value is passed on
            // to the balance update.
            Map<String, Object> holidayItem = DbTools.getSqlToMap(queryItemsql, qjlx);
            DetailTable[] detailTable = requestInfo.getDetailTableInfo().getDetailTable();
            log.info("RevokeLeaveAction detailTable : [{}], length : {}", Arrays.toString(detailTable), detailTable.length);
            List<Map<String, String>> updateList = new ArrayList<>();
            //遍历获得cx、cxsm和cxlyid并放入updateList
            if (detailTable.length > 0) {
                for (DetailTable dt : detailTable) {
                    Row[] rows = dt.getRow();
                    for (Row r : rows) {
                        Cell[] cells = r.getCell();
                        // Each detail row gets its own map, which collects the cx, cxsm and cxlyid
                        // cells by name. Other cells are ignored, and a repeated name keeps the
                        // last value.
                        Map<String, String> itemMap = new HashMap<>();
                        for (Cell c : cells) {
                            String name = Util.null2String(c.getName());
                            log.info("RevokeLeaveAction key : {}, value : {}", c.getName(), c.getValue());
                            if ("cxsm".equals(name)) {
                                itemMap.put("cxsm", Util.null2String(c.getValue()));
                            }
                            if ("cxlyid".equals(name)) {
                                itemMap.put("cxlyid", Util.null2String(c.getValue()));
                            }
                            if ("cx".equals(name)) {
                                itemMap.put("cx", Util.null2String(c.getValue()));
                            }
                        }
                        log.info("RevokeEliminationsAskForLeaveAction itemMap : [{}]", itemMap);
                        // Only rows marked cx = "1" are revoked. A missing or null cx becomes an
                        // empty string and is skipped.
                        if (Util.null2String(itemMap.get("cx")).equals("1")) {
                            //把一行数据里面需要的字段放到指定的map里，组装成列表
                            updateList.add(itemMap);
                        }
                    }
                }
            }
            log.info("RevokeLeaveAction updateList : [{}]", updateList);
            if (updateList.size() > 0) {
                updateList.forEach(f -> {
                    // A row without a cxlyid cannot be tied to a leave detail, so it neither
                    // updates the detail nor touches a balance.
                    if (StringUtils.isNotBlank(f.get("cxlyid"))) {
                        // Sets cxly to 0 and cxqj to 1, stores the explanation, and records this
                        // request id in cxid so the leave detail points back to the revocation
                        // request.
                        String sql = "update uf_jcl_kq_qjjl_dt1 set cxly=0,cxqj=1,cxsm=?,cxid=? where id = ?";
                        log.info("RevokeEliminationsAskForLeaveAction sql : [{}]", sql);
                        DbTools.update(sql, Util.null2String(f.get("cxsm")), requestid, f.get("cxlyid"));
                        log.info("RevokeEliminationsAskForLeaveAction cxsm : {}, requestid : {}, cxlyid : {}", Util.null2String(f.get("cxsm")), requestid, f.get("cxlyid"));
                        // The balance is restored right after each detail is flagged, one detail
                        // at a time.
                        updateHoliday(f.get("cxlyid"), Util.null2String(holidayItem.get("hsdw")));
                    }
                });
            }
            return "1";
        } catch (Exception e) {
            log.info("流程数据报错:RevokeLeaveAction:");
            StringWriter errorsWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(errorsWriter));
            log.info(errorsWriter.toString());
            requestInfo.getRequestManager().setMessageid("11111" + requestInfo.getRequestid() + "22222");
            requestInfo.getRequestManager().setMessagecontent("【更改请假撤销状态action】报错，请联系管理员！");
            return "0";
        }
    }

    /**
     * 撤销请假明细后，按核算单位回退对应假期余额的已休时长
     *
     * @param dt1Id 请假记录明细id
     * @param hsdw  核算单位
     */
    public void updateHoliday(String dt1Id, String hsdw) {
        // Joins the dt2 usage rows to the revoked dt1 detail on the same main record, with glrq
        // equal to ksrq. Only usage recorded on the detail's start date is therefore found.
        String sql = "select a.glmxid,a.jqye,sysc,b.qjsc,b.qtj,b.btj from uf_jcl_kq_qjjl_dt2 a " +
                "left join uf_jcl_kq_qjjl_dt1 b on a.mainid=b.mainid and a.glrq=b.ksrq " +
                " where b.id=?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, dt1Id);
        log.info("updateHoliday dataList :[{}]", dataList);
        // Usage rows are grouped by balance id jqye, so each balance gets a single update with the
        // summed sysc. For example, two rows with sysc 4 and 2 on one balance subtract 6 from yxsc
        // and add 6 to wxsc.
        Map<String, List<Map<String, Object>>> datagroupbyId = dataList.stream().collect(Collectors.groupingBy(e -> e.get("jqye").toString()));
        for (Map.Entry<String, List<Map<String, Object>>> entry : datagroupbyId.entrySet()) {
            String jqyeId = entry.getKey();
            List<Map<String, Object>> list = entry.getValue();
            double sysc = list.stream().mapToDouble(e -> Double.valueOf(e.get("sysc").toString())).sum();// 按该余额实际使用的时长（余额自身的核算单位）回退
            // sysc is put into the SQL text as a double, for example 6.0. yxsc falls and wxsc
            // rises by the same amount, so their sum stays unchanged.
            sql = "update uf_jcl_kq_jqye set yxsc=yxsc-" + sysc + ",wxsc=wxsc+" + sysc + " where id=?";
            log.info("updateHoliday sql : [{}]", sql);
            DbTools.update(sql, jqyeId);
        }
    }


}
