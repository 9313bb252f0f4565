/*
 * Uses lowercase English keys instead of numeric codes to name a segment boundary and how a punch
 * compares with it: before, after, equal, or no punch at all.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 打卡点：班段开始或结束，打卡在其之前、之后、相等或没有打卡
 */
public enum ClockPointEnum implements BaseEnum {
    START("start", "开始"),
    END("end", "结束"),
    BEFORE("before", "之前"),
    AFTER("after", "之后"),
    EQUAL("equal", "相等"),
    EMPTY("empty", "无打卡");

    private String key;
    private String value;

    ClockPointEnum(String key, String value) {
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
