package com.engine.attendance.vacation.service;

import java.util.Map;

/**
 * 假期额度
 */
public interface VocationService {

    /**
     * 按假期额度规则为适用人员生成假期余额
     * @param params modeId-假期额度建模模块id，releaseDate-发放日期，cover-1 时覆盖已有余额
     */
    Map<String, Object> generateVocation(Map<String, Object> params);
}
