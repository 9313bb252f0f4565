/*
 * Lists the four ways a leave or its cancellation can be measured. Each constant has a
 * numeric-string key and a Chinese label, exposed through getKey and getValue from BaseEnum.
 */
package com.engine.attendance.workflow.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 请假销假方式枚举
 */
public enum AskAndEvctionWayEnum implements BaseEnum {

    ALLDAY("0", "全天"), TIME_INTERVAL("1", "指定时间区间"), HALFDAY("2", "半天"), HOUR("3", "指定时间长度");

    private String key;
    // 名称
    private String value;

    AskAndEvctionWayEnum(String key, String value) {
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
