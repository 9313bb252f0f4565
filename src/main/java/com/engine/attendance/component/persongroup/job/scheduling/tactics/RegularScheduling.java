package com.engine.attendance.component.persongroup.job.scheduling.tactics;

import java.util.Map;

/**
 * 规律排班策略：按周期类型(zzqlx 0-每天 1-每周 2-每月 3-每年)生成排班结果
 */
public interface RegularScheduling {

    /**
     * 是否处理该周期类型
     */
    boolean support(int cycleType);

    /**
     * 按一条规律排班(uf_jcl_kq_glpb)写入排班结果
     */
    void compute(Map<String, Object> data);
}
