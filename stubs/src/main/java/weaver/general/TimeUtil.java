/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.general.TimeUtil，只保留本模块调用的成员。
 */
package weaver.general;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

public class TimeUtil {

    /** 当前日期 yyyy-MM-dd */
    public static String getCurrentDateString() {
        return LocalDate.now().toString();
    }

    /**
     * 日期范围选项的起止日期：2-本周 3-本月 4-本季 5-本年 7-上个月 8-上一年，其余为今天；
     * flag 0 取开始日期，1 取结束日期
     */
    public static String getDateByOption(String option, String flag) {
        LocalDate today = LocalDate.now();
        LocalDate start = today;
        LocalDate end = today;
        switch (Util.null2String(option)) {
            case "2":
                start = today.with(DayOfWeek.MONDAY);
                end = start.plusDays(6);
                break;
            case "3":
                start = today.withDayOfMonth(1);
                end = today.with(TemporalAdjusters.lastDayOfMonth());
                break;
            case "4":
                start = today.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
                end = start.plusMonths(3).minusDays(1);
                break;
            case "5":
                start = today.withDayOfYear(1);
                end = today.with(TemporalAdjusters.lastDayOfYear());
                break;
            case "7":
                start = today.minusMonths(1).withDayOfMonth(1);
                end = start.with(TemporalAdjusters.lastDayOfMonth());
                break;
            case "8":
                start = today.minusYears(1).withDayOfYear(1);
                end = start.with(TemporalAdjusters.lastDayOfYear());
                break;
            default:
                break;
        }
        return ("1".equals(flag) ? end : start).toString();
    }

    /** 星期几：0-星期日，1-星期一 ... 6-星期六 */
    public static int getDayOfWeek(String date) {
        return LocalDate.parse(date.trim().split(" ")[0]).getDayOfWeek().getValue() % 7;
    }
}
