/*
 * Works out one employee's leave quota for a single full payment and stores it as "ktsc" in a
 * balance parameter map. The rule settings come from the first entry of vocationList. The start
 * date is adjusted and checked against the release date. Existing uf_jcl_kq_jqye records are
 * looked up, and then a calculation is chosen by the period unit edyxq. For natural-year units,
 * compute hands off to getRestTime, which either takes one tier's quota or splits the year at a
 * dividing date between two tiers. Unless isOneTime is "1", compute then updates the balance
 * table.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class SinglePaymentInFullWay implements HolidayGenerationWay {

    private static final Logger log = LoggerFactory.getLogger(SinglePaymentInFullWay.class);

    @Override
    public boolean support(int paymentWay) {
        // Only paymentWay 0 selects this strategy; every other value returns false.
        if (paymentWay == 0){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public Map<String, Object> compute(Map<String, Object> data) {
        String userId = Util.null2String(data.get("userId"));
        String releaseDate = Util.null2String(data.get("releaseDate"));
        String cover = Util.null2String(data.get("cover"));
        String isOneTime = Util.null2String(data.get("isOneTime"));
        // An empty release date falls back to DateUtil.getCurrentTime(); later code keeps only the
        // part before the first space, so a date-time value is accepted.
        if("".equals(releaseDate)) releaseDate=DateUtil.getCurrentTime();
        // vocationList must hold at least one entry, since every setting is read from get(0) and
        // an empty list throws here.
        List<Map<String, Object>> vocationList=(List<Map<String, Object>>) data.get("vocationList");
        String qsrq = Util.null2String(vocationList.get(0).get("qsrqValue"));
        String edyxqsz = Util.null2String(vocationList.get(0).get("edyxqsz"));
        String edyxq =  Util.null2String(vocationList.get(0).get("edyxq"));
        // An empty seniority value is replaced by "0" so the Double.valueOf calls below do not
        // throw on it.
        String ljcrglyfslwz = Util.null2String(vocationList.get(0).get("ljcrglyfslwzValue")).equals("")?"0":Util.null2String(vocationList.get(0).get("ljcrglyfslwzValue"));
        String yjzd= Util.null2String(vocationList.get(0).get("yjzdValue"));
        String dzqsrq = Util.null2String(vocationList.get(0).get("dzqsrq"));
        String fgrq = Util.null2String(vocationList.get(0).get("fgrq"));
        String dqtqffts = Util.null2String(vocationList.get(0).get("dqtqffts"));
        String ffdtffsj = Util.null2String(vocationList.get(0).get("ffdtffsj"));
        String rzdqedablzs = Util.null2String(vocationList.get(0).get("rzdqedablzs"));
        String schdedablzs = Util.null2String(vocationList.get(0).get("schdedablzs"));
        String edbgsedclfs = Util.null2String(vocationList.get(0).get("edbgsedclfs"));
        String wscl = Util.null2String(vocationList.get(0).get("wscl"));
        String schdedkzsxrq = Util.null2String(vocationList.get(0).get("schdedkzsxrq"));
        // Without a start date nothing is computed or written, and the caller gets an empty map.
        if("".equals(qsrq))
            return Maps.newHashMap();
        // For recurring runs the start date is adjusted with dzqsrq and fgrq and copied into every
        // entry, because getRestTime reads qsrqValue from entry 0 and must see the adjusted date.
        if(!"1".equals(isOneTime)) {
            qsrq = VocationCommonUtil.getAfterAdjustTime(qsrq, dzqsrq, fgrq);
            for (Map<String, Object> vocationMap : vocationList) {
                vocationMap.put("qsrqValue", qsrq);
            }
        }
        // A release date before the start date yields an empty map, so no quota exists yet.
        if (DateUtil.getTime(releaseDate).compareTo(DateUtil.getTime(qsrq)) < 0)
            return Maps.newHashMap();
        //入职时间离发放日期相差的天数
        int betweenDays = DateUtil.getBetweenDays(qsrq, releaseDate.split(" ")[0]);
        //入职时间离发放日期相差的月份
        int betweenMonth = DateUtil.getBetweenMonths(qsrq, releaseDate.split(" ")[0]);
        //入职时间+累计参加工作时间 离发放日期相差的天数
        int allWorkDays = (Double.valueOf(ljcrglyfslwz).intValue()*30 + betweenDays);
        //入职时间+累计参加工作时间 离发放日期相差的月份
        int allMonths = (betweenMonth + Double.valueOf(ljcrglyfslwz).intValue());
        //通过生成参数获取年假余额表数据
        Map<String, Object> insertHoliDayParam = VocationCommonUtil.getInsertHoliDayParam(vocationList.get(0),userId,qsrq,releaseDate);
        // If matching balance rows already exist and cover is not "1", the map is returned at
        // once, without ktsc and without any write.
        List<Map<String, Object>> dataList = VocationCommonUtil.ifexist("uf_jcl_kq_jqye",insertHoliDayParam);
        if(dataList.size() > 0 && !"1".equals(cover)) {
            return insertHoliDayParam;
        }

        // sxrq must be present in the map built above; toString() throws if it is missing.
        String sxrq = insertHoliDayParam.get("sxrq").toString();
        double restTime=0;
        // Total months are months since start plus seniority months, e.g. 5 + 3 = 8, which is
        // under 12. Conversion applies when the change method is CONVERT or schdedablzs is
        // checked.
        if(allMonths<12 && edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())){//期间未满12个月 并且周期单位为自然年
            if(QuotaChangeMethodEnum.CONVERT.getKey().equals(edbgsedclfs) || CheckBoxEnum.CHECKED.getKey().equals(schdedablzs)){ //如果需要折算
                restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.CONVERT,userId);
            }else{//如果不需要折算
                restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.NO_CONVERT,userId);
            }

            //开启时按临界点日期重设生效日期，并重新检查余额记录
            if(CheckBoxEnum.CHECKED.getKey().equals(schdedkzsxrq)){
                int seniority = "".equals(ljcrglyfslwz) ? 0 : Double.valueOf(ljcrglyfslwz).intValue();
                // The dividing date keeps the month and day of qsrq shifted by seniority months
                // but takes sxrq's year, e.g. sxrq 2024-01-01 and 2019-07-15 give 2024-07-15. This
                // assumes dash-separated dates.
                String divideTime = DateUtil.beforeMonth(qsrq, seniority);
                divideTime = sxrq.split("-")[0] + "-" + divideTime.split("-")[1] + "-" + divideTime.split("-")[2];

                // With sxrq moved to the dividing date, the existence check is repeated; a hit
                // without cover returns the map carrying the new sxrq but no ktsc.
                insertHoliDayParam.put("sxrq",divideTime);
                dataList = VocationCommonUtil.ifexist("uf_jcl_kq_jqye",insertHoliDayParam);
                if(dataList.size() > 0 && !"1".equals(cover)) {
                    return insertHoliDayParam;
                }
            }

            insertHoliDayParam.put("ktsc",restTime);
        } else if (allMonths>=12 && edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())){//期间已满12个月 并且周期单位为自然年
            /**
             入职当年额度按半自然年生效:是——表示每年入离职转正当年，劳动者享受的年假额度按在本单位工作的半年时间享受，超过的部分在次年按工作年限享受
             入职当年额度按半自然年生效:否——表示每年入离职转正当年，劳动者享受的年假额度按在本单位工作的时间工作日折算，超过的部分在次年按工作年限享受
             **/
            if(CheckBoxEnum.CHECKED.getKey().equals(rzdqedablzs) && betweenMonth < 12 && sxrq.split("-")[0].equals(releaseDate.split("-")[0]) && releaseDate.split("-")[0].equals(qsrq.split("-")[0])){//入职当年且生效、发放、入职同一年
                restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.CONVERT,userId);
            }else if(QuotaChangeMethodEnum.CONVERT.getKey().equals(edbgsedclfs))//判断是否需要转换
                restTime = getRestTime(insertHoliDayParam,vocationList, QuotaChangeMethodEnum.CONVERT,userId);
            else if(QuotaChangeMethodEnum.NO_CONVERT.getKey().equals(edbgsedclfs))//判断是否需要转换
                restTime = getRestTime(insertHoliDayParam,vocationList, QuotaChangeMethodEnum.NO_CONVERT,userId);
        }else if(edyxq.equals(StartingUnitEnum.STARTING_YEAR.getKey())) {//周期单位：入职年
            //返回相差的年份（入职日期到发放日期的相差年份）
            int betweenYear = DateUtil.getBetweenYears(qsrq, releaseDate.split(" ")[0]);
            //累计参加工作时间（月份）
            allMonths = Double.valueOf(ljcrglyfslwz).intValue();
            // allMonths now holds seniority only, so the tier year is whole seniority years plus
            // years since start, e.g. 30 months and 2 years give 2 + 2 = 4.
            int intervalYear = allMonths / 12 + betweenYear;

            Map<String, Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList, intervalYear, yjzd,userId);
            // When no tier matches, the quota is 0.
            restTime = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0;
        }else if(edyxq.equals(StartingUnitEnum.NATURAL_MONTH.getKey())) { //周期单位：自然月
            betweenMonth = DateUtil.getBetweenMonths(qsrq,sxrq);
            // If the effective date is on or before the start date, no months count, so only
            // seniority picks the tier.
            if(DateUtil.getTime(sxrq).compareTo(DateUtil.getTime(qsrq)) <= 0)
                betweenMonth=0;
            allMonths = betweenMonth + Double.valueOf(ljcrglyfslwz).intValue();

            Map<String, Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList, allMonths, yjzd,userId);
            restTime = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0;
        } else if(edyxq.equals(StartingUnitEnum.STARTING_MONTH.getKey())) {//周期单位：入职月
            //返回相差的月份（入职日期到生效日期相差月份数）
            betweenMonth = DateUtil.getBetweenMonths(qsrq,sxrq);
            //返回拼接了累计参加工作时间（月份）
            allMonths = betweenMonth + Double.valueOf(ljcrglyfslwz).intValue();

            // Unlike the natural-month case, the month count here is not reset when sxrq is not
            // after qsrq.
            Map<String, Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList, allMonths, yjzd,userId);
            restTime = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0;
        }else if(edyxq.equals(StartingUnitEnum.NATURAL_WEEK.getKey())) {//周期单位：自然周
            // The day count includes both ends (+1). Seniority months count as 30 days each.
            betweenDays = DateUtil.getBetweenDays(qsrq,sxrq)+1;
            if(DateUtil.getTime(sxrq).compareTo(DateUtil.getTime(qsrq)) <= 0)
                betweenDays=0;
            allWorkDays = (Double.valueOf(ljcrglyfslwz).intValue()*30) + betweenDays;

            // The tier key is whole weeks, e.g. seniority 2 and 20 days give (60 + 20) / 7 = 11.
            Map<String, Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList, allWorkDays/7, yjzd,userId);
            restTime = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0;
        }else if(edyxq.equals(StartingUnitEnum.STARTING_WEEK.getKey())) {//周期单位：入职周
            //入职日期离生效日期相差天数
            betweenDays = DateUtil.getBetweenDays(qsrq,sxrq)+1;
            // Spans of 7 days or fewer count as 0, so an unfinished first week adds nothing beyond
            // seniority.
            if(betweenDays <= 7)
                betweenDays=0;
            allWorkDays = (Double.valueOf(ljcrglyfslwz).intValue()*30) + betweenDays;

            Map<String, Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList, allWorkDays/7, yjzd,userId);
            restTime = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0;
        }else if(edyxq.equals(StartingUnitEnum.NATURAL_DAY.getKey())) {//周期单位：自然天
            //入职日期离生效日期相差天数
            betweenDays = DateUtil.getBetweenDays(qsrq,sxrq)+1;
            //入职日期+累计参加工作时间 离生效日期相差的天数
            allWorkDays = (Double.valueOf(ljcrglyfslwz).intValue()*30) + betweenDays;

            // The natural-day unit uses the raw day total as the tier key, with no division.
            Map<String, Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList, allWorkDays, yjzd,userId);
            restTime = vocationMap.size() > 0 ? Double.valueOf(vocationMap.get("edktsc").toString()) : 0;
        }

        //定义年假余额
        insertHoliDayParam.put("ktsc",restTime);
        // One-time runs only return the computed map; only recurring runs write the balance.
        if(!"1".equals(isOneTime)) {
            //更新、新增考勤假期余额，初始化考勤账户记录数据
            VocationCommonUtil.updateHolidayBalance("uf_jcl_kq_jqye",insertHoliDayParam,dataList);
        }
        return insertHoliDayParam;
    }

    /**
     * Gives the natural-year quota for the year from sxrq to one year later. CONVERT prorates
     * between the tier at sxrq and the tier at nextSxrq by days; any other method returns the sxrq
     * tier's quota unchanged.
     */
    public double getRestTime(Map<String, Object> insertHoliDayParam, List<Map<String, Object>> vocationList, QuotaChangeMethodEnum changeMethodEnum,String userId) {
        String sxrq = insertHoliDayParam.get("sxrq").toString();
        String qsrq = Util.null2String(vocationList.get(0).get("qsrqValue"));
        String nextSxrq = DateUtil.nextYear(sxrq, 1, DateUtil.yyyyMMdd);
        String ljcrglyfslwz = Util.null2String(vocationList.get(0).get("ljcrglyfslwzValue"));
        String yjzd = Util.null2String(vocationList.get(0).get("yjzdValue"));
        String wscl = Util.null2String(vocationList.get(0).get("wscl"));

        int seniority = "".equals(ljcrglyfslwz) ? 0 : Double.valueOf(ljcrglyfslwz).intValue();
        double restTime=0d;
        if(changeMethodEnum == QuotaChangeMethodEnum.CONVERT){
            //入职时间离生效日期相差的月份
            int beginYearMonth = DateUtil.getBetweenMonths(qsrq, sxrq);
            // When the start is after sxrq the month count is clamped to 0, so only seniority
            // decides the first tier.
            if(beginYearMonth < 0){
                beginYearMonth = 0;
            }
            //入职时间加上累计在我单位参加工作时间
            beginYearMonth += seniority;

            int endYearMonth = DateUtil.getBetweenMonths(qsrq, nextSxrq);
            endYearMonth+=seniority;
            //入职时间加上累计在我单位参加工作时间,除以12,表示休假年期
            int beginYear =  beginYearMonth / 12;
            //入职时间到下一生效日期加上累计在我单位参加工作时间,除以12,表示下一休假年期
            int endYear = endYearMonth / 12 ;
            int endYearRemainder = endYearMonth % 12 ;
            //根据当前假期年区间,累计参加工作时间有哪些假期年读取生效年限中，周期额度，得出该年的带薪年假天数
            Map<String,Object> beginYearmap = VocationCommonUtil.getVocationMap(vocationList,beginYear,yjzd,userId);
            Map<String,Object> endYearmap = VocationCommonUtil.getVocationMap(vocationList,endYear,yjzd,userId);

            // A tier map without edktsc, including an empty map, counts as 0 days.
            double beginEdktsc =  Double.valueOf(beginYearmap.get("edktsc") == null ? "0" : Util.null2String(beginYearmap.get("edktsc")));
            double endEdktsc =  Double.valueOf(endYearmap.get("edktsc") == null ? "0" : Util.null2String(endYearmap.get("edktsc")));

            // The dividing date is built as in compute and marks where the later tier takes over
            // within this year.
            String divideTime = DateUtil.beforeMonth(qsrq,seniority);
            divideTime=sxrq.split("-")[0]+"-"+divideTime.split("-")[1]+"-"+divideTime.split("-")[2];
            // A day count is taken from sxrq with Calendar.DAY_OF_YEAR and passed to every
            // computeRestDays call, together with a day span, a tier quota and wscl.
            int yearDays = DateUtil.getDays(sxrq, Calendar.DAY_OF_YEAR);
            // With equal tiers no split is needed: a start after sxrq prorates the days from start
            // to nextSxrq, otherwise the full quota applies.
            if(beginEdktsc == endEdktsc){//假如这个生效日期和下个生效日期是同一年的额度天数，则恢复初始生成规则
                if(DateUtil.getTime(qsrq).compareTo(DateUtil.getTime(sxrq)) > 0) {//如果入职日期在生效日期后
                    int days = DateUtil.getBetweenDays(qsrq, nextSxrq);
                    restTime = VocationCommonUtil.computeRestDays(days, yearDays, endEdktsc, wscl);
                }else{
                    restTime = beginEdktsc;
                }
            }else{
                if(DateUtil.getTime(qsrq).compareTo(DateUtil.getTime(sxrq)) > 0) {//如果入职日期在生效日期后的月份之间
                    // When the dividing date is on or after the start, the days before it use the
                    // earlier tier and the days from it onward use the later tier, and the two
                    // shares are added.
                    if(DateUtil.getTime(divideTime).compareTo(DateUtil.getTime(qsrq)) >= 0) {
                        //入职日期到临界点期间产生的天数
                        int beforeDays = DateUtil.getBetweenDays(qsrq, divideTime);
                        //临界点到下一个生效日期的天数
                        int afterDays = DateUtil.getBetweenDays(divideTime, nextSxrq) + 1;

                        double beforeRestTime = VocationCommonUtil.computeRestDays(beforeDays, yearDays, beginEdktsc, wscl);
                        double afterRestTime = VocationCommonUtil.computeRestDays(afterDays, yearDays, endEdktsc, wscl);
                        restTime = beforeRestTime + afterRestTime;
                    }else {//如果临界点在入职日期之前
                        //入职日期到下一个生效日期的天数
                        int afterDays = DateUtil.getBetweenDays(qsrq, nextSxrq);

                        // When the dividing date falls before the start, the whole span from start
                        // to nextSxrq uses the later tier.
                        restTime = VocationCommonUtil.computeRestDays(afterDays, yearDays, endEdktsc, wscl);
                    }
                } else {
                    //生效日期到临界点内产生的天数
                    int beforeDays = DateUtil.getBetweenDays(sxrq, divideTime);
                    //临界点到下一个生效日期以内的天数
                    int afterDays = DateUtil.getBetweenDays(divideTime, nextSxrq) + 1;

                    double beforeRestTime = VocationCommonUtil.computeRestDays(beforeDays, yearDays, beginEdktsc, wscl);
                    double afterRestTime = VocationCommonUtil.computeRestDays(afterDays, yearDays, endEdktsc, wscl);
                    restTime = beforeRestTime + afterRestTime;
                }
            }
        }else {
            //入职时间离生效日期相差的月份
            int beginYearMonth = DateUtil.getBetweenMonths(qsrq, sxrq);
            if(beginYearMonth < 0){
                beginYearMonth = 0;
            }
            //入职时间加上累计在我单位参加工作时间
            beginYearMonth += seniority;
            //入职时间加上累计在我单位参加工作时间,除以12,表示休假年期
            int beginYear =  beginYearMonth / 12;
            //根据当前假期年区间,累计参加工作时间有哪些假期年读取生效年限中，周期额度，得出该年的带薪年假天数
            Map<String,Object> beginYearmap = VocationCommonUtil.getVocationMap(vocationList,beginYear,yjzd,userId);
            double beginEdktsc =  Double.valueOf(beginYearmap.get("edktsc") == null ? "0" : Util.null2String(beginYearmap.get("edktsc")));
            restTime = beginEdktsc;
        }
        return restTime;
    }
}
