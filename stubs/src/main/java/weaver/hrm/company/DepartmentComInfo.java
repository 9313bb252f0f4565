/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.hrm.company.DepartmentComInfo（部门缓存），直接读 hrmdepartment。
 */
package weaver.hrm.company;

import weaver.conn.RecordSet;

public class DepartmentComInfo {

    /** 在 pdeptids 后依次追加 ",上级部门id"，直到顶级部门 */
    public static String getAllParentDepartId(String departmentId, String pdeptids) {
        RecordSet rs = new RecordSet();
        String id = departmentId;
        for (int depth = 0; depth < 100; depth++) {
            rs.executeQuery("select supdepid from hrmdepartment where id = ?", id);
            if (!rs.next()) {
                break;
            }
            id = rs.getString("supdepid");
            if ("".equals(id) || "0".equals(id)) {
                break;
            }
            pdeptids += "," + id;
        }
        return pdeptids;
    }

    public String getDepartmentName(String departmentId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select departmentname from hrmdepartment where id = ?", departmentId);
        return rs.next() ? rs.getString("departmentname") : "";
    }
}
