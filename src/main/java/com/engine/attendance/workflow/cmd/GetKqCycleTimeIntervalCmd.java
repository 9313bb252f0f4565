/*
 * Decides, for a user and a batch of submitted rows, which rows have a business date inside an
 * attendance cycle that counts as closed. It first resolves the user's cycle setting through
 * CommonUtil.getDataIds, falling back to the row marked mrzq=1. It then loads that setting's
 * cycles for every year present in the rows, together with their detail lines, and builds the
 * user's department chain. Each row's date is matched to the cycles containing it. Rows in a
 * closed cycle go to closeList, rows with no cycle go to nocycleList, and each matched cycle's
 * range goes to dataList. "status" turns false when no setting is found or an exception occurs.
 */
package com.engine.attendance.workflow.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;

public class GetKqCycleTimeIntervalCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(GetKqCycleTimeIntervalCmd.class);

    /**
     * Only params are stored; execute reads userId, submitDataList, submitStr and submitDate from
     * them.
     */
    public GetKqCycleTimeIntervalCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }


    /**
     * 通过业务日期判断是否挂起
     */
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String userId = Util.null2String(this.params.get("userId"));
        // submitStr names the key inside each row that holds its date, and submitDate is the
        // moment compared against cycle closing times.
        List<Map<String, Object>> submitDataList = (List<Map<String, Object>>) this.params.get("submitDataList");
        String submitStr = Util.null2String(this.params.get("submitStr"));
        String submitDate = Util.null2String(this.params.get("submitDate"));
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("status", true);
        Set<String> yearSet = Sets.newHashSet();
        // The year is the text before the first "-", so a value shaped yyyy-MM-dd contributes
        // yyyy. The distinct years become the nd filter below.
        for (Map<String, Object> map : submitDataList) {
            yearSet.add(map.get(submitStr).toString().split("-")[0]);
        }
        log.info("GetKqCycleTimeIntervalCmd userId:[{}],submitDateList:[{}],submitStr:[{}]", userId, submitDataList, submitStr);
        // The form mode id of the cycle-setting table is used to fetch the setting ids that apply
        // to this user.
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_kqzqmc");
        Set<String> attendanceSetIdsSets = CommonUtil.getDataIds(userId, modeId, null, null);
        log.info("attendanceSetIdsSets : {}", attendanceSetIdsSets);
        if (attendanceSetIdsSets.size() == 0) {
            // With no setting of its own, the user falls back to the first row flagged mrzq=1, if
            // any.
            String sql = "select id from uf_jcl_kq_kqzqmc where mrzq=1";
            List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);
            if (dataList.size() > 0) {
                attendanceSetIdsSets.add(dataList.get(0).get("id").toString());
            }
        }
        String sql = "select id,departmentid,subcompanyid1 from hrmresource where id =?";
        Map<String, Object> departmentMap = DbTools.getSqlToMap(sql, userId);
        String deptid = Util.null2String(departmentMap.get("departmentid"));
        String pdeptids = "";//部门上级部门ID
        List<Map<String, Object>> closeList = Lists.newArrayList();//正常挂起数据
        List<String> nocycleList = Lists.newArrayList();//没有周期数据
        List<Map<String, Object>> dataList = Lists.newArrayList();
        try {
            new DepartmentComInfo();
            // The returned ancestor ids are prefixed with the user's own department id, so
            // special-department checks cover the whole chain and match with "," as the separator.
            pdeptids = DepartmentComInfo.getAllParentDepartId(Util.null2String(departmentMap.get("departmentid")), pdeptids);
            pdeptids = deptid + pdeptids;
            log.info("pdeptids : [{}]", pdeptids);

            // The IN list gets one placeholder per distinct year; for example, two years give "in
            // (?,?)". The left join repeats a cycle once per detail line, so one cycle can yield
            // several rows with different tsbm values.
            sql = "select a.zt,a.ksrq,a.jsrq,a.gzrq,a.gzsj,b.zt dtzt,b.tsbm,b.gzrq dtgzrq,b.gzsj dtgzsj from uf_jcl_kq_kqzq a " +
                    "left join uf_jcl_kq_kqzq_dt1 b on a.id=b.mainid where  a.mc=? and a.nd in ("+String.join(",", Collections.nCopies(yearSet.size(), "?"))+")";
            // This early return carries only status false, without closeList, nocycleList or
            // dataList keys.
            if(attendanceSetIdsSets.toArray().length == 0){
                resultMap.put("status", false);
                return resultMap;
            }
            List<Object> sqlParams = Lists.newArrayList();
            // Only the first element of the id set is used as the mc value.
            sqlParams.add(attendanceSetIdsSets.toArray()[0]);
            sqlParams.addAll(yearSet);
            List<Map<String, Object>> list = DbTools.getSqlToList(sql, sqlParams.toArray());
            log.info("GetKqCycleTimeIntervalCmd list : [{}]", list);
            for (Map<String, Object> detailData : submitDataList) {
                String ksrq = Util.null2String(detailData.get(submitStr)).split(" ")[0];
                // A cycle matches when ksrq <= date <= jsrq, inclusive at both ends. The row's
                // value is cut at the first space, so only its date part is compared.
                List<Map<String, Object>> cycleTime = list.stream().filter(e1 -> DateUtil.getTime(e1.get("ksrq").toString()).compareTo(DateUtil.getTime(ksrq)) <= 0
                        && DateUtil.getTime(e1.get("jsrq").toString()).compareTo(DateUtil.getTime(ksrq)) >= 0).collect(Collectors.toList());
                log.info("数据业务日期:[{}],周期数据:[{}]", ksrq, cycleTime);

                if (cycleTime.size() > 0) {
                    // One range entry is added per matched row, so rows in the same cycle add
                    // repeated entries.
                    Map<String,Object> date=Maps.newHashMap();
                    date.put("startDate",cycleTime.get(0).get("ksrq"));
                    date.put("endDate",cycleTime.get(0).get("jsrq"));
                    dataList.add(date);
                    String zt = Util.null2String(cycleTime.get(0).get("zt"));//周期状态
                    String gzrq = Util.null2String(cycleTime.get(0).get("gzrq"));//周期关闭日期
                    String gzsj = Util.null2String(cycleTime.get(0).get("gzsj"));//周期关闭时间

                    // The first joined line whose tsbm lies on the user's department chain
                    // overrides the default, which is the first matched row.
                    Map<String, Object> tsbmData = cycleTime.get(0);//人员部门链上的特殊部门明细，没有则取第一条
                    for (Map<String, Object> e1 : cycleTime) {
                        if (CommonUtil.ifContainStr(pdeptids, Util.null2String(e1.get("tsbm")), ",")) {
                            tsbmData = e1;
                            break;
                        }
                    }
                    String tsbm = Util.null2String(tsbmData.get("tsbm"));//特殊部门
                    String dtzt = Util.null2String(tsbmData.get("dtzt"));//特殊明细周期状态
                    String dtgzrq = Util.null2String(tsbmData.get("dtgzrq"));//特殊明细关闭日期
                    String dtgzsj = Util.null2String(tsbmData.get("dtgzsj"));//特殊明细关闭时间
                    if (!"".equals(tsbm) && CommonUtil.ifContainStr(pdeptids, tsbm, ",")) {
                        // For a department on the chain, the cycle counts as closed when the
                        // detail status is "1" or submitDate is after dtgzrq plus dtgzsj with
                        // ":00" appended as seconds.
                        if ("1".equals(dtzt)||DateUtil.getTime(submitDate).compareTo(DateUtil.getTime(dtgzrq+ " " + dtgzsj + ":00")) > 0) {
                            // Each closed entry keeps the row's original date value and every
                            // matching cycle row.
                            closeList.add(new HashMap<String, Object>() {{
                                put("rq", detailData.get(submitStr));
                                put("cycle", cycleTime);
                            }});
                        }
                    } else {
                        // Otherwise the main cycle counts as closed when its status is "1" or "2",
                        // or when submitDate is past its closing date and time.
                        if ("1".equals(zt) || "2".equals(zt) || DateUtil.getTime(submitDate).compareTo(DateUtil.getTime(gzrq + " " + gzsj + ":00")) > 0) {
                            closeList.add(new HashMap<String, Object>() {{
                                put("rq", detailData.get(submitStr));
                                put("cycle", cycleTime);
                            }});
                        }
                    }


                } else {
                    nocycleList.add(detailData.get(submitStr).toString());
                }
            }
        } catch (Exception e) {
            // After a failure, status becomes false, but the lists filled so far are still
            // returned below.
            log.error("catch error :{}",e);
            resultMap.put("status", false);
        }

        log.info("GetKqCycleTimeIntervalCmd closeList : [{}]", closeList);
        log.info("GetKqCycleTimeIntervalCmd nocycleList : [{}]", nocycleList);
        resultMap.put("closeList", closeList);
        resultMap.put("nocycleList", nocycleList);
        resultMap.put("dataList", dataList);
        return resultMap;
    }
}
