/*
 * Holds the single defined way to handle an expired leave balance: code "1", extension. No
 * constant has any other code.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 假期结余失效处理
 */
public enum BalanceHandleEnum implements BaseEnum {
    DELAY("1", "延期");

    private String key;
    private String value;

    BalanceHandleEnum(String key, String value) {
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
