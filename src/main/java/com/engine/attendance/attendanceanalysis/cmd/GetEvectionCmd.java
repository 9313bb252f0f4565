/*
 * Finds a user's business-trip records near an analysis date and turns them into attendance data.
 * The results are trip-type settings, all-day trip durations and extra schedule segments. Trip
 * detail rows starting from the day before to the day after are read, skipping rows whose cxcc is
 * set. They are filtered against the day's schedule, which must hold at least one segment. The
 * trip types collected during filtering drive a second query for their attendance item settings.
 * The result map always carries evectionList, evectionItems and evectionSchedule, and
 * alldayEvection appears only when an all-day trip is kept.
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class GetEvectionCmd extends AbstractCommonCommand<Map<String, Object>> {

    private final static Logger log = LoggerFactory.getLogger(GetEvectionCmd.class);

    public GetEvectionCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {

        Map<String, Object> resultMap = Maps.newHashMap();
        String userId = Util.null2String(params.get("userId"));

        String analysisDate = Util.null2String(params.get("analysisDate"));

        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String sql = "select b.ccr,a.cclx,a.ccsd,b.ksrq,b.jsrq,b.kssj,b.jssj,b.ccsc,b.qtcc,b.btcc,b.cxcc from uf_jcl_kq_ccjl a left join uf_jcl_kq_ccjl_dt1 b on a.id = b.mainid where b.ccr=? and b.ksrq>=? and b.ksrq<=? and (b.cxcc=0 or b.cxcc is null)";
        // Start dates from the day before through the day after are fetched, which is what lets
        // gsrq below be YESTERDAY or NEXTDAY.
        List<Map<String, Object>> evectionList = DbTools.getSqlToList(sql, userId, DateUtil.beforeDay(analysisDate, 1L), DateUtil.afterDay(analysisDate, 1L));


        //如果没有出差数据，则对返回的数据进行赋值，并返回空
        Map<String, Map<String, Object>> evectionItems = Maps.newHashMap();
        // Fails on an empty schedule list, so at least one segment is required. These two times
        // bound the working span used for ccsd "1" rows.
        String firstKssj = Utils.getkssjTime(scheduleResult.get(0), analysisDate);
        String lastjssj = Utils.getjssjTime(scheduleResult.get(scheduleResult.size() - 1), analysisDate);
        Set<String> cclxSet = Sets.newHashSet();
        List<Map<String, Object>> haveEvectionList = evectionList.stream().filter(e -> {
            String kssj = e.get("ksrq") + " " + e.get("kssj");
            String jssj = e.get("jsrq") + " " + e.get("jssj");
            // A row is kept when it starts on the analysis date and ccsd is not "1". A ccsd "1"
            // row is kept only when its span strictly overlaps the span from the first segment
            // start to the last segment end. Each kept row adds its cclx to cclxSet as a side
            // effect of filtering.
            if (e.get("ksrq").equals(analysisDate) && !"1".equals(e.get("ccsd"))) {
                //当天开始   0
                cclxSet.add(e.get("cclx").toString());
                return true;
            } else if ("1".equals(e.get("ccsd")) && DateUtil.getTime(kssj).compareTo(DateUtil.getTime(lastjssj)) < 0 && DateUtil.getTime(jssj).compareTo(DateUtil.getTime(firstKssj)) > 0) {
                //kssj<lastjssj    jssj>firstkssj
                cclxSet.add(e.get("cclx").toString());
                return true;
            }
            return false;
        }).collect(Collectors.toList());

        log.info("haveEvectionList : [{}]", haveEvectionList);
        List<Map<String, Object>> resultList = Lists.newArrayList();
        List<Map<String, Object>> evectionSchedule = Lists.newArrayList();

        // The map and list are stored before they are filled, so entries added in the loop below
        // still appear in the returned map. The early return below therefore yields them empty.
        resultMap.put("evectionList", haveEvectionList);
        resultMap.put("evectionItems", evectionItems);
        resultMap.put("evectionSchedule", evectionSchedule);
        if (cclxSet.size() == 0) {
            return resultMap;
        }
        //然后去关联出勤项目
        sql = "select id,hsl,hsdw,lgsbxydk,tqlghlfzs,fgsbxydk,thfghlfzs,tybcndbjlhbjs,zdycbcndfgzsd,zdycrqqjndxxb,zysd from uf_jcl_kq_kqxm where id in (" + String.join(",", Collections.nCopies(cclxSet.size(), "?")) + ")";
        Map<String, List<Map<String, Object>>> collect = DbTools.getSqlToList(sql, cclxSet.toArray(new String[0])).stream().collect(Collectors.groupingBy(e -> e.get("id").toString()));

        for (Map<String, Object> evectionData : haveEvectionList) {
            // Uses the first item row for the trip type. The lookup assumes every kept cclx has a
            // matching item id.
            final Map<String, Object> evectionItem = collect.get(evectionData.get("cclx")).get(0);
            if (CheckBoxEnum.CHECKED.getKey().equals(evectionData.get("qtcc"))) {
                Map<String, Object> map = Maps.newHashMap();

                //全天出差的时长使用第一个班段的额定时长
                map.put("item", evectionData.get("cclx"));
                map.put("itemduration", scheduleResult.get(0).get("edsc"));
                resultList.add(map);
                // The same list is stored again each time, so alldayEvection collects one entry
                // per all-day row.
                resultMap.put("alldayEvection", resultList);
            }
            evectionItems.put(evectionData.get("cclx").toString(), evectionItem);
            // Only rows with both a start and an end time become segments. Rows missing either
            // still contribute their type to evectionItems.
            if (!"".equals(Util.null2String(evectionData.get("kssj"))) && !"".equals(Util.null2String(evectionData.get("jssj")))) {
                //有开始和结束时间的出差记录按时段生成排班
                Map<String, Object> evectionMap = new HashMap() {{
                    put("bcxx", scheduleResult.get(0).get("bcxx"));
                    put("bcsdxx", scheduleResult.get(0).get("bcsdxx"));
                    put("edsc", scheduleResult.get(0).get("edsc"));
                    put("bdlx", ClassSegmentTypeEnum.EVECTION.getKey());
                    put("dtkssj", evectionData.get("kssj"));
                    put("dtjssj", evectionData.get("jssj"));
                    put("ksdk", evectionItem.get("fgsbxydk"));
                    put("jsdk", evectionItem.get("lgsbxydk"));
                    put("tqdkfzs", "60");
                    put("thdkfzs", "60");
                    put("tqlghlfzs", evectionItem.get("tqlghlfzs"));
                    put("thfghlfzs", evectionItem.get("thfghlfzs"));
                }};
                //根据开始日期确定归属日期
                String ksrq = Util.null2String(evectionData.get("ksrq"));
                // Example: ksrq one day before analysisDate gives YESTERDAY, and the same day
                // gives NOWDAY.
                if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) == 0) {
                    evectionMap.put("gsrq", ClassBelongToEnum.NOWDAY.getKey());
                } else if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) < 0) {
                    evectionMap.put("gsrq", ClassBelongToEnum.YESTERDAY.getKey());
                } else if (DateUtil.getTime(ksrq).compareTo(DateUtil.getTime(analysisDate)) > 0) {
                    evectionMap.put("gsrq", ClassBelongToEnum.NEXTDAY.getKey());
                }
                //那么就将排班填入schedule的result类循环中去
                evectionSchedule.add(evectionMap);
            }
        }
        return resultMap;
    }
}
