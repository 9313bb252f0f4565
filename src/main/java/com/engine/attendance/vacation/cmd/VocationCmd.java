/*
 * Fills in each vacation rule with values read from one user's record and with the ids of the
 * staff it applies to, then passes the whole params map to the HolidayGenerationWay strategies.
 * The rule maps are changed in place inside params, so every strategy that runs sees the added
 * "...Value" entries. Which strategies run is decided once, by the edfffs value of the first rule
 * in the list.
 */
package com.engine.attendance.vacation.cmd;

import com.engine.attendance.vacation.job.holidaygeneration.tactics.HolidayGenerationWay;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class VocationCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(VocationCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public VocationCmd(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Filled when the command is constructed; execute only walks this list.
     */
    private List<HolidayGenerationWay> rulers = new Utils<HolidayGenerationWay>()
            .getAllClassByInterface(HolidayGenerationWay.class);

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        // Both entries are required: a missing vocationList or userMap makes the loop below throw
        // a NullPointerException.
        List<Map<String, Object>> vocationList = (List<Map<String, Object>>) params.get("vocationList");
        Map<String, Object> userMap = (Map<String, Object>) params.get("userMap");

        // 补充一些数据信息，后面做详细的数据判断处理
        for (Map<String, Object> vocation : vocationList) {
            log.info("qsrq : [{}],yjzd : [{}]", vocation.get("qsrq"), vocation.get("yjzd"));

            // 按配置的字段名从人员信息中取值
            String qsrq = Util.null2String(userMap.get(vocation.get("qsrq").toString().toLowerCase()));
            String yjzd = Util.null2String(userMap.get(vocation.get("yjzd").toString().toLowerCase()));
            String ljcrglyfslwz = Util.null2String(userMap.get(vocation.get("ljcrglyfslwz").toString().toLowerCase()));

            // Stored under new keys beside the field names, so the strategies can read both the
            // configured field and the user's value.
            vocation.put("qsrqValue", qsrq);
            vocation.put("yjzdValue", yjzd);
            vocation.put("ljcrglyfslwzValue", ljcrglyfslwz);

            vocation.put("zyzValue", getUserIds(vocation));
        }

        log.info("VocationCmd params: [{}]", params);

        // An empty vocationList throws here. A non-numeric edfffs makes Integer.valueOf throw as
        // soon as any strategy is checked.
        String edfffs = Util.null2String(vocationList.get(0).get("edfffs"));

        // Every strategy whose support accepts the code is run, so more than one may compute.
        for (HolidayGenerationWay holidayGenerationWay : rulers) {
            if (holidayGenerationWay.support(Integer.valueOf(edfffs))) {
                holidayGenerationWay.compute(params);
            }
        }

        // Callers always get null; the work is done only through the strategies.
        return null;
    }

    /**
     * Only rules whose edyj is "3" or "4" get a query. Any other value returns an empty list.
     */
    public List<String> getUserIds(Map<String, Object> vocation) {
        // 适用人员id集合
        List<String> userIds = Lists.newArrayList();
        // 适用人员
        String edyj = Util.null2String(vocation.get("edyj"));
        // 指定人员或指定条件时单独查询
        if (edyj.equals("3") || edyj.equals("4")) {
            String zyz = Util.null2String(vocation.get("zyz"));
            // 全角的 and / or 转换为半角
            zyz = zyz.replace("ａｎｄ", "and");
            zyz = zyz.replace("ｏｒ", "or");

            // The zyz value is run directly as SQL text, and each row's id column becomes one user
            // id.
            List<Map<String, Object>> dataList = DbTools.getSqlToList(zyz);
            userIds = dataList.stream().map(e -> Util.null2String(e.get("id"))).collect(Collectors.toList());
        }
        return userIds;
    }


}
