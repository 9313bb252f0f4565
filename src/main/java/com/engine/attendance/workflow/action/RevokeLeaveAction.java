/*
 * Runs when a business-trip revocation is submitted. Every row of every detail table is scanned,
 * and rows whose cx cell is "1" are collected with their cxsm and cxlyid values. Each collected
 * row with a non-blank cxlyid then updates the matching trip detail in uf_jcl_kq_ccjl_dt1. It
 * follows the same row-scanning steps as the leave revocation action but does not touch any
 * balances. It returns "1" to let the workflow proceed, and any exception logs the stack trace and
 * returns "0" with a message.
 */
package com.engine.attendance.workflow.action;

import com.engine.common.util.DbTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.Cell;
import weaver.soa.workflow.request.DetailTable;
import weaver.soa.workflow.request.RequestInfo;
import weaver.soa.workflow.request.Row;

/**
 * 撤销流程提交时，更新出差撤销和撤销原因
 */
public class RevokeLeaveAction implements Action {

    private static final Logger log = LoggerFactory.getLogger(RevokeLeaveAction.class);

    @Override
    public String execute(RequestInfo requestInfo) {
        log.info("RevokeLeaveAction,do action on request:" + requestInfo.getRequestid());
        String requestid = requestInfo.getRequestid();
        try {
            DetailTable[] detailTable = requestInfo.getDetailTableInfo().getDetailTable();
            log.info("RevokeLeaveAction detailTable : [{}], length : {}", Arrays.toString(detailTable), detailTable.length);
            List<Map<String, String>> updateList = new ArrayList<>();
            //遍历获得cx、cxsm和cxlyid并放入updateList
            if (detailTable.length > 0) {
                for (DetailTable dt : detailTable) {
                    Row[] rows = dt.getRow();
                    for (Row r : rows) {
                        Cell[] cells = r.getCell();
                        // Each row builds its own map of the cx, cxsm and cxlyid cells by name.
                        // Cells with other names are ignored, and a repeated name keeps the last
                        // value.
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
                        log.info("RevokeLeaveAction itemMap : [{}]", itemMap);
                        // Rows whose cx is missing, null or anything other than "1" are left out
                        // of the update list.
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
                    // A blank cxlyid gives no trip detail to update, so that row is skipped
                    // quietly.
                    if (StringUtils.isNotBlank(f.get("cxlyid"))) {
                        // Sets cxly to 0 and cxcc to 1, saves the explanation, and stores the
                        // current request id in cxid so the trip detail records which request
                        // revoked it.
                        String sql = "update uf_jcl_kq_ccjl_dt1 set cxly=0,cxcc=1,cxsm=?,cxid=? where id = ?";
                        log.info("RevokeLeaveAction sql : [{}]", sql);
                        DbTools.update(sql, Util.null2String(f.get("cxsm")), requestid, f.get("cxlyid"));
                        log.info("RevokeLeaveAction cxsm : {}, requestid : {}, cxlyid : {}", Util.null2String(f.get("cxsm")), requestid, f.get("cxlyid"));
                    }
                });
            }
            return "1";

        } catch (Exception e) {
            log.info("流程数据报错:RevokeLeaveAction:");
            // The stack trace is written into a string so that the whole trace can go to the log
            // at info level.
            StringWriter errorsWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(errorsWriter));
            log.info(errorsWriter.toString());
            requestInfo.getRequestManager().setMessageid("11111" + requestInfo.getRequestid() + "22222");
            requestInfo.getRequestManager().setMessagecontent("【更改出差撤销状态action】报错，请联系管理员！");
            return "0";
        }
    }

}
