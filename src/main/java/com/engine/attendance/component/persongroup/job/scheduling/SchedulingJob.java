/*
 * Runs as a scheduled cron job that loads every rule-based scheduling record whose date range
 * covers the execution date. It adds the form ids, the `day` field and the execution date to each
 * row, then hands the row to each discovered RegularScheduling strategy whose support method
 * accepts the row's zzqlx value. Rows are processed one after another, and a failure in one row is
 * logged without stopping the others.
 */
package com.engine.attendance.component.persongroup.job.scheduling;

import com.engine.attendance.component.persongroup.job.scheduling.tactics.RegularScheduling;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.common.DateUtil;
import weaver.general.Util;
import weaver.interfaces.schedule.BaseCronJob;

public class SchedulingJob extends BaseCronJob {
    private static final Logger log = LoggerFactory.getLogger(SchedulingJob.class);
    String executeDate;
    private String day;

    /**
     * Each row is offered to every strategy in this list, so more than one strategy can compute
     * the same row if several accept its type.
     */
    private List<RegularScheduling> rulers = new Utils<RegularScheduling>().getAllClassByInterface(RegularScheduling.class);

    @Override
    public void execute() {
        // Defaults to today only when unset; the field keeps that value, so later runs on the same
        // instance reuse the first date.
        if(executeDate == null || "".equals(executeDate)){
            executeDate = DateUtil.getCurrentDate();
        }
        // The range is half-open: a record covers executeDate when bdate <= executeDate < edate.
        String sql = "select * from uf_jcl_kq_glpb where edate > ? and bdate<=?";
        List<Map<String,Object>> dataList = DbTools.getSqlToList(sql, executeDate,executeDate);
        Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
        String modeId = formmodeIdMap.get("uf_jcl_kq_glpb");
        String formmodeid = formmodeIdMap.get("uf_pbjg");
        log.info("dataList : [{}]", dataList);
        dataList.forEach(row -> {
            // 一条规律排班出错不影响其余规律排班
            try {
                row.put("modeId",modeId);
                row.put("day",day);
                row.put("formmodeid",formmodeid);
                row.put("executeDate",executeDate);
                //情况类型
                String zzqlx = Util.null2String(row.get("zzqlx"));
                for (RegularScheduling ruler : rulers) {
                    // An empty or non-numeric zzqlx makes Integer.valueOf throw; the catch below
                    // logs it and skips that row.
                    if (ruler.support(Integer.valueOf(zzqlx))) {
                        ruler.compute(row);
                    }

                }
            } catch (Exception e) {
                log.error("catch error: [{}]", e);
            }
        });
    }
}
