/*
 * Selects overtime items from the attendanceItems list in params. An item's type must be
 * WORK_OVERTIME, its zysd must contain workfor or the all-time key, and its bddrqlx must contain
 * the rqlx given in params. The matches come back as a new list under attendanceItems in a fresh
 * map.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class WorkOvertimeItemCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(WorkOvertimeItemCmd.class);

    public BizLogContext getLogContext() {
        return null;
    }

    public WorkOvertimeItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String workfor = Util.null2String(this.params.get("workfor"));
        // rqlx is matched by substring against each item's bddrqlx, so an empty rqlx places no
        // limit on that field.
        String rqlx = Util.null2String(this.params.get("rqlx"));
        // Must be a List; if the entry is missing, the stream call throws.
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) this.params.get("attendanceItems");
        Map<String, Object> resultMap = new HashMap<>();
        attendanceItems = attendanceItems.stream().filter(e -> {
            String xmlx = Util.null2String(e.get("xmlx"));
            String zysd = Util.null2String(e.get("zysd"));
            String bddrqlx = Util.null2String(e.get("bddrqlx"));
            //选取加班 && 该项应用时段 包含 workfor 或全部时段 && 该项日期类型包含 rqlx
            if (AttendanceItemTypeEnum.WORK_OVERTIME.getKey().equals(xmlx) && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) && bddrqlx.contains(rqlx)) {
                return true;
            } else {
                return false;
            }
        }).collect(Collectors.toList());
        log.info("WorkOvertimeItemCmd attendanceItems : [{}]", attendanceItems);
        resultMap.put("attendanceItems", attendanceItems);
        return resultMap;
    }
}
