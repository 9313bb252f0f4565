/*
 * Builds shift-scheduling rows for a rule whose cycle is yearly, for consecutive days from
 * executeDate. It loads the rule's detail rows, the applicable organizations and the chosen
 * calendar. Each detail row holds a month-day start and end, which are placed in the current day's
 * year, with special handling for ranges that wrap past the year end. Each day that falls inside a
 * row's range and has a calendar entry gives one row, shaped by the scheduling mode and the
 * holiday and rest-day handling settings. The rows are inserted together with the organization
 * list in a single call once the loop ends.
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

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 功能描述: 每年时规则排班列表
 */
public class YearRegularScheduling implements RegularScheduling {
    private static final Logger log = LoggerFactory.getLogger(YearRegularScheduling.class);
    /**
     * 支持模型
     */
    @Override
    public boolean support(int cycleType) {
        // Returns true only for cycle type 3, so compute is meant for yearly rules.
        if (cycleType == 3) {
            return true;
        }
        return false;
    }

    /**
     * The input map must hold "day" as a numeric string, or Integer.valueOf throws. executeDate
     * and edate must be in a format DateUtil parses. The whole batch is inserted only after the
     * loop.
     */
    @Override
    public void compute(Map<String, Object> data) {
        log.info("import YearRegularScheduling :[{}]", data);
        // 规律排班id
        String id = Util.null2String(data.get("id"));
        //模版Id
        String modeId = Util.null2String(data.get("modeId"));
        // formMode
        String formmodeid = Util.null2String(data.get("formmodeid"));
        // 排班天数
        int day = Integer.valueOf(Util.null2String(data.get("day")));
        // 适用日历
        String qyrl = Util.null2String(data.get("qyrl"));
        // 节假日处理
        String jjrcl = Util.null2String(data.get("jjrcl"));
        // 工休日处理
        String gxrcl = Util.null2String(data.get("gxrcl"));
        // 起始日期
        String bdate = Util.null2String(data.get("bdate"));
        // 生效日期
        String today = DateUtil.getCurrentDate();
        // 排班方式
        String pbfs = Util.null2String(data.get("pbfs"));
        // 个性化部分 个性班次
        String gbbc = Util.null2String(data.get("gbbc"));
        // Computed once because the personal shift does not change per day. It supplies sfxx when
        // a holiday or rest day is given that shift.
        String gbbcIfRest = CommonUtil.ifRestByClass(gbbc);
        // 截止日期
        String edate = Util.null2String(data.get("edate"));
        // 开始日期
        String executeDate = Util.null2String(data.get("executeDate"));
        // 详情 日期
        String sql = "select a.ksrq,a.jsrq,a.hxbz,a.bcmc,b.sfxx from uf_jcl_kq_glpb_dt1 a left join uf_jcl_kq_bcxx b on a.bcmc=b.id where a.mainid=?";
        // ksrq and jsrq hold month-day text that is later prefixed with a year, so "year-" + ksrq
        // must form a date DateUtil.getTime can parse. The left join leaves sfxx null when bcmc
        // matches no shift.
        List<Map<String, Object>> detailDataList = DbTools.getSqlToList(sql, id);
        // 适用组织
        sql = "select dx,dxlx,aqjb from uf_jcl_syzz where modeid=? and dataid=?";
        List<Map<String, Object>> organizationList = DbTools.getSqlToList(sql, modeId, id);
        // 适用日历 每年的日历保存在数据库，
        sql = "select rlmc,nd,rq,rqlx from uf_jcl_kq_rlxx where rlmc=?";
        List<Map<String, Object>> calendarList = DbTools.getSqlToList(sql, qyrl);
        // 日历数据
        Map<String, List<Map<String, Object>>> detailDataGroupingByYear = calendarList.stream().collect(Collectors.groupingBy(e -> e.get("nd").toString()));

        LocalDateTime leaveDay = null;
        int count = 0;
        List<Map<String, Object>> insertDataList = Lists.newArrayList();
        // count doubles as the day offset from executeDate, capping the run at day days.
        while (count < day) {
            // 获取时间
            String bcrq = DateUtil.afterDay(executeDate, count);
            // 判断是否结束
            int daysToEnd = DateUtil.getBetweenDays(bcrq, edate);
            // The run also ends once getBetweenDays from the current day to edate gives zero or
            // less.
            if (daysToEnd <= 0){
                break;
            }
            // 获取当天日期
            leaveDay = DateUtil.getTime(bcrq);

            for (Map<String, Object> map : detailDataList) {
                String ksrq =  Util.null2String(map.get("ksrq"));
                String jsrq = Util.null2String(map.get("jsrq"));
                Map<String, Object> dataMap = Maps.newHashMap();
                dataMap.put("pbtj", SchedulingApproachEnum.RULE.getKey());
                dataMap.put("pbgl", id);
                dataMap.put("bcrq", bcrq);
                //获取开始日期和结束日期，对比
                LocalDateTime beginDate = DateUtil.getTime(leaveDay.getYear() + "-" + ksrq);
                LocalDateTime endDate = DateUtil.getTime(leaveDay.getYear() + "-" + jsrq);
                // 跨年
                int betweenDays = DateUtil.getBetweenDays(leaveDay.getYear() + "-" + ksrq,leaveDay.getYear() + "-" + jsrq);
                if (betweenDays < 0){
                     beginDate = DateUtil.getTime(leaveDay.getYear() + "-" + ksrq);
                     // For example, with range 12-01..02-28 and a December day of year Y, the
                     // range becomes Y-12-01 to (Y+1)-02-28.
                     endDate = DateUtil.getTime((leaveDay.getYear()+1) + "-" + jsrq);
                     // For a January day of year Y, Y-12-01 lies after the day, so the range is
                     // moved back to (Y-1)-12-01 to Y-02-28, which contains it.
                     if (beginDate.compareTo(leaveDay) > 0) { // 当天在今年开始日期之前，属于去年开始的范围
                         beginDate = DateUtil.getTime((leaveDay.getYear()-1) + "-" + ksrq);
                         endDate = DateUtil.getTime(leaveDay.getYear() + "-" + jsrq);
                     }
                }
                // Both ends are inclusive, so the first and last month-day of the range are
                // scheduled. Every matching detail row adds its own map for the day.
                if (endDate.compareTo(leaveDay) >= 0 && beginDate.compareTo(leaveDay) <= 0){
                    log.info("dateTime :{},count: {},map : {}", bcrq, count, map);
                    // 从日历数据中获取当前时间, 日历数据中年份开始与当前时间同步
                    List<Map<String, Object>> detailList = detailDataGroupingByYear.get(bcrq.split("-")[0]);
                    if (detailList == null) {
                        //未获取到日期数据不排班
                        continue;
                    }
                    // The calendar date must equal bcrq exactly. Only the first match is used.
                    List<Map<String, Object>> nowDateList = detailList.stream().filter(e -> bcrq.equals(Util.null2String(e.get("rq")))).collect(Collectors.toList());
                    if (nowDateList.size() == 0) {
                        continue;
                    }
                    Map<String, Object> nowDateMap = nowDateList.get(0);
                    String rqlx = Util.null2String(nowDateMap.get("rqlx"));
                    dataMap.put("rqlx", rqlx);

                    // A missing shift rest flag defaults to unchecked, which holiday or rest-day
                    // handling may later replace.
                    String sfxx = Util.null2String(map.get("sfxx")).equals("") ? CheckBoxEnum.UNCHECKED.getKey() : Util.null2String(map.get("sfxx"));
                    dataMap.put("sfxx", sfxx);

                    // Modes other than "0" and "1" leave sfdkpp, hxbz and bcxx unset.
                    if ("0".equals(pbfs)) { // 固定班次
                        dataMap.put("sfdkpp", "0");
                        dataMap.put("hxbz", null);
                        dataMap.put("bcxx", map.get("bcmc"));
                    } else if ("1".equals(pbfs)) { // 多种混休
                        dataMap.put("sfdkpp", "1");
                        dataMap.put("hxbz", map.get("hxbz"));
                        dataMap.put("bcxx", null);
                    }
                    dataMap.put("pbrq", DateUtil.getCurrentDate());
                    // Keeps only the HH:mm part after the space as the scheduling time.
                    dataMap.put("pbsj", DateUtil.getCurrentTime("yyyy-MM-dd HH:mm").split(" ")[1]);

                    // jjrcl "0" uses the personal shift if set, otherwise rest with no shift. "1"
                    // always rests. "2" keeps the rule's row. Any other value drops the day.
                    if (DateTypeEnum.HOLIDAY.getKey().equals(rqlx)) { // 假日日期
                        if ("0".equals(jjrcl)) {
                            if ("".equals(gbbc)) {
                                dataMap.put("sfxx", CheckBoxEnum.CHECKED.getKey());
                                dataMap.put("bcxx", null);
                            } else {
                                dataMap.put("bcxx", gbbc);
                                dataMap.put("sfxx", gbbcIfRest);
                            }
                            insertDataList.add(dataMap);
                        } else if ("1".equals(jjrcl)) {
                            dataMap.put("sfxx", CheckBoxEnum.CHECKED.getKey());
                            dataMap.put("bcxx", null);
                            insertDataList.add(dataMap);
                        } else if ("2".equals(jjrcl)) {
                            insertDataList.add(dataMap);
                        }
                    } else if (DateTypeEnum.PUBLIC_RESTDAY.getKey().equals(rqlx) || DateTypeEnum.EXCHANGE_LEAVEDAY.getKey().equals(rqlx)) { // 工休日日期
                        if ("0".equals(gxrcl)) {
                            if ("".equals(gbbc)) {
                                dataMap.put("sfxx", CheckBoxEnum.CHECKED.getKey());
                                dataMap.put("bcxx", null);
                            } else {
                                dataMap.put("bcxx", gbbc);
                                dataMap.put("sfxx", gbbcIfRest);
                            }
                            insertDataList.add(dataMap);
                        } else if ("1".equals(gxrcl)) {
                            dataMap.put("sfxx", CheckBoxEnum.CHECKED.getKey());
                            dataMap.put("bcxx", null);
                            insertDataList.add(dataMap);
                        } else if ("2".equals(gxrcl)) {
                            insertDataList.add(dataMap);
                        }
                    } else if (DateTypeEnum.WORK_DAY.getKey().equals(rqlx) || DateTypeEnum.CHANGECLASS.getKey().equals(rqlx)) { // 工作日日期  或者    弹性工作日日期
                        insertDataList.add(dataMap);
                    }
                }
            }
            count++;
        }
        // Runs even when the list is empty, with the organization list read before the loop.
        PersongroupCommonUtil.insertShiftSchedulingResults(organizationList,insertDataList,formmodeid);
    }

}
