/*
 * Finds the items of the OTHER type whose own key equals the key given in params and whose zysd
 * contains workfor or the all-time key. It returns them in a new list under attendanceItems in a
 * fresh map. The same field name, key, is read from params and from each item.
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

public class ForGetClockItemCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(ForGetClockItemCmd.class);

    public BizLogContext getLogContext() {
        return null;
    }

    public ForGetClockItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String workfor = Util.null2String(this.params.get("workfor"));
        String key = Util.null2String(this.params.get("key"));
        Map<String, Object> resultMap = new HashMap<>();
        // Must hold a List under this key; without it the stream call throws.
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) this.params.get("attendanceItems");
        attendanceItems = attendanceItems.stream().filter(e -> {
            String xmlx = Util.null2String(e.get("xmlx"));
            String zysd = Util.null2String(e.get("zysd"));
            // The key match is exact (equals), while zysd is matched by substring. An empty key in
            // params therefore selects only items whose key is also empty.
            String id = Util.null2String(e.get("key"));
            if (AttendanceItemTypeEnum.OTHER.getKey().equals(xmlx) && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) && key.equals(id)) {
                return true;
            } else {
                return false;
            }
        }).collect(Collectors.toList());
        log.info("ForGetClockItemCmd attendanceItems : [{}]", attendanceItems);
        resultMap.put("attendanceItems", attendanceItems);
        return resultMap;
    }
}
