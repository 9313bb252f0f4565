/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.hrm.company.SubCompanyComInfo（分部缓存），直接读 hrmsubcompany。
 */
package weaver.hrm.company;

import weaver.conn.RecordSet;

public class SubCompanyComInfo {

    /** 在 subcompanyids 后依次追加 ",下级分部id"（含所有层级） */
    public static String getAllChildSubcompanyId(String subcompanyId, String subcompanyids) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from hrmsubcompany where supsubcomid = ?", subcompanyId);
        while (rs.next()) {
            subcompanyids = getAllChildSubcompanyId(rs.getString("id"), subcompanyids + "," + rs.getString("id"));
        }
        return subcompanyids;
    }

    public String getSubcompanyname(String subcompanyId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select subcompanyname from hrmsubcompany where id = ?", subcompanyId);
        return rs.next() ? rs.getString("subcompanyname") : "";
    }
}
