/*
 * Codes which day a shift segment is counted on, relative to its scheduled day: "0" is the
 * previous day, "1" the same day and "2" the next.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 班段归属日期
 */
public enum ClassBelongToEnum implements BaseEnum {
    YESTERDAY("0", "昨日"),
    NOWDAY("1", "今日"),
    NEXTDAY("2", "次日");

    private String key;
    private String value;

    ClassBelongToEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
