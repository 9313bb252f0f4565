/*
 * Seven period units coded "0" to "6". They alternate natural and counted-from-start periods for
 * year, month and week, then end with the natural day. getValue returns the Chinese label.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

public enum StartingUnitEnum implements BaseEnum {
    NATURAL_YEAR("0", "自然年"),
    STARTING_YEAR("1", "起算年"),
    NATURAL_MONTH("2", "自然月"),
    STARTING_MONTH("3", "起算月"),
    NATURAL_WEEK("4", "自然周"),
    STARTING_WEEK("5", "起算周"),
    NATURAL_DAY("6", "自然天");

    private String key;
    private String value;

    StartingUnitEnum(String key, String value) {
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
