/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.hrm.resource.ResourceComInfo（人员缓存），直接读 hrmresource。
 */
package weaver.hrm.resource;

import weaver.conn.RecordSet;

public class ResourceComInfo {

    public String getLastname(String resourceId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select lastname from hrmresource where id = ?", resourceId);
        return rs.next() ? rs.getString("lastname") : "";
    }
}
