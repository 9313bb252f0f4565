/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.general.PageIdConst，用户为列表页设置的每页条数（ecology_pagesize），未设置时 10。
 */
package weaver.general;

import weaver.conn.RecordSet;

public class PageIdConst {

    public static String getPageSize(String pageId, int userId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select pagesize from ecology_pagesize where pageid = ? and userid = ?", pageId, userId);
        return rs.next() ? rs.getString("pagesize") : "10";
    }
}
