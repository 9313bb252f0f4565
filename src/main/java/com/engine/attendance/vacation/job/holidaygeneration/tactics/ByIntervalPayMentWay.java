/*
 * Computes one user's time-off balance entry and writes it to uf_jcl_kq_jqye through
 * VocationCommonUtil.updateHolidayBalance. compute reads every setting from the first entry of
 * vocationList. It adjusts qsrq and writes it back into each entry, builds the insert parameters
 * and looks up the existing rows, then picks a branch by edyxq. Each branch derives a day count, a
 * period length and an edktsc quota from getVocationMap, and passes them to computeRestDays. For
 * the natural-year key, getRestTime does the year-based work in CONVERT or NO_CONVERT mode, and it
 * relies on the qsrqValue that compute has already written back. The result is stored as ktsc in
 * the returned map.
 */
package com.engine.attendance.vacation.job.holidaygeneration.tactics;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.QuotaChangeMethodEnum;
import com.engine.attendance.enums.StartingUnitEnum;
import com.engine.attendance.vacation.util.VocationCommonUtil;
import com.engine.common.util.DateUtil;
import com.google.common.collect.Maps;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import weaver.general.TimeUtil;
import weaver.general.Util;

public class ByIntervalPayMentWay implements HolidayGenerationWay {

    /**
     * Only paymentWay 2 is accepted; every other value returns false.
     */
    @Override
    public boolean support(int paymentWay) {
        if(paymentWay == 2) {
            return true;
        }
        return false;
    }

    /**
     * Expects userId, releaseDate, cover and a non-empty vocationList in data. dqtqffts must parse
     * as an integer, or Integer.valueOf throws before any work is done.
     */
    @Override
    public Map<String, Object> compute(Map<String, Object> data) {

        String userId = Util.null2String(data.get("userId"));
        String releaseDate = Util.null2String(data.get("releaseDate"));
        String cover = Util.null2String(data.get("cover"));
        // An empty releaseDate falls back to DateUtil.getCurrentTime, so later split(" ") and
        // split("-") calls always have a date to work on.
        if("".equals(releaseDate)){releaseDate = DateUtil.getCurrentTime();}
        // Only vocationList.get(0) supplies settings. An empty list throws
        // IndexOutOfBoundsException on the next read.
        List<Map<String, Object>> vocationList = (List<Map<String, Object>>) data.get("vocationList");

        //系统次月工龄起始值
        String qsrq = Util.null2String(vocationList.get(0).get("qsrqValue"));
        //次月工龄起始值
        String edyxqsz = Util.null2String(vocationList.get(0).get("edyxqsz"));
        //额度有效期
        String edyxq = Util.null2String(vocationList.get(0).get("edyxq"));
        //累计超人工代理费算工龄月份值
        String ljcrglyfslwz = Util.null2String(vocationList.get(0).get("ljcrglyfslwzValue")).equals("")?"0":Util.null2String(vocationList.get(0).get("ljcrglyfslwzValue"));
        //一级指定
        String yjzd = Util.null2String(vocationList.get(0).get("yjzdValue"));
        //定制起始日期
        String dzqsrq = Util.null2String(vocationList.get(0).get("dzqsrq"));
        //分割日期
        String fgrq = Util.null2String(vocationList.get(0).get("fgrq"));
        //调休起发天数
        int dqtqffts = Integer.valueOf(Util.null2String(vocationList.get(0).get("dqtqffts")));
        //达到发放时间
        String ffdtffsj = Util.null2String(vocationList.get(0).get("ffdtffsj"));
        //乘额度人员入职当前额度按入职比例折算
        String rzdqedablzs = Util.null2String(vocationList.get(0).get("rzdqedablzs"));
        //首次乘额度按自然年比例折算
        String schdedablzs = Util.null2String(vocationList.get(0).get("schdedablzs"));
        //额度变更时额度处理方式
        String edbgsedclfs = Util.null2String(vocationList.get(0).get("edbgsedclfs"));
        //未授产处理
        String wscl = Util.null2String(vocationList.get(0).get("wscl"));
        //首次乘额度按自然年比例折算时 该月数值=参加工作月数值
        String schdedkzsxrq = Util.null2String(vocationList.get(0).get("schdedkzsxrq"));

        // With no qsrqValue the method returns an empty map before anything is adjusted, queried
        // or written.
        if("".equals(qsrq)){return Maps.newHashMap();}
        //根据系统中次月工龄起始值，加载人员主次月工龄起始值
        qsrq = VocationCommonUtil.getAfterAdjustTime(qsrq, dzqsrq, fgrq);
        // The adjusted qsrq is copied into every entry. getRestTime reads qsrqValue back from
        // entry 0, so this write must happen before it is called.
        for(Map<String, Object> vocationMap : vocationList){
            vocationMap.put("qsrqValue",qsrq);
        }
        //是否符合发放时间条件
        if(DateUtil.getTime(releaseDate).compareTo(DateUtil.getTime(qsrq)) < 0 ){
            // A releaseDate earlier than the adjusted qsrq produces an empty map and no database
            // update.
            return Maps.newHashMap();
        }

        // 以下发放日期均默认为系统当天
        int betweenDays = DateUtil.getBetweenDays(qsrq, releaseDate.split(" ")[0]);
        // Both counts use only the date part of releaseDate. Later branches overwrite
        // betweenMonth, betweenDays, allWorkDays and allMonths with their own values.
        int betweenMonth = DateUtil.getBetweenMonths(qsrq, releaseDate.split(" ")[0]);
        // Only the integer part of ljcrglyfslwz counts, at 30 days per month. For example, "14.7"
        // with betweenDays 20 gives 14*30+20 = 440.
        int allWorkDays = Double.valueOf(ljcrglyfslwz).intValue()*30 + betweenDays; // 累计月份只取整数部分
        int allMonths = betweenMonth + Double.valueOf(ljcrglyfslwz).intValue();

        Map<String,Object> insertHoliDayParam = VocationCommonUtil.getInsertHoliDayParam(vocationList.get(0),userId,qsrq,releaseDate);
        // dataList holds the rows already stored for these parameters. It is handed to
        // updateHolidayBalance at the end, or replaced by the re-query below.
        List<Map<String, Object>> dataList = VocationCommonUtil.ifexist("uf_jcl_kq_jqye",insertHoliDayParam);

        // getInsertHoliDayParam must supply sxrq and jzrq. A missing key makes toString throw
        // NullPointerException.
        String sxrq = insertHoliDayParam.get("sxrq").toString();
        String jzrq = insertHoliDayParam.get("jzrq").toString();
        // Stays 0 when edyxq matches no branch, or when no inner case matches. A zero ktsc is
        // still written in that case.
        double restTime = 0;
        // The branches are tried in order. Natural year with fewer than 12 months comes first,
        // then natural year with 12 or more, then the other edyxq keys.
        if(allMonths < 12 && edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())){
            // 处理额度
            if(!QuotaChangeMethodEnum.CONVERT.getKey().equals(edbgsedclfs) && !CheckBoxEnum.CHECKED.getKey().equals(schdedablzs)){
                // NO_CONVERT is chosen only when edbgsedclfs is not CONVERT and schdedablzs is
                // unchecked. Either one of those settings selects CONVERT instead.
                restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.NO_CONVERT ,releaseDate,userId);
            }else {
                restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.CONVERT ,releaseDate,userId);
            }
            // 如果选中首次乘额度按自然年比例折算时 该月数值=参加工作月数值
            if(CheckBoxEnum.CHECKED.getKey().equals(schdedkzsxrq)){
                int seniority = "".equals(ljcrglyfslwz) ? 0 :Double.valueOf(ljcrglyfslwz).intValue();
                // getRestTime has already run with the original sxrq. The sxrq override below
                // affects only the stored parameters and the re-query.
                String divideTime = DateUtil.beforeMonth(qsrq,seniority);
                // Keeps the year of sxrq and takes the month and day from divideTime. For example,
                // sxrq "2024-01-01" and divideTime "2021-07-15" give "2024-07-15".
                divideTime = sxrq.split("-")[0] + "-" + divideTime.split("-")[1] +"-"+ divideTime.split("-")[2];
                insertHoliDayParam.put("sxrq",divideTime);

                // Re-queries with the overridden sxrq, so the final update uses rows that match
                // the new key.
                dataList = VocationCommonUtil.ifexist("uf_jcl_kq_jqye",insertHoliDayParam);

                if(dataList.size() > 0 && !"1".equals(cover)){
                    // When a row already exists and cover is not "1", the map is returned without
                    // ktsc and nothing is updated.
                    return insertHoliDayParam;
                }
            }
            insertHoliDayParam.put("ktsc",restTime);
        }else if(allMonths >= 12 && edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())){
            //当入职当前额度按入职比例折算时
            if(CheckBoxEnum.CHECKED.getKey().equals(rzdqedablzs) && betweenMonth < 12  && sxrq.split("-")[0].equals(releaseDate.split("-")[0]) && releaseDate.split("-")[0].equals(qsrq.split("-")[0])){//当年发放
                // Prorated conversion applies only when rzdqedablzs is checked, betweenMonth is
                // under 12, and sxrq, releaseDate and qsrq all fall in the same year. Otherwise
                // edbgsedclfs decides, and restTime stays 0 if it is neither key.
                restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.CONVERT,releaseDate,userId);
            }else if(QuotaChangeMethodEnum.CONVERT.getKey().equals(edbgsedclfs)){
                restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.CONVERT,releaseDate,userId);
            }else if(QuotaChangeMethodEnum.NO_CONVERT.getKey().equals(edbgsedclfs)){
                restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.NO_CONVERT,releaseDate,userId);
            }

        }else if(edyxq.equals(StartingUnitEnum.STARTING_YEAR.getKey())){
            // 起算年
            String startTime = releaseDate.split("-")[0] + "-" + qsrq.split("-")[1] + "-" + qsrq.split("-")[2];
            // startTime is the releaseDate year joined to the month and day of qsrq. For example,
            // releaseDate "2024-05-10" and qsrq "2019-03-15" give "2024-03-15".
            String beforeEndTime = DateUtil.beforeDay(startTime, 1);
            // criticalTime is derived from beforeEndTime with dqtqffts + 1. Only a releaseDate
            // whose date part equals it exactly is moved to beforeEndTime.
            String criticalTime = DateUtil.beforeDay(beforeEndTime, dqtqffts + 1);

            // 若计算结果是否=触发当前作业后加载等配置中调休起发天数的最后一天则按结算即天数为结算日当天再进行后续计算
            if(releaseDate.split(" ")[0].equals(criticalTime)){
                releaseDate = beforeEndTime;
            }
            // 如果当天未到年累计年假天数
            int betweenYear = DateUtil.getBetweenYears(qsrq, releaseDate.split(" ")[0]);
            // allMonths now holds only the integer part of ljcrglyfslwz, and betweenYear adds the
            // elapsed years. For example, 30 months and betweenYear 4 give 30/12 + 4 = 6.
            allMonths = Double.valueOf(ljcrglyfslwz).intValue();
            int intervalYear = allMonths / 12 + betweenYear;

            Map<String,Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList,intervalYear ,yjzd,userId);
            // When no quota entry matches intervalYear, edktsc is 0.
            double edktsc = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0; // 调休有效时长
            // 差额
            int days = 0;
            // Counting starts at the later of qsrq and sxrq, and the +1 makes the range inclusive.
            // When the start date equals releaseDate, days is 1.
            if(DateUtil.getTime(qsrq).compareTo(DateUtil.getTime(sxrq)) >= 0){//跨工龄月
                days = DateUtil.getBetweenDays(qsrq, releaseDate.split(" ")[0])+1; // 将当日作为结算日来算入计算
            }else {
                days = DateUtil.getBetweenDays(sxrq, releaseDate.split(" ")[0])+1;
            }
            // A releaseDate before the start date would give a negative count, so it is clamped to
            // 0.
            if(days < 0){days = 0;}
            int yearDays = DateUtil.getDays(sxrq,Calendar.DAY_OF_YEAR); //结算周期内天数

            // The day count, the length of the sxrq year, the quota and wscl together produce
            // restTime.
            restTime = VocationCommonUtil.computeRestDays(days, yearDays, edktsc, wscl);
        }else if(edyxq.equals(StartingUnitEnum.NATURAL_MONTH.getKey())){
            // 自然月（起算日 ~ 结算时间）
            int beforeDays = DateUtil.getDays(releaseDate,Calendar.DAY_OF_MONTH);
            // beforeDays is the month length of releaseDate, so the string is the last calendar
            // day of that month. criticalTime is derived from that date with dqtqffts + 1.
            String criticalTime = DateUtil.beforeDay(releaseDate.split("-")[0] + "-" +releaseDate.split("-")[1]+"-"+beforeDays, dqtqffts + 1);//本月最后一天向前推

            // 若计算结果是否=触发当前作业后加载等配置中调休起发天数的最后一天则按结算即天数为结算日当天再进行后续计算
            if(releaseDate.split(" ")[0].equals(criticalTime)){
                releaseDate = releaseDate.split("-")[0] + "-" +releaseDate.split("-")[1]+"-"+beforeDays;
            }

            // Months are measured from qsrq to sxrq, not to releaseDate, and allMonths becomes the
            // lookup key for getVocationMap.
            betweenMonth = DateUtil.getBetweenMonths(qsrq, sxrq); // 此处不+1
            allMonths = betweenMonth + Double.valueOf(ljcrglyfslwz).intValue();
            Map<String,Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList,allMonths ,yjzd,userId);
            int days = DateUtil.getBetweenDays(sxrq, releaseDate.split(" ")[0])+1;
            if(days < 0){days = 0;}
            // The period length is the number of days in the month of sxrq.
            int monthDays = DateUtil.getDays(sxrq,Calendar.DAY_OF_MONTH);

            double edktsc = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0; // 调休有效时长
            restTime = VocationCommonUtil.computeRestDays(days, monthDays, edktsc, wscl);

        }else if(edyxq.equals(StartingUnitEnum.STARTING_MONTH.getKey())){
            // 起算月

            // 当前日期计算有效日期前一天
            String beforeEndTime = DateUtil.beforeDay(sxrq, 1);
            // Both dates come from sxrq. If releaseDate equals criticalTime, it is replaced by
            // beforeEndTime.
            String criticalTime = DateUtil.beforeDay(beforeEndTime, dqtqffts + 1);

            // 若计算结果是否=触发当前作业后加载等配置中调休起发天数的最后一天则按结算即天数为结算日当天再进行后续计算
            if(releaseDate.split(" ")[0].equals(criticalTime)){
                releaseDate = beforeEndTime;
            }

            betweenMonth = DateUtil.getBetweenMonths(qsrq, sxrq); // 此处不+1
            // Same month key as the natural-month branch: months from qsrq to sxrq plus the
            // integer part of ljcrglyfslwz.
            allMonths = betweenMonth + Double.valueOf(ljcrglyfslwz).intValue();
            Map<String,Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList,allMonths ,yjzd,userId);

            // 调休有效时长
            double edktsc = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0;

            // 由本月发放日期推算
            int days = DateUtil.getBetweenDays(sxrq, releaseDate.split(" ")[0])+1;
            if(days < 0){days = 0;}
            // 有效期（天数）起算月至结束月天数
            int monthDays = DateUtil.getBetweenDays(sxrq, jzrq)+1; // jzrq 结束日期，用于算结束月天数

            restTime = VocationCommonUtil.computeRestDays(days, monthDays, edktsc, wscl);
        }else if(edyxq.equals(StartingUnitEnum.NATURAL_WEEK.getKey())){
            // 自然周

            int dayOfWeek = TimeUtil.getDayOfWeek(releaseDate);
            // A day-of-week value of 0 is treated as 7. For that case the offset 7 - dayOfWeek is
            // 0, and beforeJzrq equals time.
            if(dayOfWeek == 0){dayOfWeek = 7;}

            // 排除结算日在周日的情况，该情况dayOfWeek本应为7  但目前计算为0
            String time = releaseDate.split("-")[0] + "-" +releaseDate.split("-")[1]+"-"+releaseDate.split(" ")[0].split("-")[2];
            // 结算日期
            String beforeJzrq = DateUtil.afterDay(time, 7 - dayOfWeek);

            // 当前时间大于结算日
            String criticalTime = DateUtil.beforeDay(beforeJzrq, dqtqffts + 1);
            // time holds only the date part of releaseDate. For dayOfWeek 3 the offset is 4, and
            // criticalTime is derived from beforeJzrq with dqtqffts + 1.
            if(releaseDate.split(" ")[0].equals(criticalTime)){
                releaseDate = beforeJzrq;
            }

            // 乘员工入职后到结算日的天数
            betweenDays = DateUtil.getBetweenDays(qsrq, sxrq) + 1;
            if(DateUtil.getTime(sxrq).compareTo(DateUtil.getTime(qsrq)) <= 0){
                // When sxrq is not after qsrq, no worked days count toward the week key.
                betweenDays = 0;
            }
            allWorkDays = Double.valueOf(ljcrglyfslwz).intValue() * 30 + betweenDays; // 累计工作天数，打算折算30
            // Integer division turns worked days into whole weeks. For example, 2*30 + 20 = 80
            // gives key 11.
            Map<String,Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList,allWorkDays / 7 ,yjzd,userId);

            // 调休有效时长
            double edktsc = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0;

            // 由本月下一周起始周一到发放日期推算
            int days = DateUtil.getBetweenDays(sxrq, releaseDate.split(" ")[0])+1;
            if(days < 0){days = 0;}
            // The period length is fixed at 7 days, whatever sxrq is.
            int weekDays = 7; // 有效期（天数），默认一周天数

            restTime = VocationCommonUtil.computeRestDays(days, weekDays, edktsc, wscl);
        }else if(edyxq.equals(StartingUnitEnum.STARTING_WEEK.getKey())){
            // 起算周

            // 由本月下一周为起始周
            String time = releaseDate.split("-")[0] + "-" +releaseDate.split("-")[1]+"-"+releaseDate.split(" ")[0].split("-")[2];
            // 得到起算日时间，用起算日进行推算是本周还是下一周
            int day = DateUtil.getBetweenDays(qsrq, time) ;
            // residueDays is how far time lies into its current seven-day cycle counted from qsrq.
            // For example, day 17 gives 3, so beforeSxrq is taken 3 days back and beforeEndTime 6
            // days after that.
            int residueDays = day % 7;
            // 向前推至当周周一

            String beforeSxrq = DateUtil.beforeDay(time, residueDays);
            String beforeEndTime = DateUtil.afterDay(beforeSxrq, 6);
            // 发放日期
            String criticalTime = DateUtil.beforeDay(beforeEndTime, dqtqffts + 1);
            // 若当前时间=（jzrq - dqtqffts）则发放日期当前时间 否则 发放日期为结算日
            if(releaseDate.split(" ")[0].equals(criticalTime)){
                // releaseDate is replaced only on an exact match with criticalTime.
                releaseDate = beforeEndTime;
            }

            // 乘员工入职后到发放日期的天数
            betweenDays = DateUtil.getBetweenDays(qsrq, sxrq)+1;
            if(betweenDays <= 7){
                // Spans of 7 days or fewer from qsrq to sxrq add no worked days. This differs from
                // the natural-week branch, which tests date order instead.
                betweenDays = 0;
            }
            allWorkDays = Double.valueOf(ljcrglyfslwz).intValue() * 30 + betweenDays; // 累计工作天数，打算折算30
            // Integer division by 7 gives the week key, as in the natural-week branch.
            Map<String,Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList,allWorkDays / 7 ,yjzd,userId);

            // 由本月下一周起始周一到发放日期推算
            int days = DateUtil.getBetweenDays(sxrq, releaseDate.split(" ")[0])+1;
            if(days < 0){days = 0;}

            // 调休有效时长
            double edktsc = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0;

            // 有效期（天数）
            int weekDays = 7;

            // The period length is fixed at 7 days.
            restTime = VocationCommonUtil.computeRestDays(days, weekDays, edktsc, wscl);

        }else if(edyxq.equals(StartingUnitEnum.NATURAL_DAY.getKey())){
            // 自然日
            betweenDays = DateUtil.getBetweenDays(qsrq, sxrq) + 1;

            allWorkDays = Double.valueOf(ljcrglyfslwz).intValue() * 30 + betweenDays; // 累计工作天数，打算折算30

            // The key here is allWorkDays itself, not weeks or months.
            Map<String,Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList,allWorkDays ,yjzd,userId);

            // The matched edktsc is used as-is, with no computeRestDays step. The result is 0 when
            // nothing matches.
            restTime = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0;
        }

        // This write covers every branch that reaches this point, including the natural-year
        // branch that already set ktsc above.
        insertHoliDayParam.put("ktsc",restTime);

        // dataList comes from the first lookup, or from the re-query when sxrq was overridden.
        VocationCommonUtil.updateHolidayBalance("uf_jcl_kq_jqye",insertHoliDayParam,dataList);

        return insertHoliDayParam;
    }



    /**
     * Returns the natural-year rest time for the given mode. It must be called after compute has
     * written the adjusted qsrqValue, and with the sxrq that getInsertHoliDayParam produced.
     */
    public double getRestTime(Map<String,Object> insertHoliDayParam, List<Map<String, Object>> vocationList, QuotaChangeMethodEnum changeMethodEnum,String releaseDate ,String userId) {
        String sxrq = insertHoliDayParam.get("sxrq").toString();
        //系统次月工龄起始值
        String qsrq = Util.null2String(vocationList.get(0).get("qsrqValue"));
        // nextSxrq is sxrq moved by DateUtil.nextYear with 1. It is used only to find the quota
        // key at the end of the period.
        String nextSxrq = DateUtil.nextYear(sxrq,1,DateUtil.yyyyMMdd);
        //累计超人工代理费算工龄月份值
        String ljcrglyfslwz = Util.null2String(vocationList.get(0).get("ljcrglyfslwzValue"));
        //一级指定
        String yjzd = Util.null2String(vocationList.get(0).get("yjzdValue"));
        //未授产处理
        String wscl = Util.null2String(vocationList.get(0).get("wscl"));
        //调休起发天数
        int dqtqffts = Integer.valueOf(Util.null2String(vocationList.get(0).get("dqtqffts")));
        //达到发放时间
        String ffdtffsj = Util.null2String(vocationList.get(0).get("ffdtffsj"));

        //首次乘额度按自然年比例折算时 该月数值=参加工作月数值
        int seniority = "".equals(ljcrglyfslwz) ? 0 :Double.valueOf(ljcrglyfslwz).intValue();

        // The year-end date always uses the releaseDate year.
        String nowEndYearTime = releaseDate.split("-")[0] + "-12-31";

        // Before sxrq nothing has accrued, so the result is 0.
        if(DateUtil.getTime(releaseDate).compareTo(DateUtil.getTime(sxrq)) < 0){return 0;}

        // 当前日期计算有效日期前一天
        String criticalTime = DateUtil.beforeDay(nowEndYearTime, dqtqffts + 1);
        // 若计算结果是否=触发当前作业后加载等配置中调休起发天数的最后一天则按结算即天数为结算日当天再进行后续计算
        if(releaseDate.split(" ")[0].equals(criticalTime)){
            // When releaseDate equals criticalTime, accrual is counted to the year end instead.
            releaseDate = nowEndYearTime;
        }

        // The period length is the day count of the sxrq year.
        int yearDays = DateUtil.getDays(sxrq,Calendar.DAY_OF_YEAR); //结算周期内天数

        double restTime = 0;
        if(changeMethodEnum == QuotaChangeMethodEnum.CONVERT){
            //当有效期起算时间和乘额度起算时间相差的月份 < 12 调休天数=（有效期起始时间至结束时间） * 有效年份的额度 / 按照有效期有效天数
            int beginYearMonth = DateUtil.getBetweenMonths(qsrq, sxrq);
            if(beginYearMonth < 0){beginYearMonth = 0;}
            // Months are clamped at 0 before seniority is added, so a qsrq after sxrq still yields
            // the seniority key.
            beginYearMonth = beginYearMonth + seniority;
            int endYearMonth = DateUtil.getBetweenMonths(qsrq, nextSxrq);

            // The end key is not clamped, and it shifts by the same seniority. For example, qsrq
            // 2023-07-01, sxrq 2024-01-01 and seniority 10 give begin 6+10 = 16 and end 18+10 =
            // 28.
            endYearMonth = endYearMonth + seniority;

            int beginYear = beginYearMonth / 12;
            // Integer division gives whole years: 16 becomes 1 and 28 becomes 2 in that example.
            int endYear = endYearMonth / 12;

            Map<String,Object> beginYearmap = VocationCommonUtil.getVocationMap(vocationList,beginYear ,yjzd,userId);
            Map<String,Object> endYearmap = VocationCommonUtil.getVocationMap(vocationList,endYear ,yjzd,userId);

            double beginEdktsc = Double.valueOf(beginYearmap.get("edktsc") == null ? "0" :Util.null2String(beginYearmap.get("edktsc")));
            // A map without edktsc counts as quota 0 for either key.
            double endEdktsc = Double.valueOf(endYearmap.get("edktsc") == null ? "0" :Util.null2String(endYearmap.get("edktsc")));

            String divideTime = DateUtil.beforeMonth(qsrq,seniority);
            // divideTime uses the sxrq year with the month and day of divideTime, as in compute,
            // and splits the period between the two quotas.
            divideTime = sxrq.split("-")[0] + "-" + divideTime.split("-")[1] +"-"+ divideTime.split("-")[2];
            // Equal quotas need no split. The count starts at qsrq when qsrq is after sxrq, and
            // otherwise it is releaseDate's day of the year, both at endEdktsc. Different quotas
            // are split at divideTime.
            if(beginEdktsc == endEdktsc){
                // 当起算日大于有效期重新断判乘员工入职和乘额度起始天数  比较结果大于0 表示按入职比例折算跨入下个有效期
                if(DateUtil.getTime(qsrq).compareTo(DateUtil.getTime(sxrq)) > 0){
                    // 乘员工入职月到结算月天数
                    int days = DateUtil.getBetweenDays(qsrq, releaseDate.split(" ")[0])+1;
                    //调休天数=（乘员工入职天数至今） * 有效年份的额度 / 按照乘额度有效期有效天数
                    restTime = VocationCommonUtil.computeRestDays(days, yearDays, endEdktsc, wscl);
                }else {
                    // 乘员工入职月到结算月天数
                    int days = DateUtil.getTime(releaseDate).getDayOfYear();
                    //调休天数=（乘员工入职天数至今） * 有效年份的额度 / 按照乘额度有效期有效天数
                    restTime = VocationCommonUtil.computeRestDays(days, yearDays, endEdktsc, wscl);
                }
            }else{

                // 期限天数是否算跨有效期的情况  比较结果大于0 表示按入职比例折算跨入下个有效期
                if(DateUtil.getTime(qsrq).compareTo(DateUtil.getTime(sxrq)) > 0){

                    //分割日期大于等于期限天数起始时间《= 当前日期时
                    if(DateUtil.getTime(divideTime).compareTo(DateUtil.getTime(qsrq)) >= 0){
                        //前一年调休天数（期限天数起始时间大于额度起始时间，时间取期限天数起始时间至结算月 | 其他情况取期限天数起始时间至结算月）
                        //后一年调休天数（当前结算月）
                        //当前日期大于分割日期
                        if(DateUtil.getTime(releaseDate).compareTo(DateUtil.getTime(divideTime)) >= 0){
                            //前一年日期天数
                            int beforeDays = DateUtil.getBetweenDays(qsrq, divideTime);
                            //前一年天数额度 = 跨入下个有效期，则显示前一年有效天数 * 前一年的额度 / 按照前一年有效期有效天数
                            double beforeRestTime = VocationCommonUtil.computeRestDays(beforeDays, yearDays, beginEdktsc, wscl);
                            //后一年日期天数
                            int afterDays = DateUtil.getBetweenDays(divideTime, releaseDate.split(" ")[0])+1;
                            //后一年天数额度 = （按结算日发放圴大于分割日期时）取后一年天数至有效期结算日的天数以对应的额度折算
                            double afterRestTime = VocationCommonUtil.computeRestDays(afterDays, yearDays, endEdktsc, wscl);
                            // The span before divideTime is counted without +1 and the span after
                            // with +1. For example, 100 days at beginEdktsc plus 50 days at
                            // endEdktsc are prorated over yearDays and summed.
                            restTime = beforeRestTime + afterRestTime;
                        }else {
                            //前一年日期天数
                            int beforeDays = DateUtil.getBetweenDays(qsrq, releaseDate.split(" ")[0])+1;
                            //前一年天数额度 = 跨入下个有效期，则显示前一年有效天数 * 前一年的额度 / 按照前一年有效期有效天数
                            restTime = VocationCommonUtil.computeRestDays(beforeDays, yearDays, beginEdktsc, wscl);
                        }

                    }else {
                        //后一年日期天数
                        int afterDays = DateUtil.getBetweenDays(qsrq, releaseDate.split(" ")[0])+1;
                        //后一年天数额度 = （按结算日发放圴大于分割日期时）取后一年天数至有效期结算日的天数以对应的额度折算
                        restTime = VocationCommonUtil.computeRestDays(afterDays, yearDays, endEdktsc, wscl);
                    }
                }else {
                    //分割日期小于期限天数起始时间《= 当前日期时
                    if(DateUtil.getTime(releaseDate).compareTo(DateUtil.getTime(divideTime)) >= 0){
                        //前一年日期天数
                        int beforeDays = DateUtil.getBetweenDays(sxrq, divideTime);
                        //前一年天数额度 = 跨入下个有效期，则显示前一年有效天数 * 前一年的额度 / 按照前一年有效期有效天数
                        double beforeRestTime = VocationCommonUtil.computeRestDays(beforeDays, yearDays, beginEdktsc, wscl);
                        //后一年日期天数
                        int afterDays = DateUtil.getBetweenDays(divideTime, releaseDate.split(" ")[0])+1;
                        //后一年天数额度 = （按结算日发放圴大于分割日期时）取后一年天数至有效期结算日的天数以对应的额度折算
                        double afterRestTime = VocationCommonUtil.computeRestDays(afterDays, yearDays, endEdktsc, wscl);
                        // Here the span before divideTime starts at sxrq, because qsrq is not
                        // after sxrq. It is otherwise built the same way as the split above.
                        restTime = beforeRestTime + afterRestTime;
                    }else {
                        //后一年日期天数
                        int beforeDays = DateUtil.getBetweenDays(sxrq, releaseDate.split(" ")[0])+1;
                        //后一年天数额度 = （按结算日发放圴大于分割日期时）取后一年天数至有效期结算日的天数以对应的额度折算
                        restTime = VocationCommonUtil.computeRestDays(beforeDays, yearDays, beginEdktsc, wscl);
                    }
                }
            }


        }else {
            //有效期天数
            int beginYearMonth = DateUtil.getBetweenMonths(qsrq, sxrq);
            if(beginYearMonth < 0){beginYearMonth = 0;}
            beginYearMonth = beginYearMonth + seniority;
            // NO_CONVERT looks up only the quota for the start of the period. Any change of quota
            // later in the year is ignored.
            int beginYear = beginYearMonth / 12;
            Map<String,Object> beginYearmap = VocationCommonUtil.getVocationMap(vocationList,beginYear ,yjzd,userId);

            double beginEdktsc = Double.valueOf(beginYearmap.get("edktsc") == null ? "0" :Util.null2String(beginYearmap.get("edktsc")));

            int days = 0;
            //累计调休时长=（累计天数）*有效期有效年份的额度/按照有效期有效天数
            if(DateUtil.getTime(qsrq).compareTo(DateUtil.getTime(sxrq)) >= 0){//跨工龄月
                // The count starts at the later of qsrq and sxrq and is inclusive of releaseDate.
                days = DateUtil.getBetweenDays(qsrq, releaseDate.split(" ")[0])+1;
            }else {
                days = DateUtil.getBetweenDays(sxrq, releaseDate.split(" ")[0])+1;
            }

            // The whole count is charged at beginEdktsc over the length of the sxrq year.
            restTime = VocationCommonUtil.computeRestDays(days, yearDays, beginEdktsc, wscl);

        }

        return restTime;
    }

}
