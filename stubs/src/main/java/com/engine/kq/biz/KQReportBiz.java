/*
 * e-cology 宿主的替身(stand-in)：代替 com.engine.kq.biz.KQReportBiz（考勤报表），只保留本模块调用的成员。
 */
package com.engine.kq.biz;

import weaver.conn.RecordSet;
import weaver.general.Util;

public class KQReportBiz {

    /** 每页条数：传入的值，未传时取用户在该页面保存的设置(ecology_pagesize)，默认 10 */
    public static int getPageSize(String pageSize, String pageUid, int userId) {
        if (Util.null2String(pageSize).length() > 0) {
            return Util.getIntValue(pageSize, 10);
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select pagesize from ecology_pagesize where pageid = ? and userid = ?", pageUid, userId);
        return rs.next() ? Util.getIntValue(rs.getString("pagesize"), 10) : 10;
    }
}
