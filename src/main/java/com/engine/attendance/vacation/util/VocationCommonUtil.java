/*
 * Turns leave rules into per-employee leave balance rows. getAfterAdjustTime moves a start date to
 * a month boundary, and getVocationMap picks the first rule row that fits an employee by service
 * length, a matching value or a person list. computeRestDays prorates a rated amount with a chosen
 * rounding, and getInsertHoliDayParam builds a row with its window sxrq to jzrq and an optional
 * yqsxrq. ifexist selects matching rows with their id, and updateHolidayBalance updates the first
 * such row by id or inserts one, so together they upsert on lyid, ygid, jqid, sxrq and jzrq.
 */
package com.engine.attendance.vacation.util;

import com.engine.attendance.enums.AdjustStartingTimeEnum;
import com.engine.attendance.enums.BalanceHandleEnum;
import com.engine.attendance.enums.DelayTypeEnum;
import com.engine.attendance.enums.RemainderHandleEnum;
import com.engine.attendance.enums.StartingUnitEnum;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.TimeUtil;
import weaver.general.Util;

public class VocationCommonUtil {
    private static final Logger log = LoggerFactory.getLogger(VocationCommonUtil.class);

    /**
     * 已下是获取具体的时间
     */
    public static String getAfterAdjustTime(String qsrq, String dzqsrq, String fgrq) {
        // Dates are yyyy-MM-dd strings split on "-". NEXT_MONTH moves qsrq to the first of the
        // next month and NOW_MONTH to the first of its own month. BY_SEGMENT_TIME compares qsrq
        // with cut-off day fgrq: with fgrq 10, day 15 is on or after the cut-off and becomes the
        // next month's first, while day 5 becomes its own month's first. Any other dzqsrq returns
        // qsrq unchanged.
        if (AdjustStartingTimeEnum.NEXT_MONTH.getKey().equals(dzqsrq)) {
            String nextMonth = DateUtil.nextMonth(qsrq, 1, DateUtil.yyyyMMdd);
            qsrq = nextMonth.split("-")[0] + "-" + nextMonth.split("-")[1] + "-01";
        } else if (AdjustStartingTimeEnum.BY_SEGMENT_TIME.getKey().equals(dzqsrq)) {
            // Pads a one-digit day such as 5 to 05, so divideDate has the same shape as qsrq
            // before both are parsed.
            if (fgrq.length() == 1) {
                fgrq = "0" + fgrq;
            }
            String divideDate = qsrq.split("-")[0] + "-" + qsrq.split("-")[1] + "-" + fgrq;
            if(DateUtil.getTime(qsrq).compareTo(DateUtil.getTime(divideDate)) >= 0){
                String nextMonth = DateUtil.nextMonth(qsrq, 1, DateUtil.yyyyMMdd);
                qsrq = nextMonth.split("-")[0] + "-" + nextMonth.split("-")[1] + "-01";
            }else {
                qsrq = qsrq.split("-")[0] + "-" + qsrq.split("-")[1] + "-01";

            }
        } else if (AdjustStartingTimeEnum.NOW_MONTH.getKey().equals(dzqsrq)) {
            qsrq = qsrq.split("-")[0] + "-" + qsrq.split("-")[1] + "-01";
        }
        log.info("getAfterAdjustTime qsrq : [{}]",qsrq);
        return qsrq;
    }

    //获取假别map，筛选出具体的假别规则
    public static Map<String,Object> getVocationMap(List<Map<String, Object>> vocationList,int intervalDuration,String yjzd,String userId){
        // The first row's edyj decides the mode for the whole list. The method returns the first
        // row that passes that mode's filter, or an empty map when none passes or edyj is not 0 to
        // 4. Service-length bounds are inclusive: intervalDuration 5 matches 3 to 10 and also 5 to
        // 5.
        String edyj = Util.null2String(vocationList.get(0).get("edyj"));
        List<Map<String, Object>> resultList = Lists.newArrayList();
        if (edyj.equals("0")){
            //全公司条件区间 ， 合计连续工龄（jgsc）在设置区间内的流程
            resultList = vocationList.stream().filter(e -> {
                // In this mode a blank bound counts as 0, so a row with both bounds blank matches
                // only intervalDuration 0.
                double jgsc0 = Util.null2String(e.get("jgsc0")).equals("") ? 0 : Double.valueOf(Util.null2String(e.get("jgsc0"))).doubleValue();
                double jgsc1 = Util.null2String(e.get("jgsc1")).equals("") ? 0 : Double.valueOf(Util.null2String(e.get("jgsc1"))).doubleValue();
                if(intervalDuration >= jgsc0 && intervalDuration <= jgsc1){
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
        }else if(edyj.equals("1")){
            //全公司条件 ， xxz 等于 yjzd 的规则
            resultList = vocationList.stream().filter(e -> {
                // Both xxz and yjzd are truncated to int before comparing, so yjzd 2.7 matches xxz
                // 2. A blank yjzd matches no row.
                int xxz = Double.valueOf(Util.null2String(e.get("xxz"))).intValue();
                if("".equals(yjzd)){
                    return false;
                }
                if(xxz == Double.valueOf(yjzd).intValue()){
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
        }else if(edyj.equals("2")){
            //全公司条件区间 ， 合计连续工龄（jgsc）在设置区间内+等于设置值
            resultList = vocationList.stream().filter(e -> {
                double jgsc0 = Double.valueOf(Util.null2String(e.get("jgsc0")));
                double jgsc1 = Double.valueOf(Util.null2String(e.get("jgsc1")));
                int xxz = Double.valueOf(Util.null2String(e.get("xxz")).toString()).intValue();
                if("".equals(yjzd)){
                    return false;
                }
                // Both must hold: the truncated values agree and intervalDuration lies in the
                // inclusive range.
                if((xxz == Double.valueOf(yjzd).intValue()) && (intervalDuration >= jgsc0 && intervalDuration <= jgsc1)){
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
        }else if(edyj.equals("3")){
            //指定人员，条件筛选人员，如果人员在设置的范围内就获取对应数据
            resultList = vocationList.stream().filter(e -> {
                // zyzValue is read as a list of user id strings already placed in the row, and the
                // check is exact string membership.
                List<String> zyzValue = (List<String>) e.get("zyzValue");
                if(zyzValue.contains(userId)){
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
        }else if(edyj.equals("4")){
            // Mode 4 combines the inclusive service-length range of mode 0 with the zyzValue
            // membership of mode 3.
            resultList = vocationList.stream().filter(e -> {
                List<String> zyzValue = (List<String>) e.get("zyzValue");
                double jgsc0 = Double.valueOf(Util.null2String(e.get("jgsc0")));
                double jgsc1 = Double.valueOf(Util.null2String(e.get("jgsc1")));
                //指定人员+连续工龄
                if(intervalDuration >= jgsc0 && intervalDuration <= jgsc1 && zyzValue.contains(userId)){
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
        }
        if(resultList.size() > 0){
            return resultList.get(0);
        }
        return new HashMap<>();
    }

    /**
     * 这里是根据计算规则公式进行处理
     */
    public static double computeRestDays(int day, int yearDay, double ratedRestTime, String wscl) {
        // day/yearDay is rounded half-up to 6 places, multiplied by ratedRestTime, then rounded as
        // wscl says. With day 100, yearDay 365 and ratedRestTime 5: 0.273973 × 5 = 1.369865. That
        // gives 1.3699 for four places, 1.37 for two, 1.0 and 1.5 for the half-step down and up
        // modes, 1 for ROUND_DOWN and 2 for ROUND_UP. An unknown wscl yields 0, and yearDay 0
        // makes divide throw ArithmeticException.
        BigDecimal dayBig = new BigDecimal(day);
        BigDecimal yearDayBig = new BigDecimal(yearDay);
        BigDecimal ratedRestTimeBig = new BigDecimal(ratedRestTime);
        double result = 0;
        if (RemainderHandleEnum.ROUND_UP_FOUR.getKey().equals(wscl)) {
            result = dayBig.divide(yearDayBig, 6, BigDecimal.ROUND_HALF_UP).multiply(ratedRestTimeBig).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else if (RemainderHandleEnum.ROUND_UP_TWO.getKey().equals(wscl)) {
            result = dayBig.divide(yearDayBig, 6, BigDecimal.ROUND_HALF_UP).multiply(ratedRestTimeBig).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else if (RemainderHandleEnum.DOWN_ZERO_POINT_FIVE.getKey().equals(wscl)) {
            result = dayBig.divide(yearDayBig, 6, BigDecimal.ROUND_HALF_UP).multiply(ratedRestTimeBig).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Steps of 0.5 come from doubling, flooring and halving: 1.3699 becomes 2.7398, then
            // 2, then 1.0.
            result = Math.floor(result * 2) / 2;
        } else if (RemainderHandleEnum.UP_ZERO_POINT_FIVE.getKey().equals(wscl)) {
            result = dayBig.divide(yearDayBig, 6, BigDecimal.ROUND_HALF_UP).multiply(ratedRestTimeBig).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Same steps with ceil: 2.7398 becomes 3, then 1.5.
            result = Math.ceil(result * 2) / 2;
        } else if (RemainderHandleEnum.ROUND_DOWN.getKey().equals(wscl)) {
            result = dayBig.divide(yearDayBig, 6, BigDecimal.ROUND_HALF_UP).multiply(ratedRestTimeBig).setScale(0, BigDecimal.ROUND_DOWN).doubleValue();
        } else if (RemainderHandleEnum.ROUND_UP.getKey().equals(wscl)) {
            result = dayBig.divide(yearDayBig, 6, BigDecimal.ROUND_HALF_UP).multiply(ratedRestTimeBig).setScale(0, BigDecimal.ROUND_UP).doubleValue();
        }
        return result;
    }

    /**
     * 获取插入到员工假期数据的参数
     * @param vocationMap
     * @param userId
     * @param qsrq
     * @param ffsj
     * @return
     */
    public static Map<String, Object> getInsertHoliDayParam(Map<String, Object> vocationMap, String userId, String qsrq, String ffsj) {
        // The row gets lyid from dataid, jqid from jb and ygid from userId, then a window sxrq to
        // jzrq set by the period unit edyxq and spanning edyxqsz periods. Every unit except
        // natural day builds a cut-off forWardTime at dqtqffts days before a reference period end,
        // at time of day ffdtffsj. When ffsj is at or after that cut-off the grant takes the later
        // window, otherwise the earlier one.
        Map<String , Object > param = Maps.newHashMap();
        String edyxq = Util.null2String(vocationMap.get("edyxq"));
        // edyxqsz may be a decimal string and is truncated, while dqtqffts goes through
        // Integer.valueOf and must be a plain integer string.
        int edyxqsz = Double.valueOf(Util.null2String(vocationMap.get("edyxqsz"))).intValue();
        int dqtqffts = Integer.valueOf(Util.null2String(vocationMap.get("dqtqffts")));
        //假余额未休处理
        String jywxcl = Util.null2String(vocationMap.get("jywxcl"));
        //员工顺延期限
        String yqsc = Util.null2String(vocationMap.get("yqsc"));
        //发放定时发放时间
        String ffdtffsj = Util.null2String(vocationMap.get("ffdtffsj"));
        param.put("lyid",vocationMap.get("dataid"));
        param.put("jqid",vocationMap.get("jb"));
        param.put("ygid",userId);
        param.put("qsrq",qsrq);
        param.put("ffsj",ffsj);
        // Natural year: the cut-off counts back from the last day of ffsj's year. The later window
        // starts on January 1 of the next year, the earlier one on January 1 of ffsj's year.
        // Either ends on December 31 shifted edyxqsz - 1 years, so edyxqsz 2 spans two calendar
        // years.
        if(edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())){
            //自然年
            String nowEndYearTime = ffsj.split("-")[0] + "-12-31";
            //向前推N天的发放时间(发放提前天数+发放当天发放时间)
            String forWardTime = DateUtil.beforeDay(nowEndYearTime,dqtqffts) + " " + ffdtffsj;
            //若ffsj发放时间大于发放时间比较，属于第二周期生效，否则属于第一周期生效
            if(DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0){
                //ffsj大于等于向前推N天，属于第二条数据 ,生效起始日期为发放年+1-01-01
                String nextYear = DateUtil.nextYear(ffsj, 1, DateUtil.yyyyMMdd);
                String jzrq = DateUtil.nextYear(nextYear, edyxqsz - 1, DateUtil.yyyyMMdd);
                param.put("sxrq",nextYear.split("-")[0] + "-" + "01" + "-" + "01");
                param.put("jzrq",jzrq.split("-")[0] + "-" + "12" + "-" + "31");
            }else{
                //第一周期生效,生效起始日期为发放年-01-01
                param.put("sxrq",ffsj.split("-")[0] + "-" + "01" + "-" + "01");
                param.put("jzrq",DateUtil.nextYear(ffsj.split("-")[0] + "-" + "12" + "-" + "31", edyxqsz - 1, DateUtil.yyyyMMdd));
            }
        }else if(edyxq.equals(StartingUnitEnum.STARTING_YEAR.getKey())){
            //起始年
            String startTime = ffsj.split("-")[0]  + "-" + qsrq.split("-")[1] + "-" + qsrq.split("-")[2];
            // Starting year: startTime is qsrq's month and day in ffsj's year. The earlier window
            // runs from one year before startTime to the day before startTime, and the later one
            // from startTime to a year after that day. The cut-off counts back from the day before
            // startTime, and both ends are pushed edyxqsz - 1 further years.
            String beforeStartTime = DateUtil.beforeYear(startTime,1,DateUtil.yyyyMMdd);
            //取起始开始日期前一天
            String beforeEndTime = DateUtil.beforeDay(startTime, 1);
            //取起始开始日期年+1
            String endTime = DateUtil.nextYear(beforeEndTime,1,DateUtil.yyyyMMdd);
            //向前推N天的发放时间(发放提前天数+发放当天发放时间) (beforeEndTime-N天)
            String forWardTime = DateUtil.beforeDay(beforeEndTime,dqtqffts) + " " + ffdtffsj;
            if(DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0){
                //ffsj大于等于向前推N天，属于第二条数据 ,生效起始日期为发放年的起始月日
                param.put("sxrq",startTime);
                param.put("jzrq",DateUtil.nextYear(endTime, edyxqsz - 1, DateUtil.yyyyMMdd));
            }else{
                //第一周期生效,生效起始日期为发放年-1的起始月日
                param.put("sxrq",beforeStartTime);
                param.put("jzrq", DateUtil.nextYear(beforeEndTime, edyxqsz - 1, DateUtil.yyyyMMdd));
            }
        }else if(edyxq.equals(StartingUnitEnum.NATURAL_MONTH.getKey())){
            //自然月
            String sxrq = DateUtil.nextMonth(ffsj, 1, DateUtil.yyyyMM) + "-01" ;
            // Natural month: the later window starts on the first of the month after ffsj and ends
            // in the month edyxqsz - 1 months on, with getDays's value as its day. The earlier
            // window does the same from the first of ffsj's own month, and the cut-off counts back
            // from the day beforeDays in that month.
            int days = DateUtil.getDays(DateUtil.nextMonth(sxrq, edyxqsz - 1, DateUtil.yyyyMM), Calendar.DAY_OF_MONTH);
            String jzrq =  DateUtil.nextMonth(sxrq, edyxqsz - 1, DateUtil.yyyyMM) + "-" + days;
            //前一次生效
            String beforeSxrq = ffsj.split("-")[0] + "-" + ffsj.split("-")[1] + "-01";
            int beforeDays = DateUtil.getDays(beforeSxrq, Calendar.DAY_OF_MONTH);
            String beforeJzrq = DateUtil.nextMonth(beforeSxrq, edyxqsz - 1, DateUtil.yyyyMM);
            int beforeJzrqDays = DateUtil.getDays(beforeJzrq, Calendar.DAY_OF_MONTH);
            beforeJzrq = beforeJzrq + "-" + beforeJzrqDays;
            //向前推N天的发放时间(发放提前天数+发放当天发放时间) (本月末-N天)
            String forWardTime = DateUtil.beforeDay(ffsj.split("-")[0] + "-" + ffsj.split("-")[1] + "-" + beforeDays ,dqtqffts) + " " + ffdtffsj;
            if(DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0){
                //ffsj大于等于向前推N天，属于第二条数据
                param.put("sxrq",sxrq);
                param.put("jzrq",jzrq);
            }else{
                param.put("sxrq",beforeSxrq);
                param.put("jzrq",beforeJzrq);
            }
        }else if(edyxq.equals(StartingUnitEnum.STARTING_MONTH.getKey())){
            //起始月
            //这里的qsrq只取当中日
            String sxrq = ffsj.split("-")[0] + "-" + ffsj.split("-")[1] + "-" + qsrq.split("-")[2];
            // sxrq keeps ffsj's year and month with qsrq's day. With qsrq day 15 and edyxqsz 1,
            // the later window runs from the 15th of ffsj's month to the 14th of the next month.
            // The earlier one runs from the 15th of the previous month to the 14th of ffsj's
            // month, and the cut-off counts back from that 14th.
            String beforeEndTime = DateUtil.beforeDay(sxrq,1);
            String beforeSxrq =  DateUtil.beforeMonth(sxrq, 1);  //前一个月
            String beforeJzrq = DateUtil.nextMonth(beforeEndTime, edyxqsz - 1  , DateUtil.yyyyMMdd);
            String jzrq = DateUtil.nextMonth(beforeEndTime, edyxqsz , DateUtil.yyyyMMdd);
            //向前推N天的发放时间(发放提前天数+发放当天发放时间)
            String forWardTime = DateUtil.beforeDay(beforeEndTime,dqtqffts) + " " + ffdtffsj;
            if(DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0){
                //ffsj大于等于向前推N天，属于第二条数据 ,生效起始日期为发放月的起始日
                param.put("sxrq",sxrq);
                param.put("jzrq",jzrq);
            }else{
                //第一周期生效,生效起始日期为发放月前一个月的起始日
                param.put("sxrq",beforeSxrq);
                param.put("jzrq",beforeJzrq);
            }
        }else if(edyxq.equals(StartingUnitEnum.NATURAL_WEEK.getKey())){
            //自然周
            int dayOfWeek = TimeUtil.getDayOfWeek(ffsj);
            // Maps 0 to 7 so that day is last and dayOfWeek runs 1 to 7. With dayOfWeek 3, the
            // current week starts 2 days back and ends 4 days ahead, and the next week starts 5
            // days ahead. Either window lasts 7 × edyxqsz days.
            if(dayOfWeek == 0){
                dayOfWeek = 7;
            }
            String time = ffsj.split(" ")[0];
            //自然+1周
            String sxrq = DateUtil.afterDay(time, 8-dayOfWeek );
            //自然周
            String beforeSxrq = DateUtil.beforeDay(time, dayOfWeek -1 );
            String beforeJzrq = DateUtil.afterDay(time,7 - dayOfWeek);
            //向前推N天的发放时间(发放提前天数+发放当天发放时间)
            String forWardTime = DateUtil.beforeDay(beforeJzrq,dqtqffts) + " " + ffdtffsj;
            if(DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0){
                //ffsj大于等于向前推N天，属于第二条数据
                param.put("sxrq",sxrq);
                param.put("jzrq",DateUtil.afterDay(sxrq,7 * edyxqsz - 1));
            }else{
                param.put("sxrq",beforeSxrq);
                param.put("jzrq",DateUtil.afterDay(beforeSxrq,7 * edyxqsz - 1));
            }
        }else if(edyxq.equals(StartingUnitEnum.STARTING_WEEK.getKey())){
            //起始周
            String time = ffsj.split(" ")[0];
            // Weeks are 7-day blocks counted from qsrq. A grant 17 days after qsrq leaves
            // residueDays 3, so the current block began 3 days earlier, its end is 6 days after
            // that start, and the next block starts 7 days after it.
            int days = DateUtil.getBetweenDays( qsrq,time);
            int residueDays = days % 7 ;
            //起始周(当前)
            String beforeSxrq = DateUtil.beforeDay(time, residueDays );
            String beforeEndTime = DateUtil.afterDay(beforeSxrq,6);
            //起始后一周
            String sxrq = DateUtil.afterDay(beforeSxrq,7);
            //向前推N天的发放时间(发放提前天数+发放当天发放时间) (beforeEndTime-N天)
            String forWardTime = DateUtil.beforeDay(beforeEndTime,dqtqffts) + " " + ffdtffsj;
            if(DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0){
                //ffsj大于等于向前推N天，属于第二条数据
                param.put("sxrq",sxrq);
                param.put("jzrq",DateUtil.afterDay(sxrq,7 * edyxqsz - 1));
            }else{
                param.put("sxrq",beforeSxrq);
                param.put("jzrq",DateUtil.afterDay(beforeSxrq,7 * edyxqsz - 1));
            }
        }else if(edyxq.equals(StartingUnitEnum.NATURAL_DAY.getKey())){
            //自然日，发放当日生效
            String sxrq = DateUtil.afterDay(ffsj.split(" ")[0],0);
            // Natural day has no cut-off. The window is the grant date alone, whatever edyxqsz is.
            param.put("sxrq",sxrq);
            param.put("jzrq",sxrq);
        }

        // yqsxrq is set only under DELAY, to jzrq plus 1, 2, 3, 6 or 12 months according to yqsc.
        // Otherwise updateHolidayBalance later defaults it to jzrq.
        if(BalanceHandleEnum.DELAY.getKey().equals(jywxcl)){
            if(DelayTypeEnum.ONE_MONTH.getKey().equals(yqsc)){
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(),1, DateUtil.yyyyMMdd));
            }else if(DelayTypeEnum.TWO_MONTH.getKey().equals(yqsc)){
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(),2, DateUtil.yyyyMMdd));
            }else if(DelayTypeEnum.THREE_MONTH.getKey().equals(yqsc)){
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(),3, DateUtil.yyyyMMdd));
            }else if(DelayTypeEnum.HALF_YEAR.getKey().equals(yqsc)){
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(),6, DateUtil.yyyyMMdd));
            }else if(DelayTypeEnum.ONE_YEAR.getKey().equals(yqsc)){
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(),12, DateUtil.yyyyMMdd));
            }
        }
        return param;
    }

    /**
     * 更新表中数据，不存在则插入
     * @param dataMap
     * @param dataList
     */
    public static void updateHolidayBalance(String tableName, Map<String, Object> dataMap, List<Map<String, Object>> dataList) {
        log.info("updateHolidayBalance dataMap:[{}]",dataMap);
        String lyid = Util.null2String(dataMap.get("lyid"));
        String ygid = Util.null2String(dataMap.get("ygid"));
        String jqid = Util.null2String(dataMap.get("jqid"));
        String sxrq = Util.null2String(dataMap.get("sxrq"));
        String jzrq = Util.null2String(dataMap.get("jzrq"));
        // Writes into the caller's dataMap: yxsc and ztsc become 0 and wxsc copies ktsc. On update
        // these values replace whatever the existing row held.
        dataMap.put("yxsc",0);
        dataMap.put("ztsc",0);
        dataMap.put("wxsc",dataMap.get("ktsc"));
        dataMap.putIfAbsent("yqsxrq",dataMap.get("jzrq"));
        // Only the first row of dataList is updated, matched by its id. An empty list inserts a
        // new row into tableName through the form-table helper.
        if(dataList.size() > 0){
            Map<String , Object> condition = Maps.newHashMap();
            condition.put("id",dataList.get(0).get("id"));
            DbTools.update(CommonUtil.makeUpdateSql(tableName,dataMap,condition));
        }else{
            Utils.insertFormTable(tableName,dataMap,Utils.getFormmodeIdMap());
        }
    }

    /**
     * 查询是否已存在对应的假期数据
     * @param dataMap
     * @return
     */
    public static List<Map<String, Object>> ifexist(String tableName,Map<String, Object> dataMap){
        log.info("ifexist dataMap:[{}]",dataMap);
        String lyid = Util.null2String(dataMap.get("lyid"));
        String ygid = Util.null2String(dataMap.get("ygid"));
        String jqid = Util.null2String(dataMap.get("jqid"));
        String sxrq = Util.null2String(dataMap.get("sxrq"));
        String jzrq = Util.null2String(dataMap.get("jzrq"));
        // tableName goes into the SQL text while the five key values are bound as parameters. A
        // row must match lyid, ygid, jqid, sxrq and jzrq exactly, so the same rule in a different
        // window finds nothing and leads to an insert.
        String sql = "select id,ffsj from " + tableName + " where lyid=? and ygid=? and jqid=? and sxrq=? and jzrq=?" ;
        return DbTools.getSqlToList(sql, lyid,ygid,jqid,sxrq,jzrq);
    }
}
