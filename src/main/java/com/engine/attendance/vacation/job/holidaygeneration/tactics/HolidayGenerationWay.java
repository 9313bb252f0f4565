package com.engine.attendance.vacation.job.holidaygeneration.tactics;

import java.util.Map;

/**
 * 假期额度发放方式(edfffs)：0-一次性全额发放，1-按日程发放，2-按区间发放，3-一次性发放
 */
public interface HolidayGenerationWay {

    /**
     * 是否处理该发放方式
     */
    boolean support(int paymentWay);

    /**
     * 计算并写入假期余额
     * @param data userId, vocationList-该人员同一假别的额度规则, userMap, releaseDate, cover
     */
    Map<String, Object> compute(Map<String, Object> data);
}
