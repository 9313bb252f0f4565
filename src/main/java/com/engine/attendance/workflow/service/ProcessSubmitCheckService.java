package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * 申请流程提交校验
 */
public interface ProcessSubmitCheckService {

    /**
     * 申请日期所在的考勤周期是否已关闭
     */
    Map<String, Object> processSubmitCheck(Map<String, Object> params);

    /**
     * 可销假的请假明细
     */
    Map<String, Object> getEliminationsEvctionList(Map<String, Object> params);
}
