/*
 * e-cology 宿主的替身(stand-in)：代替 com.engine.kq.biz.KQHolidaySetBiz（考勤节假日设置），读 kq_holidayset。
 */
package com.engine.kq.biz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;

public class KQHolidaySetBiz {

    /** 期间内的节假日设置：date 日期，type 1-公众假日 2-调配工作日 3-调配休息日，name 说明（替身不分人员范围） */
    public static List<Object> getHolidaySetListByScope(String resourceId, String fromDate, String toDate) {
        List<Object> list = new ArrayList<>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select holidaydate, changetype, holidaydesc from kq_holidayset where holidaydate >= ? and holidaydate <= ?"
                + " order by holidaydate", fromDate, toDate);
        while (rs.next()) {
            Map<String, Object> holiday = new HashMap<>();
            holiday.put("date", rs.getString("holidaydate"));
            holiday.put("type", rs.getString("changetype"));
            holiday.put("name", rs.getString("holidaydesc"));
            list.add(holiday);
        }
        return list;
    }
}
