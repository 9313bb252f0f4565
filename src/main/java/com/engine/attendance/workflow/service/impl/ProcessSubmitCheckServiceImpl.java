/*
 * Decides whether attendance requests for the given dates may still be submitted.
 * processSubmitCheck finds the attendance period records the user has rights to. For each
 * comma-separated date, it loads that period's rows for the date's year and month. A
 * per-department row whose tsbm matches the user's department or a parent sets the deadline;
 * otherwise the period's own deadline does. A closed period or a date after the deadline sets
 * result to "1" with the offending submitDate, and otherwise result stays "0".
 * getEliminationsEvctionList only delegates to a command.
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.workflow.cmd.GetEliminationsEvctionListCmd;
import com.engine.attendance.workflow.service.ProcessSubmitCheckService;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;

/**
 * Description: 申请流程提交校验
 */
public class ProcessSubmitCheckServiceImpl extends Service implements ProcessSubmitCheckService {

    private static final Logger log = LoggerFactory.getLogger(ProcessSubmitCheckServiceImpl.class);

    @Override
    public Map<String, Object> processSubmitCheck(Map<String, Object> params) {
        // 人员编号
        String userId = Util.null2String(params.get("userId"));

        // 申请日期
        String submitDates = Util.null2String(params.get("submitDate"));

        // 获取单据id与formmodeid对应关系
        Map<String, String> formModeIdMap = Utils.getFormmodeIdMap();
        // The form-mode id of the period name form feeds the permission lookup below.
        String modeId = formModeIdMap.get("uf_jcl_kq_kqzqmc");

        Map<String, Object> resultMap = Maps.newHashMap();

        // 默认为0，可以提交
        resultMap.put("result", "0");

        // 通过人员和单据权限获取有权限的考勤周期数据id
        Set<String> attendanceSetIdsSets = CommonUtil.getDataIds(userId, modeId, null, null);
        log.info("attendanceSetIdsSets : {}", attendanceSetIdsSets);

        // 校验日期是否在考勤周期所对应部门的截止日期之前
        for (String submitDate : submitDates.split(",")) {
            // closeDate is cleared for each date so the fallback check below runs again. result
            // and submitDate are not reset, so one blocked date blocks the whole submission and
            // submitDate ends up as the last blocked date.
            resultMap.remove("closeDate");
            // Only the year and month of each date choose the period rows.
            LocalDateTime localDateTime = DateUtil.getTime(submitDate);
            int year = localDateTime.getYear();
            int month = localDateTime.getMonth().getValue();

            String sql = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
            Map<String, Object> departmentMap = DbTools.getSqlToMap(sql, userId);
            String deptid = Util.null2String(departmentMap.get("departmentid"));
            // 查询父部门，包含自身所在部门
            String pdeptids = "";
            try {
                DepartmentComInfo departmentComInfo = new DepartmentComInfo();
                pdeptids = departmentComInfo.getAllParentDepartId(Util.null2String(departmentMap.get("departmentid")), pdeptids);
                // The user's own department is put in front, so the match below covers it as well
                // as every parent.
                pdeptids = deptid + pdeptids;
                log.info("pdeptids : [{}]", pdeptids);
                sql = "select a.zt,a.ksrq,a.gzrq,a.gzsj,b.zt dtzt,b.tsbm,b.gzrq dtgzrq,b.gzsj dtgzsj from uf_jcl_kq_kqzq a left join uf_jcl_kq_kqzq_dt1 b on a.id=b.mainid where a.nd=? and a.mc=? and a.yf=?";
                // 目前理论上只能查出一个有权限的数据
                if (attendanceSetIdsSets.toArray().length > 0) {
                    // 考勤周期集合
                    List<Map<String, Object>> list = DbTools.getSqlToList(sql, year, attendanceSetIdsSets.toArray()[0], month);
                    // Because of the left join, rows without a department detail have an empty
                    // tsbm and are passed over here.
                    for (Map<String, Object> dataMap : list) {
                        // 停考部门
                        String tsbm = Util.null2String(dataMap.get("tsbm"));
                        // 状态（数据是否结束）
                        String dtzt = Util.null2String(dataMap.get("dtzt"));
                        // 开始日期
                        resultMap.put("openDate", dataMap.get("ksrq"));
                        // 不是停考
                        if ("".equals(tsbm)) {
                        } else {
                            // Only a detail row naming the user's department or one of its parents
                            // applies, and closeDate is set only then, which decides whether the
                            // fallback below runs.
                            if (CommonUtil.ifContainStr(pdeptids, tsbm, ",")) {
                                // 获取该停考部门的截止日期日
                                String gzrq = Util.null2String(dataMap.get("dtgzrq")) + " " + Util.null2String(dataMap.get("dtgzsj")) + ":00";
                                // 截止日期
                                resultMap.put("closeDate", gzrq);

                                // dtzt "1" blocks regardless of time. Example: with dtgzrq
                                // 2024-05-05 and dtgzsj 18:00, gzrq is "2024-05-05 18:00:00", and
                                // a date of 2024-05-05 18:30 is 30 minutes later and is blocked.
                                if (dtzt.equals("1")) {
                                    //已结束，则不能提交
                                    resultMap.put("result", "1");
                                    resultMap.put("submitDate", submitDate);
                                } else {
                                    // 申请日期与截止日期相差的分钟数
                                    int betweenMinutes = DateUtil.getBetweenMinutes(gzrq, submitDate, DateUtil.yyyyMMddHHmm);
                                    // true 则提单时间在截止日期后（那就不能提单了）
                                    if (betweenMinutes > 0) {
                                        resultMap.put("result", "1");
                                        resultMap.put("submitDate", submitDate);
                                    }
                                }
                            }
                        }
                    }

                    // The period-level deadline applies only when no department row matched for
                    // this date.
                    if (resultMap.get("closeDate") == null) {
                        for (Map<String, Object> dataMap : list) {
                            // 状态（数据是否结束）
                            String zt = Util.null2String(dataMap.get("zt"));
                            // 获取考勤周期的截止日期
                            String gzrq = Util.null2String(dataMap.get("gzrq")) + " " + Util.null2String(dataMap.get("gzsj")) + ":00";
                            // 截止日期
                            resultMap.put("closeDate", gzrq);
                            // Applies the same rules as the department row, using the main
                            // record's zt, gzrq and gzsj; with several joined rows, the last one
                            // leaves its closeDate.
                            if (zt.equals("1")) {
                                //已结束，则不能提交
                                resultMap.put("result", "1");
                                resultMap.put("submitDate", submitDate);
                            } else {
                                // 申请日期与截止日期相差的分钟数
                                int betweenMinutes = DateUtil.getBetweenMinutes(gzrq, submitDate, DateUtil.yyyyMMddHHmm);
                                // true 则提单时间在截止日期后（那就不能提单了）
                                if (betweenMinutes > 0) {
                                    resultMap.put("result", "1");
                                    resultMap.put("submitDate", submitDate);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception for a date is logged and the loop moves on, so that date neither
                // blocks nor clears a block.
                log.error("catch error :{}", e);
            }
        }

        return resultMap;
    }

    @Override
    public Map<String, Object> getEliminationsEvctionList(Map<String, Object> params) {
        // Runs a command built from the parameters alone, unlike the leave record query, which
        // also passes the user.
        return commandExecutor.execute(new GetEliminationsEvctionListCmd(params));
    }
}
