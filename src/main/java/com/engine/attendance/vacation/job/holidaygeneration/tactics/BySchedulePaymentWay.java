/*
 * Works out one scheduled leave grant for an employee and writes it to the balance table
 * uf_jcl_kq_jqye. compute reads the rule settings from the first vocationList entry and shifts the
 * start date with VocationCommonUtil. It stops early when the release date is before the start, or
 * when a grant for the same period exists and cover is not "1". The amount comes from the
 * five-argument getRestTime, which picks one or two seniority tiers and reads a monthly fdscNN
 * column through the two-argument getRestTime. Starting-year rules read that column directly
 * instead.
 */
package com.engine.attendance.vacation.job.holidaygeneration.tactics;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.QuotaChangeMethodEnum;
import com.engine.attendance.enums.StartingUnitEnum;
import com.engine.attendance.vacation.util.VocationCommonUtil;
import com.engine.common.util.DateUtil;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * @description: 按照日程发放
 */
public class BySchedulePaymentWay implements HolidayGenerationWay {

	private static final Logger log = LoggerFactory.getLogger(BySchedulePaymentWay.class);

	@Override
	public boolean support(int paymentWay) {
		if (
			paymentWay == 1
		) {
			return true;
		}
		return false;
	}

	/**
	 * vocationList must be non-empty and dqtqffts must parse as an integer, or the reads below
	 * throw. Returns an empty map, the unsaved record when a same-period grant exists, or the
	 * saved record with ktsc set.
	 */
	@Override
	public Map<String, Object> compute(Map<String, Object> data) {
		String userId = Util.null2String(data.get("userId"));
		String releaseDate = Util.null2String(data.get("releaseDate"));
		String cover = Util.null2String(data.get("cover"));
		// A blank release date means now; the string keeps its time part, so later code splits on
		// a space or a dash to get the date or the year.
		if("".equals(releaseDate)){
			releaseDate = DateUtil.getCurrentTime();
		}

		List<Map<String, Object>> vocationList = (List<Map<String, Object>>) data.get("vocationList");
		String qsrq = Util.null2String(vocationList.get(0).get("qsrqValue"));
		String edyxq = Util.null2String(vocationList.get(0).get("edyxq"));
		// A blank prior-seniority value becomes "0" so the Double parsing below cannot fail; the
		// fraction is later truncated, so 2.5 counts as 2.
		String ljcrglyfslwz = Util.null2String(vocationList.get(0).get("ljcrglyfslwzValue")).equals("") ? "0" : Util.null2String(vocationList.get(0).get("ljcrglyfslwzValue"));
		String yjzd = Util.null2String(vocationList.get(0).get("yjzdValue"));
		String dzqsrq = Util.null2String(vocationList.get(0).get("dzqsrq"));
		String fgrq = Util.null2String(vocationList.get(0).get("fgrq"));
		Integer dqtqffts = Integer.valueOf(Util.null2String(vocationList.get(0).get("dqtqffts")));
		String ffdtffsj = Util.null2String(vocationList.get(0).get("ffdtffsj"));
		// 入职当年额度按自然月折算
		String rzdqedablzs = Util.null2String(vocationList.get(0).get("rzdqedablzs"));
		String schdedablzs = Util.null2String(vocationList.get(0).get("schdedablzs"));
		String edbgsedclfs = Util.null2String(vocationList.get(0).get("edbgsedclfs"));
		String wscl = Util.null2String(vocationList.get(0).get("wscl"));
		String schdedkzsxrq = Util.null2String(vocationList.get(0).get("schdedkzsxrq"));

		if("".equals(qsrq))return Maps.newHashMap();
		// 获取调整后的起算日期
		qsrq = VocationCommonUtil.getAfterAdjustTime(qsrq,dzqsrq,fgrq);
		// The adjusted start date is written into every entry because getRestTime reads qsrqValue
		// from the list, not from this local.
		for(Map<String,Object> vocationMap:vocationList){
			vocationMap.put("qsrqValue",qsrq);
		}

		//判断系统发放日期是否早于起算日期
		if(DateUtil.getTime(releaseDate).compareTo(DateUtil.getTime(qsrq)) < 0) return Maps.newHashMap();
		int betweenDays = DateUtil.getBetweenDays(qsrq, releaseDate.split(" ")[0]);
		int betweenMonth = DateUtil.getBetweenMonths(qsrq, releaseDate.split(" ")[0]);
		//连续入职年份数（year*30+day）
		int allWorkDays = Double.valueOf(ljcrglyfslwz).intValue()*30 + betweenDays;
		// Seniority is added straight onto the month count: 8 months since the start plus
		// ljcrglyfslwz 1 gives 9, which still takes the under-12 branch.
		int allMonths = betweenMonth + Double.valueOf(ljcrglyfslwz).intValue();
		//获取入参
		Map<String, Object> insertHoliDayParam = VocationCommonUtil.getInsertHoliDayParam(vocationList.get(0),userId,qsrq,releaseDate);
		// 判断发放时间是否存在
		List<Map<String,Object>> dataList = VocationCommonUtil.ifexist("uf_jcl_kq_jqye",insertHoliDayParam);
		// For an existing record, both its grant time and the new release date become a month
		// number. A time on or after the year-end advance point counts as month 1 of the next
		// cycle. That point is 31 December minus dqtqffts days, at time ffdtffsj.
		if(dataList.size()>0){
			String ffsj = Util.null2String(dataList.get(0).get("ffsj"));
			String nowEndYearTime = ffsj.split("-")[0] + "-12-31";
			String forWardTime = DateUtil.beforeDay(nowEndYearTime, dqtqffts) + " " + ffdtffsj;
			int ffsjMonths = DateUtil.getTime(ffsj).getMonthValue();
			int releaseDateMonths = DateUtil.getTime(releaseDate).getMonthValue();
			if(DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime))>=0)
				ffsjMonths = 1;
			nowEndYearTime = releaseDate.split("-")[0] + "-12-31";
			forWardTime = DateUtil.beforeDay(nowEndYearTime, dqtqffts) + " " + ffdtffsj;
			if(DateUtil.getTime(releaseDate).compareTo(DateUtil.getTime(forWardTime))>=0)
				releaseDateMonths = 1;
			//已有额度的月份和新额度的月份不一致，则覆盖原额度
			if(ffsjMonths == releaseDateMonths && !"1".equals(cover)) return insertHoliDayParam;
		}

		String sxrq = insertHoliDayParam.get("sxrq").toString();
		double restTime = 0;
		// Under 12 months on a natural-year rule, NO_CONVERT is used only when the change method
		// is not CONVERT and schdedablzs is unchecked; otherwise CONVERT.
		if (allMonths < 12 && edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())) {
			//未满12个月
			//不满足额度变更折算、入职当年额度按自然月折算
			if (!QuotaChangeMethodEnum.CONVERT.getKey().equals(edbgsedclfs) && !CheckBoxEnum.CHECKED.getKey().equals(schdedablzs)) {
				restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.NO_CONVERT,releaseDate,userId);
			}else{
				//如果满足条件的话，走转换额度算法
				restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.CONVERT,releaseDate,userId);
			}
			//生效日期调整到当年对应的起算月日
			if (CheckBoxEnum.CHECKED.getKey().equals(schdedkzsxrq)) {
				int seniority = "".equals(ljcrglyfslwz) ? 0 : Double.valueOf(ljcrglyfslwz).intValue();
				// The validity start keeps its own year but takes the month and day of the start
				// date moved back by the seniority count. A record already present for that new
				// start ends the run unless cover is "1".
				String divideTime = DateUtil.beforeMonth(qsrq,  seniority);
				divideTime = sxrq.split("-")[0]+"-"+divideTime.split("-")[1]+"-"+divideTime.split("-")[2];
				insertHoliDayParam.put("sxrq",divideTime);

				dataList = VocationCommonUtil.ifexist("uf_jcl_kq_jqye",insertHoliDayParam);
				if(dataList.size()>0 && !"1".equals(cover))return insertHoliDayParam;
			}
			insertHoliDayParam.put("ktsc", restTime);
		}else if(allMonths >= 12 && edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())){
			// First-year prorating needs rzdqedablzs checked, under 12 months since the start, and
			// the validity start, release date and start date all in one year. Otherwise the
			// change-method setting decides, and an unknown setting leaves restTime at 0.
			if (CheckBoxEnum.CHECKED.getKey().equals(rzdqedablzs) && betweenMonth < 12 && sxrq.split("-")[0].equals(releaseDate.split("-")[0]) && releaseDate.split("-")[0].equals(qsrq.split("-")[0])) {
				//满足条件的话，走转换额度算法
				restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.CONVERT,releaseDate,userId);
			} else if (QuotaChangeMethodEnum.CONVERT.getKey().equals(edbgsedclfs)) {
				restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.CONVERT,releaseDate,userId);
			} else if (QuotaChangeMethodEnum.NO_CONVERT.getKey().equals(edbgsedclfs)) {
				restTime = getRestTime(insertHoliDayParam, vocationList, QuotaChangeMethodEnum.NO_CONVERT,releaseDate,userId);
			}
		}else if(edyxq.equals(StartingUnitEnum.STARTING_YEAR.getKey())){
			//获取年数
			int betweenYear = DateUtil.getBetweenYears(qsrq, releaseDate.split(" ")[0]);
			//获取发放额度
			Map<String, Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList, betweenYear, yjzd,userId);
			//计算发放月份与起算月份相差的月数
			int occurMonths = DateUtil.getTime(releaseDate).getMonthValue();
			int startMonths =  DateUtil.getTime(qsrq).getMonthValue();
			// The offset wraps across the year end. Start month 3 with release month 5 gives 2.
			// Release month 1 gives 12-3+1=10, read as fdsc10. An empty tier map gives 0.
			int months = occurMonths - startMonths;
			if(months < 0) months = 12 - startMonths + occurMonths;
			// 为了和fdsc前缀对应上
			String stage  = String.valueOf(months);
			if(months<10) stage = "0" + stage;
			if(vocationMap.size()>0){
				restTime =  Double.valueOf(vocationMap.get("fdsc"+stage).toString());
			}else{
				restTime = 0;
			}
		}
		// An edyxq outside the two year units arrives here with restTime 0 and is still saved;
		// dataList may be the list re-read by the date-adjust step.
		insertHoliDayParam.put("ktsc", restTime);
		VocationCommonUtil.updateHolidayBalance("uf_jcl_kq_jqye",insertHoliDayParam,dataList);
		return insertHoliDayParam;
	}

	/**
	 * Gives the amount owed up to the release month for a natural-year rule. The local releaseDate
	 * moves to 1 January of the next year once it reaches the year-end advance point. CONVERT can
	 * split the year between two tiers; NO_CONVERT uses the tier at the validity start only.
	 */
	public double getRestTime(Map<String, Object> insertHoliDayParam, List<Map<String, Object>> vocationList, QuotaChangeMethodEnum changeMethodEnum,String releaseDate,String userId) {
		String sxrq = insertHoliDayParam.get("sxrq").toString();
		String qsrq = Util.null2String(vocationList.get(0).get("qsrqValue"));
		String nextSxrq = DateUtil.nextYear(sxrq, 1, DateUtil.yyyyMMdd);
		//连续入职年数格式转换
		String ljcrglyfslwz = Util.null2String(vocationList.get(0).get("ljcrglyfslwzValue"));
		String yjzd = Util.null2String(vocationList.get(0).get("yjzdValue"));
		String wscl = Util.null2String(vocationList.get(0).get("wscl"));
		//到期提前发放天数
		int dqtqffts = Integer.valueOf(Util.null2String(vocationList.get(0).get("dqtqffts")));
		//发放当天发放时间
		String ffdtffsj = Util.null2String(vocationList.get(0).get("ffdtffsj"));
		int seniority = "".equals(ljcrglyfslwz) ? 0 : Double.valueOf(ljcrglyfslwz).intValue();
		double restTime = 0;
		String nowEndYearTime = releaseDate.split("-")[0] + "-12-31";
		String forWardTime = DateUtil.beforeDay(nowEndYearTime,dqtqffts) + " " + ffdtffsj;
		//发放日期达到年末提前发放时间时，按下一年1月1日计算
		if(DateUtil.getTime(releaseDate).compareTo(DateUtil.getTime(forWardTime))>=0){
			String nextYear = DateUtil.nextYear(releaseDate, 1, DateUtil.yyyy);
			releaseDate = nextYear + "-01-01";
		}

		int qsrqMonths = DateUtil.getTime(qsrq).getMonthValue();
		int releaseDateMonths = DateUtil.getTime(releaseDate).getMonthValue();

		if (changeMethodEnum == QuotaChangeMethodEnum.CONVERT) {
			// Tiers are whole years of service: months from the start plus seniority, divided by
			// 12. For example, 14 months gives tier 1 at the validity start, and 26 months a year
			// later gives tier 2.
			int beginYearMonth = DateUtil.getBetweenMonths(qsrq, sxrq);
			//相差月数为负时按0计算
			if(beginYearMonth < 0) beginYearMonth = 0;
			//加上入职时已工作时长
			beginYearMonth += seniority;
			int endYearMonth = DateUtil.getBetweenMonths(qsrq, nextSxrq);
			//加上入职时已工作时长
			endYearMonth+=seniority;
			int beginYear = beginYearMonth/12;
			//结束年的年数和剩余月数
			int endYear = endYearMonth/12;
			int  endYearRemainder = endYearMonth%12;
			Map<String, Object> beginYearmap = VocationCommonUtil.getVocationMap(vocationList, beginYear, yjzd,userId);
			Map<String, Object> endYearmap = VocationCommonUtil.getVocationMap(vocationList, endYear, yjzd,userId);
			//这里拿出两个map，比较他们的额度
			double beginEdktsc = Double.valueOf(beginYearmap.get("edktsc")==null?"0":Util.null2String(beginYearmap.get("edktsc")));
			double endEdktsc = Double.valueOf(endYearmap.get("edktsc")==null?"0":Util.null2String(endYearmap.get("edktsc")));
			//计算断档起算日：当年对应起算月的下一个月1日
			String divideTime = DateUtil.beforeMonth(qsrq,  seniority);
			divideTime = sxrq.split("-")[0]+"-"+divideTime.split("-")[1]+"-"+divideTime.split("-")[2];
			divideTime = DateUtil.nextMonth(divideTime, 1, DateUtil.yyyyMM)+"-01";

			//获取断档月份
			int divideTimeMonths = DateUtil.getTime(divideTime).getMonthValue();
			// With equal quotas the end tier covers the year. A start inside the validity year
			// counts from the start month: start 3 and release 7 give 7-3+1=5, read as fdsc05.
			if(beginEdktsc == endEdktsc){
				//判断起算日期是否晚于生效日期
				if(DateUtil.getTime(qsrq).compareTo(DateUtil.getTime(sxrq)) > 0){
					int months = releaseDateMonths-qsrqMonths+1;
					restTime = getRestTime(months,endYearmap);
				}else{
					restTime = getRestTime(releaseDateMonths,endYearmap);
				}
			}else{
				//额度不相等
				if(DateUtil.getTime(qsrq).compareTo(DateUtil.getTime(sxrq)) > 0){
					// When the anniversary split falls on or after the start, months before
					// divideTime are paid from the begin tier, counted from the start month. Later
					// months use the end tier, counted from the divide month. A split before the
					// start uses only the end tier.
					if(DateUtil.getTime(divideTime).compareTo(DateUtil.getTime(qsrq)) >= 0){
						if(DateUtil.getTime(releaseDate).compareTo(DateUtil.getTime(divideTime)) < 0){
							int months = releaseDateMonths-qsrqMonths+1;
							restTime = getRestTime(months,beginYearmap);
						}else{
							int months = releaseDateMonths-divideTimeMonths+1;
							restTime = getRestTime(months,endYearmap);
						}
					}else{
						int months = releaseDateMonths-qsrqMonths+1;
						restTime = getRestTime(months,endYearmap);
					}
				}else{
					//发放日期早于断档起算日时按开始年额度计算
					if(DateUtil.getTime(releaseDate).compareTo(DateUtil.getTime(divideTime)) < 0){
						int months = releaseDateMonths-qsrqMonths+1;
						restTime = getRestTime(months,beginYearmap);
					}else{
						int months = releaseDateMonths-divideTimeMonths+1;
						// Example: divide month 6 and release month 9 give 9-6+1=4, read from the
						// end tier as fdsc04.
						restTime = getRestTime(months,endYearmap);
					}
				}
			}
		} else {
			// Here the key is the release month itself, so release month 7 reads fdsc07 from the
			// tier in force at the validity start.
			int beginYearMonth = DateUtil.getBetweenMonths(qsrq, sxrq);
			//相差月数为负时按0计算
			if(beginYearMonth < 0) beginYearMonth = 0;
			//加上入职时已工作时长
			beginYearMonth += seniority;
			int beginYear = beginYearMonth/12;
			Map<String, Object> beginYearmap = VocationCommonUtil.getVocationMap(vocationList, beginYear, yjzd,userId);
			restTime = getRestTime(releaseDateMonths,beginYearmap);
		}
		return restTime;

	}

	/**
	 * Pads the month count to two digits for the column key, so 7 reads fdsc07 and 11 reads
	 * fdsc11. A missing or blank column yields 0.
	 */
	public Double getRestTime(int months, Map<String, Object> yearMap) {

		String stage = String.valueOf(months);
		if(months < 10) stage = "0" + stage;
		String fdsc = Util.null2String(yearMap.get("fdsc"+stage));
		if("".equals(fdsc))fdsc = "0";
		return Double.valueOf(fdsc);

	}
}
