package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * 补卡申请
 */
public interface MakeUpClockInService {

    /**
     * 申请日期所在的考勤周期是否已关闭
     */
    Map<String, Object> processSubmitCheck(Map<String, Object> params);

    /**
     * 各条业务日期的考勤周期：关账的(closeList)、没有周期的(nocycleList)
     */
    Map<String, Object> getKqCycleTimeIntervalCmd(Map<String, Object> params);
}
