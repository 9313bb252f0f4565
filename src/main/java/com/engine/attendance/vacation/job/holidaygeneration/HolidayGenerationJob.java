/*
 * Scheduled job that looks up the form-mode id registered for uf_jcl_kq_jqed. It passes that id,
 * together with the job's executeDate and cover settings, to VocationService.generateVocation.
 */
package com.engine.attendance.vacation.job.holidaygeneration;

import com.engine.attendance.vacation.service.VocationService;
import com.engine.attendance.vacation.service.impl.VocationServiceImpl;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.google.common.collect.Maps;

import java.util.Map;

import weaver.interfaces.schedule.BaseCronJob;

public class HolidayGenerationJob extends BaseCronJob {

    private VocationService vocationService = ServiceUtil.getService(VocationServiceImpl.class);
    /**
     * Passed on unchanged as "cover" and "releaseDate" and left null if never set.
     */
    private String cover;
    private String executeDate;

    @Override
    public void execute() {
        Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
        // The id is not checked, so a missing entry passes null on as modeId.
        String modeId = formmodeIdMap.get("uf_jcl_kq_jqed");
        Map<String, Object> params = Maps.newHashMap();
        params.put("modeId", modeId);
        params.put("releaseDate", executeDate);
        params.put("cover", cover);
        vocationService.generateVocation(params);
    }
}
