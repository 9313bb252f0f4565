package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * 出差申请
 */
public interface BusinessTripsApplyService {

    /**
     * 人员未撤销的出差记录
     */
    Map<String, Object> getBusinessTripsApplyList(Map<String, Object> params);
}
