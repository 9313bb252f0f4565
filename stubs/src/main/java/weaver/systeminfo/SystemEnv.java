/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.systeminfo.SystemEnv 的多语言标签，读 htmllabelinfo。
 */
package weaver.systeminfo;

import weaver.conn.RecordSet;

public class SystemEnv {

    public static String getHtmlLabelName(int labelId, int language) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select labelname from htmllabelinfo where indexid = ? and languageid = ?", labelId, language);
        return rs.next() ? rs.getString("labelname") : "";
    }
}
