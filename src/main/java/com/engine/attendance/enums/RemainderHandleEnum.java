/*
 * Six rounding rules coded "0" to "5"; getValue returns each rule's Chinese label. By their
 * labels, codes 2 and 3 round to a multiple of 0.5, so 1.3 becomes 1.0 rounding down and 1.5
 * rounding up.
 */
package com.engine.attendance.enums;

import com.finance.toolkit.BaseEnum;

/**
 * 0 四舍五入保留4位小数
 * 1 四舍五入保留2位小数
 * 2 向下取0.5的倍数
 * 3 向上取0.5的倍数
 * 4 向下取整
 * 5 向上取整
 */
public enum RemainderHandleEnum implements BaseEnum {
    ROUND_UP_FOUR("0", "四舍五入保留4位小数"),
    ROUND_UP_TWO("1", "四舍五入保留2位小数"),
    DOWN_ZERO_POINT_FIVE("2", "向下取0.5的倍数"),
    UP_ZERO_POINT_FIVE("3", "向上取0.5的倍数"),
    ROUND_DOWN("4", "向下取整"),
    ROUND_UP("5", "向上取整");

    RemainderHandleEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    private String key;
    private String value;

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
