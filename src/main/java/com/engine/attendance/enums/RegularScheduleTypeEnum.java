/*
 * Six scheduling sources coded "0" to "5", each paired with its Chinese label.
 * SchedulingApproachEnum uses the same codes and labels for these six and adds two more, so such a
 * code reads the same under either enum.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 0：规律排班、1：导入排班、2：日历排班、3：智能工时 、4：现场排班 ，5：流程申请
 */
public enum RegularScheduleTypeEnum implements BaseEnum {
    /**
     * 0：规律排班、1：导入排班、2：日历排班、3：智能工时 、4：现场排班 ，5：流程申请
     */
    REGULAR("0", "规律排班"),
    IMPORT("1", "导入排班"),
    CALENDAR("2", "日历排班"),
    INTELLIGENCE("3", "智能工时"),
    NOW("4", "现场排班"),
    WORKFLOW("5", "流程申请");

    private String key;
    private String value;

    RegularScheduleTypeEnum(String key, String value) {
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
