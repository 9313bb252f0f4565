/*
 * Lists the units in which attendance is accounted, each pairing a stored string code "0" to "3"
 * with its Chinese label.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 核算单位
 */
public enum AccountingUnitEnum implements BaseEnum {
    DAY("0", "天"),
    HOUR("1", "小时"),
    MINUTES("2", "分钟"),
    ONCE("3", "次");

    private String key;
    private String value;

    AccountingUnitEnum(String key, String value) {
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
