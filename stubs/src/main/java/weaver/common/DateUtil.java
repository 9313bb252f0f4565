/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.common.DateUtil，只保留本模块调用的成员。
 */
package weaver.common;

import java.time.LocalDate;

public class DateUtil {

    /** 当前日期 yyyy-MM-dd */
    public static String getCurrentDate() {
        return LocalDate.now().toString();
    }
}
