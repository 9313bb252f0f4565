/*
 * Loads one person's leave records around an analysis day and prepares them for attendance
 * analysis. execute queries leave details whose start date falls in a range around analysisDate
 * and keeps those that belong to the day. It then looks up the attendance item for each kept leave
 * type. It returns the kept records, the items keyed by type id, and schedule-like segments for
 * timed leave. The schedule rows passed in params bound the window used to match leave flagged
 * cxjqj.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassBelongToEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class GetAskForLeaveCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(GetAskForLeaveCmd.class);

    public GetAskForLeaveCmd(Map<String, Object> params) {
        this.params = params;
    }


    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        // 人员
        String userId = Util.null2String(params.get("userId"));
        // 日期
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        // 查出个人在日期范围的请假记录
        String sql = "select a.qjry,a.jqlx,a.cxjqj,b.ksrq,b.kssj,b.jsrq,b.jssj,b.qjsc,b.qtj,b.btj from uf_jcl_kq_qjjl a left join uf_jcl_kq_qjjl_dt1 b on a.id = b.mainid where a.qjry=? and b.ksrq>=? and b.ksrq<=? and (b.cxqj=0 or b.cxqj is null)";
        // The start-date bounds come from DateUtil.beforeDay and afterDay applied to analysisDate.
        // A detail row counts only when cxqj is 0 or null.
        List<Map<String, Object>> askForLeaveList = DbTools.getSqlToList(sql, userId, DateUtil.beforeDay(analysisDate, 1L), DateUtil.afterDay(analysisDate, 1L));
        Map<String, Map<String, Object>> askForLeaveItems = Maps.newHashMap();
        // The shift window runs from the first schedule row's start to the last row's end, so
        // scheduleResult must be non-empty.
        String firstKssj = Utils.getkssjTime(scheduleResult.get(0), analysisDate);
        String lastjssj = Utils.getjssjTime(scheduleResult.get(scheduleResult.size() - 1), analysisDate);
        Set<String> jqlxSet = Sets.newHashSet();
        // A record is kept if it starts on analysisDate and cxjqj is not 1, or if cxjqj is 1 and
        // it overlaps the shift window: its start is before the window end and its end is after
        // the window start. Leave from 09:00 to 11:00 against an 08:00–17:00 window passes both
        // tests. Each kept record's jqlx is collected for the item query.
        List<Map<String, Object>> haveAskForLeaveList = askForLeaveList.stream().filter(e -> {
            String kssj = e.get("ksrq") + " " + e.get("kssj");
            String jssj = e.get("jsrq") + " " + e.get("jssj");
            if (e.get("ksrq").equals(analysisDate) && !"1".equals(e.get("cxjqj"))) {
                jqlxSet.add(e.get("jqlx").toString());
                return true;
            } else if ("1".equals(e.get("cxjqj")) && DateUtil.getTime(kssj).compareTo(DateUtil.getTime(lastjssj)) < 0 &&
                    DateUtil.getTime(jssj).compareTo(DateUtil.getTime(firstKssj)) > 0) {
                jqlxSet.add(e.get("jqlx").toString());
                return true;
            }
            return false;
        }).collect(Collectors.toList());
        log.info("haveAskForLeaveList : [{}]", haveAskForLeaveList);
        List<Map<String, Object>> resultList = Lists.newArrayList();
        List<Map<String, Object>> askForLeaveSchedule = Lists.newArrayList();
        // The item map and the segment list are stored before the loop fills them, so entries
        // added later still appear in the returned map. askForLeaveList and askForLeaveItems use
        // the same keys ComputeAttendanceDurationCmd reads.
        resultMap.put("askForLeaveList", haveAskForLeaveList);
        resultMap.put("askForLeaveItems", askForLeaveItems);
        resultMap.put("askForLeaveSchedule", askForLeaveSchedule);
        // With no kept records the item query is skipped and empty collections are returned; an
        // empty IN list would not be valid SQL.
        if (jqlxSet.size() == 0) {
            return resultMap;
        }
        // 查询假期类型对应的考勤项目
        sql = "select id,hsl,hsdw,lgsbxydk,tqlghlfzs,fgsbxydk,thfghlfzs,tybcndbjlhbjs,zdycbcndfgzsd,zdycrqqjndxxb,zysd from uf_jcl_kq_kqxm where id in (" + String.join(",", jqlxSet) + ")";
        // Items are grouped by id string, and the loop takes the first row for each record's jqlx,
        // so every kept type is expected to have a row.
        Map<String, List<Map<String, Object>>> collect = DbTools.getSqlToList(sql).stream().collect(Collectors.groupingBy(e -> e.get("id").toString()));
        for (Map<String, Object> askForLeaveData : haveAskForLeaveList) {
            //查询请假的详情
            Map<String, Object> askForLeaveItem = collect.get(askForLeaveData.get("jqlx")).get(0);
            // A whole-day flag adds an entry that charges the shift's rated hours to that leave
            // type. The alldayVaction key is set only when at least one kept record carries the
            // flag.
            if (CheckBoxEnum.CHECKED.getKey().equals(askForLeaveData.get("qtj"))) {
                Map<String, Object> map = Maps.newHashMap();
                map.put("item", askForLeaveData.get("jqlx"));
                map.put("itemduration", scheduleResult.get(0).get("edsc"));
                resultList.add(map);
                resultMap.put("alldayVaction", resultList);
            }
            //请假异常项数据
            askForLeaveItems.put(askForLeaveData.get("jqlx").toString(), askForLeaveItem);
            // Only records with both a start and an end time get a segment. It is typed as leave,
            // carries the first shift row's class info, and takes its punch requirements and
            // tolerance fields from the item, with a fixed 60 for tqdkfzs and thdkfzs.
            if (!"".equals(Util.null2String(askForLeaveData.get("kssj"))) && !"".equals(Util.null2String(askForLeaveData.get("jssj")))) {
                //有具体时间的
                Map<String, Object> askForLeaveMap = new HashMap<String, Object>() {
                    {
                        put("bcxx", scheduleResult.get(0).get("bcxx"));
                        put("bcsdxx", scheduleResult.get(0).get("bcsdxx"));
                        put("edsc", scheduleResult.get(0).get("edsc"));
                        put("bdlx", ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey()); // 请假
                        put("dtkssj", askForLeaveData.get("kssj"));
                        put("dtjssj", askForLeaveData.get("jssj"));
                        put("ksdk", askForLeaveItem.get("fgsbxydk"));
                        put("jsdk", askForLeaveItem.get("lgsbxydk"));
                        put("tqdkfzs", "60");
                        put("thdkfzs", "60");
                        put("tqlghlfzs", askForLeaveItem.get("tqlghlfzs"));
                        put("thfghlfzs", askForLeaveItem.get("thfghlfzs"));
                    }
                };
                String ksrq = Util.null2String(askForLeaveData.get("ksrq"));
                // 归属日区分今日班，昨日班，次日班
                if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) == 0) {
                    askForLeaveMap.put("gsrq", ClassBelongToEnum.NOWDAY.getKey());
                } else if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) < 0) {
                    askForLeaveMap.put("gsrq", ClassBelongToEnum.YESTERDAY.getKey());
                } else if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) > 0) {
                    askForLeaveMap.put("gsrq", ClassBelongToEnum.NEXTDAY.getKey());
                }
                askForLeaveSchedule.add(askForLeaveMap);
            }
        }

        return resultMap;
    }
}
