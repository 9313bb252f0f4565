/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.general.Util，只保留本模块调用的成员。
 */
package weaver.general;

public class Util {

    public static String null2String(Object s) {
        return s == null ? "" : s.toString();
    }

    public static String null2String(String s) {
        return s == null ? "" : s;
    }

    public static int getIntValue(String v) {
        return getIntValue(v, -1);
    }

    public static int getIntValue(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
