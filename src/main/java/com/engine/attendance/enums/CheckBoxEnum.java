/*
 * Encodes checkbox state as the strings "0" (unchecked) and "1" (checked). GetDateCmd uses this
 * form to match the default-calendar flag.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 勾选框
 */
public enum CheckBoxEnum implements BaseEnum {
    UNCHECKED("0", "未勾选"),
    CHECKED("1", "勾选");

    private String key;
    private String value;

    CheckBoxEnum(String key, String value) {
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
