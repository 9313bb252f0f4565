/*
 * Expands one rule record of cycle type 0 into per-date shift rows for `day` consecutive dates
 * starting at executeDate. Detail rows assign shifts to ranges of cycle days (ksts..jsts), and the
 * cycle length is the largest jsts. The starting cycle position comes from the day count returned
 * by PersongroupCommonUtil.getBetweenDays. Each date is looked up in the record's holiday
 * calendar, and its date type, together with the jjrcl, gxrcl and gbbc settings, decides the rest
 * flag and shift. All rows are inserted in one call together with the record's organization list.
 */
package com.engine.attendance.component.persongroup.job.scheduling.tactics;

import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.DateTypeEnum;
import com.engine.attendance.enums.SchedulingApproachEnum;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class DayRegularScheduling implements RegularScheduling {
    private static final Logger log = LoggerFactory.getLogger(DayRegularScheduling.class);

    @Override
    public boolean support(int cycleType) {
        // Only cycle type 0 is accepted.
        if (cycleType == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void compute(Map<String,Object> data) {
        log.info("import DayRegularScheduling :[{}]", data);
        String id = Util.null2String(data.get("id"));
        String modeId = Util.null2String(data.get("modeId"));
        String formmodeid = Util.null2String(data.get("formmodeid"));
        // An empty `day` makes Integer.valueOf throw NumberFormatException, which reaches the
        // caller's per-row catch.
        int day = Integer.valueOf(Util.null2String(data.get("day")));
        String qyrl = Util.null2String(data.get("qyrl"));
        String jjrcl = Util.null2String(data.get("jjrcl"));
        String gxrcl = Util.null2String(data.get("gxrcl"));
        String bdate = Util.null2String(data.get("bdate"));
        String edate = Util.null2String(data.get("edate"));
        String today = DateUtil.getCurrentDate();
        String pbfs = Util.null2String(data.get("pbfs"));//排班方式
        String gbbc = Util.null2String(data.get("gbbc"));
        // Computed once: the rest flag of the fixed substitute shift gbbc, reused whenever gbbc
        // replaces the cycle shift on a holiday or rest day.
        String gbbcIfRest = CommonUtil.ifRestByClass(gbbc);
        String executeDate = Util.null2String(data.get("executeDate"));

        //明细数据
        String sql = "select a.ksts,a.jsts,a.hxbz,a.bcmc,b.sfxx from uf_jcl_kq_glpb_dt1 a left join uf_jcl_kq_bcxx b on a.bcmc=b.id where a.mainid=? order by a.jsts";
        // The ORDER BY jsts is needed so that the last row holds the largest end day, which
        // becomes the cycle length below.
        List<Map<String,Object>> detailDataList = DbTools.getSqlToList(sql, id);

        //归属组织枚举
        sql = "select dx,dxlx,aqjb from uf_jcl_syzz where modeid=? and dataid=?";
        List<Map<String,Object>> organizationList = DbTools.getSqlToList(sql,modeId,id);

        //获取节假日日历数据
        sql = "select rlmc,nd,rq,rqlx from uf_jcl_kq_rlxx where rlmc=?";
        List<Map<String,Object>> calendarList = DbTools.getSqlToList(sql,qyrl);
        // Calendar rows are grouped by their year column nd, so each date is searched only within
        // its own year; a row with a null nd throws here.
        Map<String,List<Map<String,Object>>> detailDataGroupingByYear = calendarList.stream().collect(Collectors.groupingBy(e -> e.get("nd").toString()));
        log.info("detailDataGroupingByYear : {}",detailDataGroupingByYear);

        // An empty detail list throws IndexOutOfBoundsException here, and a cycle length of 0
        // throws ArithmeticException in the modulo below.
        int circulateDays = Integer.valueOf(detailDataList.get(detailDataList.size()-1).get("jsts").toString());
        int betweenDays = PersongroupCommonUtil.getBetweenDays(data);
        log.info("betweenDays : [{}]",betweenDays);
        // The cycle day is 1-based. For example, betweenDays 10 with a 7-day cycle gives 10 % 7 +
        // 1 = 4, so the first date takes cycle day 4.
        int leaveDay = betweenDays%circulateDays+1;
        int count = 0;
        List<Map<String,Object>> insertDataList = Lists.newArrayList();
        while(count < day){
            // Wraps around: after day 7 of a 7-day cycle, leaveDay 8 resets to 1.
            if(circulateDays < leaveDay){
                leaveDay = 1;
            }
            String bcrq = DateUtil.afterDay(executeDate, count);
            // This ends the whole loop, not just the current date, once
            // DateUtil.getBetweenDays(bcrq, edate) is zero or less, so no later dates are
            // scheduled.
            if(DateUtil.getBetweenDays(bcrq,edate) <= 0){
                break;
            }
            // Each detail row whose ksts..jsts range contains the current cycle day produces its
            // own entry, so overlapping ranges give several rows for one date.
            for (Map<String,Object> map:detailDataList){
                //开始天数
                int ksts = Integer.valueOf(Util.null2String(map.get("ksts")));
                //结束天数
                int jsts = Integer.valueOf(Util.null2String(map.get("jsts")));
                Map<String,Object> dataMap = Maps.newHashMap();
                dataMap.put("pbtj", SchedulingApproachEnum.RULE.getKey());	//排班条件
                dataMap.put("pbgl",id);							//排班归类
                dataMap.put("bcrq",bcrq);						//班次日期
                if (jsts >= leaveDay && ksts <= leaveDay){
                    log.info("dateTime :{},count: {},map : {}",bcrq,count,map);
                    // The year key is the text before the first '-' in bcrq, which assumes a date
                    // string that starts with the year.
                    List<Map<String,Object>> detailList = detailDataGroupingByYear.get(bcrq.split("-")[0]);
                    // `continue` skips only this detail row, so a date missing from the calendar
                    // gets no schedule at all.
                    if(detailList == null){
                        //未获取到日期数据不排班
                        continue;
                    }
                    // If the calendar holds the same date more than once, only the first match is
                    // used.
                    List<Map<String, Object>> nowDateList = detailList.stream().filter(e -> bcrq.equals(Util.null2String(e.get("rq")))).collect(Collectors.toList());
                    if(nowDateList.size()==0){
                        //未获取到日期数据不排班
                        continue;
                    }
                    Map<String, Object> nowDateMap = nowDateList.get(0);
                    String rqlx = Util.null2String(nowDateMap.get("rqlx"));
                    dataMap.put("rqlx",rqlx);						//日期类型
                    // A detail row with no matching shift record yields an empty sfxx from the
                    // left join, so it defaults to unchecked (not rest).
                    String sfxx = Util.null2String(map.get("sfxx")).equals("") ? CheckBoxEnum.UNCHECKED.getKey() : Util.null2String(map.get("sfxx"));
                    dataMap.put("sfxx",sfxx);						//是否休息
                    //0固定班次 1回休班次
                    if("0".equals(pbfs)){
                        // A pbfs value other than 0 or 1 leaves sfdkpp, hxbz and bcxx unset in the
                        // row.
                        dataMap.put("sfdkpp", "0");
                        dataMap.put("hxbz", null);
                        dataMap.put("bcxx", map.get("bcmc"));
                    }else if("1".equals(pbfs)){
                        dataMap.put("sfdkpp", "1");
                        dataMap.put("hxbz", map.get("hxbz"));
                        dataMap.put("bcxx", null);
                    }
                    dataMap.put("pbrq", DateUtil.getCurrentDate()); //排班日期
                    // Keeps only the HH:mm part after the space.
                    dataMap.put("pbsj", DateUtil.getCurrentTime("yyyy-MM-dd HH:mm").split(" ")[1]); //排班时间
                    if(DateTypeEnum.HOLIDAY.getKey().equals(rqlx)){
                        // On holidays, jjrcl 0 uses gbbc (or plain rest when gbbc is empty), 1
                        // forces rest with no shift, and 2 keeps the cycle shift. Any other value
                        // adds no row.
                        if("0".equals(jjrcl)){
                            if("".equals(gbbc)){
                                dataMap.put("sfxx", CheckBoxEnum.CHECKED.getKey());
                                dataMap.put("bcxx", null);
                            }else{
                                dataMap.put("bcxx",gbbc);
                                dataMap.put("sfxx",gbbcIfRest);
                            }
                            insertDataList.add(dataMap);
                        }else if("1".equals(jjrcl)){
                            dataMap.put("sfxx", CheckBoxEnum.CHECKED.getKey());
                            dataMap.put("bcxx", null);
                            insertDataList.add(dataMap);
                        }else if("2".equals(jjrcl)){
                            insertDataList.add(dataMap);
                        }
                    }else if(DateTypeEnum.PUBLIC_RESTDAY.getKey().equals(rqlx) || DateTypeEnum.EXCHANGE_LEAVEDAY.getKey().equals(rqlx)){
                        // Public rest days and exchange leave days follow the same three options,
                        // driven by gxrcl.
                        if("0".equals(gxrcl)){
                            if("".equals(gbbc)){
                                dataMap.put("sfxx", CheckBoxEnum.CHECKED.getKey());
                                dataMap.put("bcxx", null);
                            }else{
                                dataMap.put("bcxx",gbbc);
                                dataMap.put("sfxx",gbbcIfRest);
                            }
                            insertDataList.add(dataMap);
                        }else if("1".equals(gxrcl)){
                            dataMap.put("sfxx", CheckBoxEnum.CHECKED.getKey());
                            dataMap.put("bcxx", null);
                            insertDataList.add(dataMap);
                        }else if("2".equals(gxrcl)){
                            insertDataList.add(dataMap);
                        }
                    }else if(DateTypeEnum.WORK_DAY.getKey().equals(rqlx) || DateTypeEnum.CHANGECLASS.getKey().equals(rqlx)){
                        // Work days and change-class days keep the cycle shift unchanged; a date
                        // type outside all listed types produces no row.
                        insertDataList.add(dataMap);
                    }
                }
            }
            count++;
            // The cycle day advances with every date, even when nothing was inserted for it, so
            // the position stays tied to the calendar.
            leaveDay++;
        }
        // Every collected row is written in one call, after all dates are processed.
        PersongroupCommonUtil.insertShiftSchedulingResults(organizationList,insertDataList,formmodeid);
    }
}
