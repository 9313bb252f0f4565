/*
 * Codes whether a quota is prorated when it changes: "0" leaves it unconverted and "1" converts
 * it.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 额度变更时额度处理方式
 */
public enum QuotaChangeMethodEnum implements BaseEnum {
    NO_CONVERT("0", "不折算"),
    CONVERT("1", "折算");

    private String key;
    private String value;

    QuotaChangeMethodEnum(String key, String value) {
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
