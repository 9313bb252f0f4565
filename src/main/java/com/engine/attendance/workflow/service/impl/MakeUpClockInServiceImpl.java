/*
 * Serves make-up punch requests by delegating. The submit check goes to a
 * ProcessSubmitCheckServiceImpl obtained for the current user. The cycle-interval query runs
 * GetKqCycleTimeIntervalCmd through the inherited command executor.
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.workflow.cmd.GetKqCycleTimeIntervalCmd;
import com.engine.attendance.workflow.service.MakeUpClockInService;
import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;

import java.util.Map;

/**
 * 补卡申请
 */
public class MakeUpClockInServiceImpl extends Service implements MakeUpClockInService {

    @Override
    public Map<String, Object> processSubmitCheck(Map<String, Object> params) {
        return ServiceUtil.getService(ProcessSubmitCheckServiceImpl.class, user).processSubmitCheck(params);
    }

    @Override
    public Map<String, Object> getKqCycleTimeIntervalCmd(Map<String, Object> params) {
        return commandExecutor.execute(new GetKqCycleTimeIntervalCmd(params));
    }
}
