/*
 * Runs as a workflow action that copies every row of detail table 0 into uf_jcl_kq_bdkjl in a
 * single batch insert. Each row gets the person from the main-table field bdkry and the form mode
 * id registered for that table. It also gets a fresh UUID and the current creation date and time.
 * On success it returns "1"; on failure it logs the bound values, sets an error message on the
 * request manager and returns "0".
 */
package com.engine.attendance.workflow.action;

import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.Utils;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSet;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.RequestInfo;

/**
 * 补卡信息导入
 *
 */
public class MakeUpClockImportAction implements Action {
    private static final Logger log = LoggerFactory.getLogger(MakeUpClockImportAction.class);


    @Override
    public String execute(RequestInfo requestInfo) {
        log.info("**********MakeUpClockImportAction import data start**********");
        //获取主表信息
        HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
        // 获取明细表信息
        List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo, 0);
        String userId = mainTableData.get("bdkry");
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_bdkjl");
        RecordSet rs = new RecordSet();
        // Each parameter list below must supply the eleven values in exactly this column order.
        String sql = "insert into uf_jcl_kq_bdkjl (bdkry,dkrq,dksj,dksm,bdklx,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime) values (?,?,?,?,?,?,?,?,?,?,?)";
        List<List> lists = Lists.newArrayList();
        for (Map<String, String> detailTable : detailTableData) {
            // One parameter list is built per detail row, so the batch inserts as many rows as the
            // detail table holds.
            List list = Lists.newArrayList();
            list.add(userId);
            list.add(detailTable.get("bdkrq"));
            list.add(detailTable.get("bdksj"));
            list.add(detailTable.get("bdksm"));
            list.add(detailTable.get("bdklx"));
            list.add(modeId);
            // A new random UUID is drawn for every inserted row.
            list.add(UUID.randomUUID().toString());
            list.add(1);
            list.add(0);
            list.add(DateUtil.getCurrentDate());
            // Only the part after the first space of getCurrentTime is kept, so that string must
            // contain a space.
            list.add(DateUtil.getCurrentTime().split(" ")[1]);
            lists.add(list);
        }
        // The whole batch is run with one executeBatchSql call, and its boolean result decides the
        // action's outcome.
        boolean result = rs.executeBatchSql(sql, lists);
        if (!result) {
            log.error("MakeUpClockImportAction insert data:[{}]", lists);
            log.error("添加失败");
            requestInfo.getRequestManager().setMessageid("11111" + requestInfo.getRequestid() + "22222");
            requestInfo.getRequestManager().setMessagecontent("添加失败！");
            return "0";

        }
        log.info("**********MakeUpClockImportAction import data  end**********");
        return "1";
    }
}
