/*
 * Picks out, from a caller-supplied list of attendance items, the absenteeism-type items whose
 * zysd covers the given workfor (or the all-time key) and whose zxhsl/zdhsl range fits the given
 * time. The constructor keeps the params map. execute reads workfor, time and attendanceItems from
 * that map and filters the list with a stream. It returns a fresh map that holds the surviving
 * items, as a new list, under the same attendanceItems key.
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

public class AbsenteeismItemCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(AbsenteeismItemCmd.class);

    public BizLogContext getLogContext() {
        return null;
    }

    public AbsenteeismItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String workfor = Util.null2String(params.get("workfor"));
        // An empty time is read as 0. Then time > zxhsl fails for any zxhsl of 0 or more, so such
        // items can pass only through the second branch, which needs both zxhsl and zdhsl unset.
        int time = Util.null2String(params.get("time")).equals("") ? 0 : Util.getIntValue(Util.null2String(params.get("time")));
        Map<String, Object> resultMap = new HashMap<>();
        // params must hold a List under this key, or the stream call below throws.
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) this.params.get("attendanceItems");
        attendanceItems = attendanceItems.stream().filter(e -> {
            String xmlx = Util.null2String(e.get("xmlx"));
            String zysd = Util.null2String(e.get("zysd"));
            int zxhsl = Util.null2String(e.get("zxhsl")).equals("") ? 0 : Util.getIntValue(Util.null2String(e.get("zxhsl")));
            int zdhsl = Util.null2String(e.get("zdhsl")).equals("") ? 0 : Util.getIntValue(Util.null2String(e.get("zdhsl")));
            //选取 缺勤 && 该项应用时段 包含 workfor 或全部时段 && time > 最小计算时长 && time <= 最大计算时长(未设置最大计算时长时不限)
            if (AttendanceItemTypeEnum.ABSENTEESIM.getKey().equals(xmlx) && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) && time > zxhsl && (time <= zdhsl || zdhsl == 0)) {
                return true;
                //选取 缺勤 && 该项应用时段 包含 workfor 或全部时段 && 未设置最小、最大计算时长
            } else if (AttendanceItemTypeEnum.ABSENTEESIM.getKey().equals(xmlx) && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) && zxhsl == 0 && zdhsl == 0) {
                return true;
            } else {
                return false;
            }
        }).collect(Collectors.toList());
        log.info("absenteeismCmd attendanceItems : [{}]", attendanceItems);
        resultMap.put("attendanceItems", attendanceItems);
        return resultMap;
    }
}
