/*
 * Lists ten kinds of class segment, coded "0" to "9" in declaration order, each with a Chinese
 * label returned by getValue. These codes are not WorkForTimeEnum's: in-class overtime is "6" here
 * but "7" there.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 0,//工作时段
 * 1,//休息就餐
 * 2,//延长加班
 * 3,//早到加班
 * 4,//休息时段
 * 5,//就餐时段
 * 6,//班内加班
 * 7,//加班计划
 * 8,//请假假期
 * 9,//外出出差
 */
public enum ClassSegmentTypeEnum implements BaseEnum {
    /**
     * 工作时段
     */
    WORK_TIME("0", "工作时段"),
    /**
     * 休息就餐
     */
    REST_AND_DINE("1", "休息就餐"),
    /**
     * 延长加班
     */
    EXTENDED_OVERTIME("2", "延长加班"),
    /**
     * 早到加班
     */
    EARLY_OVERTIME("3", "早到加班"),
    /**
     * 休息时段
     */
    REST_PERIOD("4", "休息时段"),
    /**
     * 就餐时段
     */
    DINING_PERIOD("5", "就餐时段"),
    /**
     * 班内加班
     */
    OVERTIME_IN_CLASS("6", "班内加班"),
    /**
     * 加班计划
     */
    OVERTIME_PLAN("7", "加班计划"),
    /**
     * 请假假期
     */
    ASK_FOR_LEAVE("8", "请假假期"),
    /**
     * 外出出差
     */
    EVECTION("9", "外出出差");


    ClassSegmentTypeEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }


    private String key;
    private String value;

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
