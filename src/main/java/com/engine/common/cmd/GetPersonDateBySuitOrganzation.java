/*
 * Groups every leave-quota rule row by the people the rule applies to. It loads all uf_jcl_kq_jqed
 * main rows left-joined with their detail rows. For each rule it resolves the employees through
 * CommonUtil.getEmpIds with the request's modeId, then files a copy of the row under employee id
 * and leave type jb. Linked maps keep employees and leave types in first-seen order, which follows
 * the a.id, b.id sort.
 */
package com.engine.common.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 按适用组织(uf_jcl_syzz)取每个人员适用的假期额度规则：
 * 人员id -> (假别jb -> 规则明细行列表，每行含主表字段、明细字段和 dataid)
 */
public class GetPersonDateBySuitOrganzation extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetPersonDateBySuitOrganzation.class);

    public GetPersonDateBySuitOrganzation(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String modeId = Util.null2String(params.get("modeId"));
        // a.* and b.* both include an id column, and DbTools keeps the later column of a duplicate
        // name, so the alias dataid preserves the main-row id. A rule with no detail rows still
        // appears once through the left join.
        String sql = "select a.*,b.*,a.id dataid from uf_jcl_kq_jqed a left join uf_jcl_kq_jqed_dt1 b on a.id=b.mainid order by a.id,b.id";
        List<Map<String, Object>> ruleList = DbTools.getSqlToList(sql);
        Map<String, Object> result = Maps.newLinkedHashMap();
        Map<String, List<String>> empIdsMap = Maps.newHashMap();
        for (Map<String, Object> rule : ruleList) {
            String dataId = Util.null2String(rule.get("dataid"));
            // The cache is keyed by dataid, so a rule with three detail rows looks up its
            // employees once. An employee covered by several rules receives rows from each of
            // them.
            List<String> empIds = empIdsMap.computeIfAbsent(dataId, id -> CommonUtil.getEmpIds(id, modeId));
            for (String empId : empIds) {
                Map<String, Object> vocationMap = (Map<String, Object>) result.computeIfAbsent(empId, id -> Maps.newLinkedHashMap());
                // 每个人员一份，计算时会写入人员的取值
                ((List<Map<String, Object>>) vocationMap.computeIfAbsent(Util.null2String(rule.get("jb")), jb -> Lists.newArrayList()))
                        .add(Maps.newHashMap(rule));
            }
        }
        log.info("GetPersonDateBySuitOrganzation persons : {}", result.keySet());
        return result;
    }
}
