/*
 * Separates the two ways a person group lists its members: code "0" names individual people and
 * code "1" selects them by condition.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 人员分组的名单类型(list_type)
 */
public enum PersonGroupListTypeEnum implements BaseEnum {
    PERSON("0", "人员"),
    CONDITION("1", "条件");

    private String key;
    private String value;

    PersonGroupListTypeEnum(String key, String value) {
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
