/*
 * Builds, for one scheduled person, a per-date ordered list of shift segments and inserts that
 * person's overtime-plan entries into it. It also pairs clock points into numbered in/out columns.
 * Scheduling rows come from schedulingResultsService and are joined with shift detail rows and
 * overtime-plan rows from the database. The year's date-type calendar comes from GetDateCmd. The
 * other methods hand their params to a command through the inherited commandExecutor and unwrap a
 * single key from the command's result map.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.ComputeAttendanceDurationCmd;
import com.engine.attendance.attendanceanalysis.cmd.GetClockInPointCmd;
import com.engine.attendance.attendanceanalysis.cmd.GetClockInTimeListCmd;
import com.engine.attendance.attendanceanalysis.cmd.RecordDataCmd;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.attendance.component.persongroup.service.impl.SchedulingResultsServiceImpl;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassBelongToEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.cmd.GetDateCmd;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class UtilServiceImpl extends Service implements UtilService {

    private static final Logger log = LoggerFactory.getLogger(UtilServiceImpl.class);

    /**
     * Used only by getSchedulingInFormation to fetch the person's scheduling rows for the
     * requested range.
     */
    private SchedulingResultsService schedulingResultsService = ServiceUtil.getService(SchedulingResultsServiceImpl.class);

    /**
     * Returns two entries: "schedulingMapBydate" holds the raw scheduling rows grouped by bcrq,
     * and "schedulingResultsMap" maps each date to its segment list, with the overtime-plan
     * segments merged in by start time.
     */
    @Override
    public Map<String, Object> getSchedulingInFormation(Map<String, Object> params) {
        Map<String, Object> schedulingResultsMap = schedulingResultsService.queryDataTableActualUse(params);
        List<Map<String, Object>> schedulingResultsList = (List<Map<String, Object>>) schedulingResultsMap.get("data");
        // All grouping below uses the list returned by Utils.getSchedulingList, not the raw "data"
        // rows.
        schedulingResultsList = Utils.getSchedulingList(schedulingResultsList);
        Map<String, Object> schedulMap = Maps.newHashMap();
        // glpb comes from the first scheduling row's pbgl and stays empty when there are no rows;
        // it is later handed to GetDateCmd.
        String glpb = "";
        if (schedulingResultsList.size() > 0){
            glpb = Util.null2String(schedulingResultsList.get(0).get("pbgl"));
        }
        // The group key is the text of bcxx before the first '-', so "12-x" and "12" both land
        // under "12"; these keys drive the IN clause and the lookup back from the detail rows.
        Map<String, List<Map<String, Object>>> schedulingMap = schedulingResultsList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("bcxx")).split("-")[0]));
        Map<String, List<Map<String, Object>>> schedulingMapBydate = schedulingResultsList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("bcrq"))));
        schedulMap.put("schedulingMapBydate", schedulingMapBydate);
        Map<String, List<Map<String, Object>>> resultMap = Maps.newHashMap();
        // 班次信息表
        String sql = "select a.id bcxx,a.edsc,a.zgzsc,a.bcsdxx,a.sfdx,a.sfkt,b.bdlx,a.btgz,a.fgsjd,a.zddxfz,a.dxhs,b.kssj dtkssj,b.jssj dtjssj,b.ksdk,b.jsdk,b.tqdkfzs,b.thdkfzs,b.edxss,b.sfdx dtsfdx,b.zddxfz dtzddxfz,b.dxhs dtdxhs,b.gsrq from uf_jcl_kq_bcxx a left join uf_jcl_kq_bcxx_dt1 b on a.id=b.mainid where a.id in (";
        String bcxxIds = "";
        // Builds a comma-joined id list and skips the blank key produced by rows without bcxx; for
        // example, keys "12", "15" and "" give "12,15,".
        for (Map.Entry<String,List<Map<String, Object>>> entry:schedulingMap.entrySet()){
            if (!entry.getKey().equals("")){
                bcxxIds = bcxxIds+entry.getKey()+",";
            }
        }
        List<Map<String, Object>> dataList = Lists.newArrayList();
        // The query runs only when at least one id exists; dropping the trailing comma turns
        // "12,15," into "12,15".
        if(!"".equals(bcxxIds)){
            bcxxIds = bcxxIds.substring(0,bcxxIds.length()-1);
            // Ordering by gsrq then kssj keeps each shift's segments chronological. The overtime
            // insertion below treats the first and last list elements as the earliest and latest
            // segment starts.
            sql = sql+bcxxIds+") order by b.gsrq,b.kssj";
            dataList = DbTools.getSqlToList(sql);
            // Detail rows are keyed by a.id, which matches the schedulingMap keys, so each group
            // finds the dates scheduled with that shift.
            Map<String, List<Map<String, Object>>> dataMap = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("bcxx"))));
            dataMap.entrySet().forEach(e -> {
                List<Map<String, Object>> schedulingList = schedulingMap.get(e.getKey());
                List<Map<String, Object>> bcxxs = e.getValue();
                // Every scheduled date gets its own copies of the segment rows, so the per-date
                // rqlx and sfxx values do not leak into other dates that share the shift.
                for (Map<String, Object> scheduling : schedulingList) {
                    String bcrq = Util.null2String(scheduling.get("bcrq"));
                    String rqlx = Util.null2String(scheduling.get("rqlx"));
                    String sfxx = Util.null2String(scheduling.get("sfxx"));
                    List<Map<String, Object>> classs = Lists.newArrayList();
                    for (Map<String, Object> map3 : bcxxs) {
                        Map<String, Object> newMap = Maps.newHashMap();
                        newMap.putAll(map3);
                        newMap.put("rqlx",rqlx);
                        newMap.put("sfxx",sfxx);
                        classs.add(newMap);
                    }
                    resultMap.put(bcrq, classs);
                }
            });
        }

        // 加班计划表
        sql = "select b.jbry,b.ksrq,b.kssj,a.jblx,b.jsrq,b.jssj,b.jbsc from uf_jcl_kq_jbjh a left join uf_jcl_kq_jbjh_dt1 b on a.id=b.mainid where b.jbry =?"+" and b.ksrq>=? and b.ksrq<=? and (b.jbcx=0 or b.jbcx is null)";
        // Only overtime plans for person pbdx that start within startDate..endDate are included,
        // and the jbcx filter keeps only rows where it is 0 or null; rows are grouped by ksrq, and
        // only the first row per date is used below.
        Map<String, List<Map<String, Object>>> overtimePlanMap = DbTools.getSqlToList(sql, params.get("pbdx"), params.get("startDate"), params.get("endDate")).stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("ksrq"))));
        List<Map<String, Object>> attendanceItems =  (List<Map<String, Object>>) params.get("attendanceItems");
        Map<String, Object> dateParam = Maps.newHashMap();
        // nd is the text of startDate before the first '-', so the date-type calendar is fetched
        // for the start year only.
        dateParam.put("nd",Util.null2String(params.get("startDate")).split("-")[0]);
        dateParam.put("glpb",glpb);
        Map<String,Object> result = commandExecutor.execute(new GetDateCmd(dateParam));
        List<Map<String,Object>> list = (List<Map<String,Object>>) result.get("data");
        // Lookup from date (rq) to date type (rqlx), used to fill rqlx on each overtime segment.
        Map<String,String> dateMap = list.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("rq")),e1 -> Util.null2String(e1.get("rqlx"))));
        // Each overtime date gets one synthetic segment; a date with no shift segments first
        // receives an empty list, so the plan becomes its only entry.
        for (Map.Entry<String, List<Map<String, Object>>> e : overtimePlanMap.entrySet()) {
            if (resultMap.get(e.getKey()) == null) {
                resultMap.put(e.getKey(), Lists.newArrayList());
            }
            List<Map<String, Object>> resultList = resultMap.get(e.getKey());
            List<Map<String, Object>> schedulingdateMap = schedulingMapBydate.get(e.getKey());

            Map<String, Object> overtimePlan = e.getValue().get(0);
            Map<String,Object> map = Maps.newHashMap();
            // sfkt is "1" when the plan's start and end dates differ and "0" when it ends on its
            // start date.
            if (!overtimePlan.get("ksrq").equals(overtimePlan.get("jsrq"))){
                map.put("sfkt","1");
            }else {
                map.put("sfkt","0");
            }
            // 考勤项目表
            String querySql = "select id,id `key`,ksjbbxydk,jsjbbxydk,tqdkyxfzs,thdkyxfzs,jbwdhlfzs,jbzzhlfzs,tqdkjrjb,thdkjrjb,jbscbdccsqsc,zdkcjcxxsc,ccclfs,rzdjbxss,yzdjbxss,zzdjbxss,jbzdzjqye,jbqsfzs,ccqszhdhsfzs,hsl,hsdw from uf_jcl_kq_kqxm where id=?";
            // The attendance item rows are re-read for this plan's jblx; the whole list is stored
            // under jblx, and its first row overrides the clock-in defaults set below.
            attendanceItems = DbTools.getSqlToList(querySql,overtimePlan.get("jblx"));
            // bcxx and bcsdxx come from the date's first scheduling row, falling back to "0" and
            // "" when the date has none.
            map.put("bcxx",schedulingdateMap !=null && schedulingdateMap.get(0) !=null ? Util.null2String(schedulingdateMap.get(0).get("bcxx")).split("-")[0] : "0");
            map.put("bcsdxx",schedulingdateMap !=null && schedulingdateMap.get(0) !=null ? schedulingdateMap.get(0).get("bcsdxx") : "");
            // Rated duration and the sfdx, zddxfz and dxhs fields are copied from the date's first
            // shift segment; without a segment, only edsc is set, as "0".
            if (resultList.size() > 0) {
                map.put("edsc",Util.null2String(resultList.get(0).get("edsc")));
                map.put("sfdx",Util.null2String(resultList.get(0).get("sfdx")));
                map.put("zddxfz",Util.null2String(resultList.get(0).get("zddxfz")));
                map.put("dxhs",Util.null2String(resultList.get(0).get("dxhs")));
            } else {
                map.put("edsc","0");
            }
            map.put("bdlx", ClassSegmentTypeEnum.OVERTIME_PLAN.getKey());
            map.put("dtkssj", overtimePlan.get("kssj"));
            map.put("dtjssj", overtimePlan.get("jssj"));
            // The defaults (no required start or end clock, 60-minute early and late windows)
            // apply only when no attendance item row is found.
            map.put("ksdk", "0");
            map.put("jsdk", "0");
            if (schedulingdateMap != null && schedulingdateMap.size() > 0){
                map.put("sfxx",Util.null2String(schedulingdateMap.get(0).get("sfxx")));
            }
            map.put("tqdkfzs", "60");
            map.put("thdkfzs", "60");
            map.put("rqlx",dateMap.get(e.getKey()));
            map.put("edxss",overtimePlan.get("jbsc"));
            map.put("jblx", attendanceItems);
            map.put("gsrq", ClassBelongToEnum.NOWDAY.getKey());
            if (attendanceItems.size() > 0){
                map.put("ksdk", attendanceItems.get(0).get("ksjbbxydk"));
                map.put("jsdk", attendanceItems.get(0).get("jsjbbxydk"));
                map.put("tqdkfzs", attendanceItems.get(0).get("tqdkyxfzs"));
                map.put("thdkfzs", attendanceItems.get(0).get("thdkyxfzs"));
                map.put("jbwdhlfzs", attendanceItems.get(0).get("jbwdhlfzs"));
                map.put("jbzzhlfzs", attendanceItems.get(0).get("jbzzhlfzs"));
            }

            // The plan's start datetime (ksrq plus kssj) is compared with the start times that
            // Utils.getkssjTime derives for the first and last existing segments.
            if (resultList.size()>0){
                String kssjbegin = Utils.getkssjTime(resultList.get(0), e.getKey());
                String kssjend = Utils.getkssjTime(resultList.get(resultList.size()-1),e.getKey());
                // 当前记录时间
                String kssj = overtimePlan.get("ksrq") + " " +overtimePlan.get("kssj");
                // A plan that starts before the first segment's start is prepended.
                if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(kssjbegin)) <0 ) {
                    if (resultList.get(0).get("dtkssj").equals(overtimePlan.get("jssj")) && resultList.get(0).get("ksdk").equals(CheckBoxEnum.CHECKED.getKey())
                            && map.get("ksdk").equals(CheckBoxEnum.CHECKED.getKey()) && map.get("jsdk").equals(CheckBoxEnum.CHECKED.getKey())){
                        //作废
                    }
                    resultList.add(0,map);
                } else if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(kssjend)) >=0) {
                    if (resultList.get(0).get("dtjssj").equals(overtimePlan.get("kssj")) && resultList.get(0).get("jsdk").equals(CheckBoxEnum.CHECKED.getKey())
                            && map.get("ksdk").equals(CheckBoxEnum.CHECKED.getKey()) && map.get("jsdk").equals(CheckBoxEnum.CHECKED.getKey())){
                        //作废
                    }
                    resultList.add(map);
                } else {
                    // Otherwise the plan is inserted at the first index j where segment j-1 starts
                    // no later than it and segment j starts no earlier. For starts at 08:00, 13:00
                    // and 18:00, a 14:00 plan matches j=2 and lands between the second and third
                    // segments.
                    for (int j = 1; j < resultList.size(); j++) {
                        String kssj1 = Utils.getkssjTime(resultList.get(j), e.getKey());
                        String kssj2 = overtimePlan.get("ksrq") + " " +overtimePlan.get("kssj");
                        String kssj3 = Utils.getkssjTime(resultList.get(j-1), e.getKey());
                        if (DateUtil.getTime(kssj1).compareTo(DateUtil.getTime(kssj2)) >= 0 &&  DateUtil.getTime(kssj3).compareTo(DateUtil.getTime(kssj2)) <= 0) {
                            resultList.add(j,map);
                            break;
                        }
                    }
                }
            } else {
                resultList.add(map);
            }
        }
        // By this point resultMap holds every scheduled date plus every overtime-plan date.
        schedulMap.put("schedulingResultsMap",resultMap);
        log.info("SchedulingResults : [{}]",resultMap);
        return schedulMap;
    }

    /**
     * 获取规定时间内的打卡信息
     */
    @Override
    public List<Map<String, Object>> getClockInTime(Map<String, Object> params) {
        // Clock-in records for the given params are returned from the command's "resultList"
        // entry.
        Map<String,Object> result = commandExecutor.execute(new GetClockInTimeListCmd(params));
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) result.get("resultList");
        return resultList;
    }

    @Override
    public void recordItem(Map<String, Object> params) {
        // Recording is delegated to RecordDataCmd; nothing is returned.
        commandExecutor.execute(new RecordDataCmd(params));

    }

    /**
     * 获取需要记录的上下班信息
     */
    @Override
    public Map<String, Object> getNeedRecordClockInTime(List<Map<String, Map<String, Object>>> clcokInTimeData) {
        Map<String, Object> resultMap = Maps.newHashMap();
        // inIndex and outIndex hold the next free in and out column numbers, both starting at pair
        // 1.
        int inIndex = 1;
        int outIndex = 1;
        final int jcColumns = 8;
        for (Map<String, Map<String, Object>> clcokInTimeMap : clcokInTimeData) {
            String point = "";
            Map<String, Object> clcokInTime = null;
            //  取映射中最后一个打卡点
            for (Map.Entry<String, Map<String, Object>> entry : clcokInTimeMap.entrySet()) {
                point = entry.getKey();
                clcokInTime = entry.getValue();
            }
            // The key is split on '|' into a time, a point type (START or END) and a time type; a
            // key with fewer than three parts throws here.
            String pointTime = point.split("\\|")[0];
            String pointType = point.split("\\|")[1];
            String timeType = point.split("\\|")[2];
            if (ClockPointEnum.START.getKey().equals(pointType)) {
                // If outs have run more than one pair ahead, the next in jumps forward to
                // outIndex, so it starts a fresh pair instead of filling an older one.
                if (outIndex - 1 > inIndex) {
                    inIndex = outIndex;
                }
                String key = "j" + inIndex;
                String ckey = "c" + inIndex;
                if (!ClockPointEnum.EMPTY.getKey().equals(timeType) && clcokInTime != null) {
                    String value = clcokInTime.get("signdate") + " " + clcokInTime.get("signtime");
                    String ctime = Util.null2String(resultMap.get(ckey));
                    // If c1 already holds 12:00 and a 13:00 in arrives for pair 1, j1 becomes
                    // "NULL" and 13:00 goes to j2.
                    if (ctime != null && !ctime.equals("NULL") && !"".equals(ctime) && DateUtil.getTime(value).compareTo(DateUtil.getTime(ctime)) > 0) {
                        resultMap.put(key,"NULL");
                        inIndex ++;
                        key = "j" + inIndex;
                    }
                    resultMap.put(key, value);
                } else {
                    // An EMPTY time type or a missing record still uses up the column, writing
                    // "NULL".
                    resultMap.put(key, "NULL");
                }
                inIndex++;
            } else if (ClockPointEnum.END.getKey().equals(pointType)) {
                // This mirrors the in case: if ins have run ahead, the out moves to pair
                // inIndex-1, the pair whose in was just written.
                if (inIndex - 1 > outIndex) {
                    outIndex = inIndex -1;
                }
                String key = "c" + outIndex;
                String jkey = "j" + outIndex;
                if (!ClockPointEnum.EMPTY.getKey().equals(timeType) && clcokInTime != null) {
                    String value = clcokInTime.get("signdate") + " " + clcokInTime.get("signtime");
                    String jtime = Util.null2String(resultMap.get(jkey));
                    // If j1 holds 09:00 and an 08:00 out arrives for pair 1, c1 becomes "NULL" and
                    // 08:00 goes to c2.
                    if (jtime != null && !jtime.equals("NULL") && !"".equals(jtime) && DateUtil.getTime(value).compareTo(DateUtil.getTime(jtime)) < 0) {
                        resultMap.put(key,"NULL");
                        outIndex ++;
                        key = "c" + outIndex;
                    }
                    resultMap.put(key, value);
                } else {
                    resultMap.put(key, "NULL");
                }
                outIndex++;
            }
        }

        // Pads only the first eight pairs; any columns beyond eight that were written above are
        // kept.
        for (int i = 1; i <= jcColumns; i++) {
            String jkey = "j" + i;
            String ckey = "c" + i;
            if (resultMap.get(jkey) == null) {
                resultMap.put(jkey, "NULL");
            }
            if (resultMap.get(ckey) == null) {
                resultMap.put(ckey, "NULL");
            }
        }
        return resultMap;
    }

    @Override
    public List<Map<String, Map<String, Object>>> getClockInPointCmd(Map<String, Object> params) {
        // The clock point list is read from the "clcokInTimeData" entry that GetClockInPointCmd
        // fills.
        Map<String, Object> resultMap = commandExecutor.execute(new GetClockInPointCmd(params));
        return (List<Map<String, Map<String, Object>>>) resultMap.get("clcokInTimeData");
    }

    @Override
    public double computeAttendanceDuration(Map<String, Object> params) {
        Map<String, Object> resultMap = commandExecutor.execute(new ComputeAttendanceDurationCmd(params));
        // Parses the "attendanceDuration" value through its string form; a missing entry throws a
        // NullPointerException and non-numeric text throws a NumberFormatException.
        return Double.valueOf(resultMap.get("attendanceDuration").toString());
    }
}
