/*
 * Maps each attendance item type code, the strings "0" through "8", to its Chinese label. getKey
 * gives the code and getValue gives the label.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 考勤项目类型(xmlx)
 */
public enum AttendanceItemTypeEnum implements BaseEnum {
    HOLIDAY("0", "请假"),
    EVECTION("1", "外出出差"),
    WORK_OVERTIME("2", "加班"),
    LATE("3", "迟到"),
    LEAVE_EARLY("4", "早退"),
    ABSENTEESIM("5", "旷工"),
    MISSE_CARD("6", "漏打卡"),
    ALLOWANCE("7", "津贴"),
    OTHER("8", "其他");

    private String key;
    private String value;

    AttendanceItemTypeEnum(String key, String value) {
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
