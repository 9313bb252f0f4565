/*
 * Builds the search form definition for the attendance summary report. execute assembles the
 * condition items through two helpers: item builds option lists and browser builds multi-select
 * pickers. It wraps the items in one group titled 常用条件 that is shown by default, and returns that
 * group in a one-element list under "condition". Each item carries a conditionType, a label and a
 * domkey array naming the request fields it fills.
 */
package com.engine.attendance.workflow.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.hrm.User;

/**
 * 考勤汇总报表的查询条件：即 getCqSummaryReport 从 data 中读取并据以筛选的字段
 */
public class GetCqSummarySearchConditionCmd extends AbstractCommonCommand<Map<String, Object>> {

    public GetCqSummarySearchConditionCmd(Map<String, Object> params, User user) {
        this.params = params;
        this.user = user;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        // Items appear in the form in the order they are added. Within an item, options follow the
        // array order, so "6" for a custom range is listed after "8".
        List<Map<String, Object>> items = Lists.newArrayList();
        // 期间：未选时按本月(3)；0、6 取 fromDate~toDate，9、10 取本月、上月已生成的考勤汇总，其余按日期范围选项计算
        items.add(item("DATE", "期间", new String[]{"typeselect", "fromDate", "toDate"}, "3",
                "0", "全部", "1", "今天", "2", "本周", "3", "本月", "4", "本季", "5", "本年", "7", "上个月", "8", "上一年",
                "6", "指定日期范围", "9", "本月考勤汇总", "10", "上月考勤汇总"));
        // 分部、部门、人员：可多选，逗号分隔的id
        items.add(browser("分部", "subCompanyId", "164"));
        items.add(browser("部门", "departmentId", "57"));
        items.add(browser("人员", "resourceId", "17"));
        // 人员状态：8-在职(试用、正式、临时、试用延期)，9 或不选为全部，其余为 hrmresource.status
        items.add(item("SELECT", "人员状态", new String[]{"status"}, "",
                "0", "试用", "1", "正式", "2", "临时", "3", "试用延期", "4", "解聘", "5", "离职", "6", "退休", "7", "无效", "8", "在职", "9", "全部"));
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("title", "常用条件");
        condition.put("defaultshow", true);
        condition.put("items", items);
        Map<String, Object> retmap = Maps.newHashMap();
        // The form takes a list of groups, and this list holds only one.
        retmap.put("condition", Lists.newArrayList(condition));
        return retmap;
    }

    /** 下拉类条件，options 为 key, showname, ... */
    private Map<String, Object> item(String conditionType, String label, String[] domkey, String selected, String... options) {
        List<Map<String, Object>> optionList = Lists.newArrayList();
        // Steps over the options two at a time as key/label pairs. An odd-length options array
        // makes options[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < options.length; i += 2) {
            Map<String, Object> option = Maps.newHashMap();
            option.put("key", options[i]);
            option.put("showname", options[i + 1]);
            // Only the option whose key equals selected is marked. For DATE that is "3" (本月). The
            // status item passes "", so none of its options starts out selected.
            option.put("selected", options[i].equals(selected));
            optionList.add(option);
        }
        Map<String, Object> item = Maps.newHashMap();
        item.put("conditionType", conditionType);
        item.put("label", label);
        // domkey lists every request field the item fills; the DATE item fills typeselect,
        // fromDate and toDate.
        item.put("domkey", domkey);
        item.put("options", optionList);
        return item;
    }

    /** 浏览框条件（可多选） */
    private Map<String, Object> browser(String label, String domkey, String browserType) {
        Map<String, Object> item = Maps.newHashMap();
        item.put("conditionType", "BROWSER");
        item.put("label", label);
        // The field name is wrapped in a one-element array so that browser items have the same
        // domkey shape as option items.
        item.put("domkey", new String[]{domkey});
        item.put("browserType", browserType);
        item.put("isSingle", false);
        return item;
    }
}
