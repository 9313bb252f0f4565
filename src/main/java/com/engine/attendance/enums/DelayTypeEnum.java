/*
 * Five delay spans, from one month to one year, coded "0" to "4" in increasing length. getKey
 * gives the code and getValue the Chinese label.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 0 一个月
 * 1 两个月
 * 2 三个月
 * 3 半年
 * 4 一年
 */
public enum DelayTypeEnum implements BaseEnum {
    ONE_MONTH("0", "一个月"),
    TWO_MONTH("1", "两个月"),
    THREE_MONTH("2", "三个月"),
    HALF_YEAR("3", "半年"),
    ONE_YEAR("4", "一年");

    DelayTypeEnum(String key, String value) {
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
