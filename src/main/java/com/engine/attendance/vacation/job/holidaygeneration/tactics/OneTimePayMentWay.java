/*
 * Grants a multi-period leave entitlement at once as one balance record in uf_jcl_kq_jqye. compute
 * takes the largest jgsc1 across vocationList as the number of extra periods, shifts the start
 * date and writes it back, and builds a record whose validity window spans all periods. It stops
 * if such a record exists and cover is not "1". Otherwise it runs SinglePaymentInFullWay.compute
 * once per period, with the shared data map's releaseDate set to each period start, and saves the
 * sum of the returned ktsc values.
 */
package com.engine.attendance.vacation.job.holidaygeneration.tactics;

import com.engine.attendance.enums.StartingUnitEnum;
import com.engine.attendance.vacation.util.VocationCommonUtil;
import com.engine.common.util.DateUtil;
import com.google.common.collect.Maps;

import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import weaver.general.TimeUtil;
import weaver.general.Util;

/**
 * @description: 一次性发放
 */
public class OneTimePayMentWay implements HolidayGenerationWay {

	@Override
	public boolean support(int paymentWay) {
		if (
			paymentWay == 3
		) {
			return true;
		}
		return false;
	}

	/**
	 * vocationList must be non-empty and each jgsc1 numeric, or the stream max throws. The data
	 * map is changed in place: isOneTime is set before the loops, and releaseDate is left at the
	 * last period start.
	 */
	@Override
	public Map<String, Object> compute(Map<String, Object> data) {

		String userId = Util.null2String(data.get("userId"));
		List<Map<String, Object>> vocationList = (List<Map<String, Object>>) data.get("vocationList");
		String releaseDate = Util.null2String(data.get("releaseDate"));
		if("".equals(releaseDate)){
			releaseDate = DateUtil.getCurrentTime();
		}
		String cover = Util.null2String(data.get("cover"));

		//通过stream比较获取jgsc1最大的记录
		Map<String, Object> maxMap = vocationList.stream().max(Comparator.comparing(e -> Double.valueOf(e.get("jgsc1").toString()).intValue())).get();
		// 需要计算的最大有效期
		int maxjgsc1 = Double.valueOf(maxMap.get("jgsc1").toString()).intValue();
		String qsrq = Util.null2String(vocationList.get(0).get("qsrqValue"));
		String dzqsrq = Util.null2String(vocationList.get(0).get("dzqsrq"));
		String fgrq = Util.null2String(vocationList.get(0).get("fgrq"));

		data.put("isOneTime","1");
		// 获取起算日期
		qsrq = VocationCommonUtil.getAfterAdjustTime(qsrq,dzqsrq,fgrq);
		for(Map<String,Object> vocationMap:vocationList){
			vocationMap.put("qsrqValue",qsrq);
		}

		String edyxq = Util.null2String(vocationList.get(0).get("edyxq"));
		//获取入参
		Map<String, Object> insertHoliDayParam = getInsertHoliDayParam(vocationList.get(0),userId,qsrq,releaseDate,maxjgsc1);
		// 判断发放时间是否存在
		List<Map<String,Object>> dataList = VocationCommonUtil.ifexist("uf_jcl_kq_jqye",insertHoliDayParam);
		// An existing record is returned as built, with nothing computed or saved, unless cover is
		// "1".
		if(dataList.size() > 0 && !"1".equals(cover))return insertHoliDayParam;
		double restTime = 0;

		SinglePaymentInFullWay singlePaymentInFullWay = new SinglePaymentInFullWay();
		if(edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())){
			//按自然年，按次数循环计算每次发放
			for(int i = 0; i<=maxjgsc1;i++){
				String executeTime = DateUtil.nextYear(qsrq, i, DateUtil.yyyyMMdd);
				data.put("releaseDate",executeTime);
				Map<String, Object> map = singlePaymentInFullWay.compute(data);
				//每次发放额度相加
				double ktsc = map.get("ktsc") == null?0:Double.valueOf(map.get("ktsc").toString());
				restTime += ktsc;
			}
		}else if(edyxq.equals(StartingUnitEnum.STARTING_YEAR.getKey())){
			//按起算年，按次数循环计算每次发放
			for(int i = 0; i<=maxjgsc1;i++){
				String executeTime = DateUtil.nextYear(qsrq, i, DateUtil.yyyyMMdd);
				data.put("releaseDate",executeTime);
				Map<String, Object> map = singlePaymentInFullWay.compute(data);
				//每次发放额度相加
				double ktsc = map.get("ktsc") == null?0:Double.valueOf(map.get("ktsc").toString());
				restTime += ktsc;
			}
		}else if (edyxq.equals(StartingUnitEnum.NATURAL_MONTH.getKey())) {
			//自然月
			for(int i = 0; i<=maxjgsc1;i++){
				String executeTime = DateUtil.nextMonth(qsrq, i, DateUtil.yyyyMMdd);
				data.put("releaseDate",executeTime);
				Map<String, Object> map = singlePaymentInFullWay.compute(data);
				//每次发放额度相加
				double ktsc = map.get("ktsc") == null?0:Double.valueOf(map.get("ktsc").toString());
				restTime += ktsc;
			}
		}else if(edyxq.equals(StartingUnitEnum.STARTING_MONTH.getKey())){
			//起算月
			for(int i = 0; i<=maxjgsc1;i++){
				String executeTime = DateUtil.nextMonth(qsrq, i, DateUtil.yyyyMMdd);
				data.put("releaseDate",executeTime);
				Map<String, Object> map = singlePaymentInFullWay.compute(data);
				//每次发放额度相加
				double ktsc = map.get("ktsc") == null?0:Double.valueOf(map.get("ktsc").toString());
				restTime += ktsc;
			}
		}else if(edyxq.equals(StartingUnitEnum.NATURAL_WEEK.getKey())){
			//按自然周
			for(int i = 0; i<=maxjgsc1;i++){
				// Steps are i*7 days from the start date, so the first grant falls on the start
				// date itself, not on the Monday the window begins with.
				String executeTime = DateUtil.afterDay(qsrq, i*7);
				data.put("releaseDate",executeTime);
				Map<String, Object> map = singlePaymentInFullWay.compute(data);
				//每次发放额度相加
				double ktsc = map.get("ktsc") == null?0:Double.valueOf(map.get("ktsc").toString());
				restTime += ktsc;
			}
		}else if(edyxq.equals(StartingUnitEnum.STARTING_WEEK.getKey())){
			//按起算周
			for(int i = 0; i<=maxjgsc1;i++){
				String executeTime = DateUtil.afterDay(qsrq, i*7);
				data.put("releaseDate",executeTime);
				Map<String, Object> map = singlePaymentInFullWay.compute(data);
				//每次发放额度相加
				double ktsc = map.get("ktsc") == null?0:Double.valueOf(map.get("ktsc").toString());
				restTime += ktsc;
			}
		}else if(edyxq.equals(StartingUnitEnum.NATURAL_DAY.getKey())){
			//按自然日
			for(int i = 0; i<=maxjgsc1;i++){
				String executeTime = DateUtil.afterDay(qsrq, i);
				data.put("releaseDate",executeTime);
				Map<String, Object> map = singlePaymentInFullWay.compute(data);
				//每次发放额度相加
				double ktsc = map.get("ktsc") == null?0:Double.valueOf(map.get("ktsc").toString());
				restTime += ktsc;
			}
		}

		// An edyxq outside the seven handled units leaves the sum at 0, and the record is still
		// saved.
		insertHoliDayParam.put("ktsc", restTime);
		VocationCommonUtil.updateHolidayBalance("uf_jcl_kq_jqye",insertHoliDayParam,dataList);
		return insertHoliDayParam;
	}

	/**
	 * Builds the record keys plus a validity window sxrq to jzrq covering maxjgsc1 + 1 periods of
	 * the edyxq unit; any other unit leaves both unset.
	 */
	public Map<String,Object> getInsertHoliDayParam(Map<String,Object> vocationMap,String userId,String qsrq,String releaseDate,int maxjgsc1){
		Map<String,Object> param = Maps.newHashMap();
		String edyxq = Util.null2String(vocationMap.get("edyxq"));
		param.put("lyid",vocationMap.get("dataid"));
		//假期类型
		param.put("jqid",vocationMap.get("jb"));
		//员工ID
		param.put("ygid",userId);
		//起算日期
		param.put("qsrq",qsrq);
		//发放时间
		param.put("ffsj",releaseDate);

		//根据有效期获取开始日期，结束日期
		if(edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())){
			//按自然年
			String sxrq = qsrq.split("-")[0]+"-01-01";
			// Example: a start in year Y with maxjgsc1 2 gives 1 January of Y to 31 December of
			// Y+2.
			String endSxrq = DateUtil.nextYear(sxrq, maxjgsc1, DateUtil.yyyy);
			param.put("sxrq", sxrq);
			param.put("jzrq", endSxrq+"-12-31");
		}else if(edyxq.equals(StartingUnitEnum.STARTING_YEAR.getKey())){
			//起算年
			param.put("sxrq", qsrq);
			// The end is the start moved maxjgsc1 + 1 years, less one day, so maxjgsc1 0 ends the
			// day before the first anniversary.
			String endjzrq = DateUtil.nextYear(qsrq,  maxjgsc1+1, DateUtil.yyyyMMdd);
			param.put("jzrq", DateUtil.beforeDay(endjzrq,1));
		}else if (edyxq.equals(StartingUnitEnum.NATURAL_MONTH.getKey())) {
			//自然月
			String sxrq = qsrq.split("-")[0]+"-"+qsrq.split("-")[1]+"-01";
			String endSxrq = DateUtil.nextMonth(sxrq,  maxjgsc1, DateUtil.yyyyMM);
			param.put("sxrq", sxrq);
			// The end day is the count DateUtil.getDays returns for the month maxjgsc1 months
			// after the start month. A start in month 6 with maxjgsc1 2 ends on that day of month
			// 8.
			int days = DateUtil.getDays(endSxrq, Calendar.DAY_OF_MONTH);
			param.put("jzrq", endSxrq+"-"+days);
		}else if(edyxq.equals(StartingUnitEnum.STARTING_MONTH.getKey())){
			//起算月
			param.put("sxrq", qsrq);
			String endjzrq = DateUtil.nextMonth(qsrq,  maxjgsc1+1, DateUtil.yyyyMMdd);
			param.put("jzrq", DateUtil.beforeDay(endjzrq,1));
		}else if(edyxq.equals(StartingUnitEnum.NATURAL_WEEK.getKey())){
			//按自然周-从起算日期所在周的周一开始（周日按第7天计）
			int dayOfWeek = TimeUtil.getDayOfWeek(qsrq);
			if(dayOfWeek == 0)dayOfWeek = 7;
			// Example: a day-of-week value of 3 moves back 2 days to the week's first day. With
			// maxjgsc1 1 the end is 7 + 6 days after that, the last day of the following week.
			String sxrq = DateUtil.beforeDay(qsrq,dayOfWeek-1);
			String endSxrq = DateUtil.afterDay(sxrq,maxjgsc1*7);
			param.put("sxrq", sxrq);
			//再加上6天到该周最后一天
			param.put("jzrq", DateUtil.afterDay(endSxrq,6));
		}else if(edyxq.equals(StartingUnitEnum.STARTING_WEEK.getKey())){
			//起算周
			param.put("sxrq", qsrq);
			//周数+1，起算当天也计算在内
			param.put("jzrq", DateUtil.afterDay(qsrq, 7*(maxjgsc1+1)-1));
		}else if(edyxq.equals(StartingUnitEnum.NATURAL_DAY.getKey())){
			//自然日
			param.put("sxrq", qsrq);
			// The window is inclusive, so maxjgsc1 2 covers three days counting the start.
			param.put("jzrq", DateUtil.afterDay(qsrq,maxjgsc1));
		}
		return param;
	}
}
