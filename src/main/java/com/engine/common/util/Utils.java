/*
 * Shared attendance helpers. They look up form-mode ids and insert form rows, find strategy
 * implementations by reflection, and pick the effective scheduling result per date. They turn
 * shift segments into concrete start and end times with their clock-in windows, count overlap
 * minutes net of rest periods, find the nearest punches, read calendar date types, and convert
 * durations between accounting units. Time helpers build "yyyy-MM-dd HH:mm" strings and compare
 * them through DateUtil.getTime. getIntersectionTime and removeRestTime use getkssjTime and
 * getjssjTime to place rest segments on the analysis date. getAllClassByInterface is the only
 * instance method.
 */
package com.engine.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassBelongToEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 公共工具
 */
public class Utils<T> {

    private static final Logger log = LoggerFactory.getLogger(Utils.class);

    /**
     * 表名 -> 建模模块id
     */
    public static Map<String, String> getFormmodeIdMap() {
        // The left join keeps modes with no bill row, and their null table name becomes the key
        // "". Keys are lowercased, so callers must look up lowercase names. A table used by
        // several modes keeps the last row read.
        String sql = "select a.id modeid, b.tablename from modeinfo a left join workflow_bill b on a.formid = b.id";
        Map<String, String> formmodeIdMap = Maps.newHashMap();
        for (Map<String, Object> map : DbTools.getSqlToList(sql)) {
            formmodeIdMap.put(Util.null2String(map.get("tablename")).toLowerCase(), Util.null2String(map.get("modeid")));
        }
        return formmodeIdMap;
    }

    /**
     * 接口所在包中实现该接口的全部类，各创建一个实例
     */
    @SuppressWarnings("unchecked")
    public List<T> getAllClassByInterface(Class<T> clazz) {
        List<T> result = Lists.newArrayList();
        String packageName = clazz.getPackage().getName();
        // Only the interface's own package is scanned, not its subpackages.
        String path = packageName.replace('.', '/');
        try {
            List<String> classNames = Lists.newArrayList();
            // The package can resolve to several roots, such as a jar and a directory, and names
            // from all of them are merged.
            Enumeration<URL> urls = clazz.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    try (JarFile jarFile = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        Enumeration<JarEntry> entries = jarFile.entries();
                        while (entries.hasMoreElements()) {
                            String name = entries.nextElement().getName();
                            // Entries must sit directly under the package path with no further
                            // slash. ".class" (6 characters) is stripped and the slashes become
                            // dots.
                            if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0) {
                                classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                } else {
                    // Directory URLs are percent-decoded so paths containing spaces resolve. A
                    // null listing, which java.io.File returns for a non-directory, is treated as
                    // empty.
                    File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
                    for (File file : files == null ? new File[0] : files) {
                        if (file.getName().endsWith(".class")) {
                            classNames.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
                        }
                    }
                }
            }
            for (String className : classNames) {
                // Class.forName loads and initializes each candidate, nested classes included,
                // before the assignability check.
                Class<?> c = Class.forName(className);
                // Only concrete implementations are kept, and each needs a no-argument
                // constructor. Any exception ends the scan, and the instances created before it
                // are still returned.
                if (clazz.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    result.add((T) c.getDeclaredConstructor().newInstance());
                }
            }
        } catch (Exception e) {
            log.error("getAllClassByInterface error : {}", clazz.getName(), e);
        }
        return result;
    }

    /**
     * 插入建模表数据，formmodeid 取该表对应的建模模块id
     */
    public static void insertFormTable(String tableName, Map<String, Object> dataMap, Map<String, ?> formmodeIdMap) {
        // The LinkedHashMap copy keeps column names and values in the same order and leaves the
        // caller's map untouched. formmodeid overrides any value in dataMap and is null when the
        // table is not in formmodeIdMap.
        Map<String, Object> row = Maps.newLinkedHashMap(dataMap);
        row.put("formmodeid", formmodeIdMap.get(tableName));
        // One "?" is generated per column, so values bind by position.
        String sql = "insert into " + tableName + " (" + String.join(",", row.keySet()) + ") values ("
                + String.join(",", Collections.nCopies(row.size(), "?")) + ")";
        DbTools.update(sql, row.values().toArray());
    }

    /**
     * 实际使用的排班：同一班次日期有多条排班结果时取排班途径(pbtj)最大的一条（日历、导入等调整覆盖规律排班），按日期排序
     */
    public static List<Map<String, Object>> getSchedulingList(List<Map<String, Object>> schedulingList) {
        // The TreeMap keyed by bcrq returns dates in ascending order, since yyyy-MM-dd strings
        // sort chronologically.
        Map<String, Map<String, Object>> dateMap = new TreeMap<>();
        for (Map<String, Object> map : schedulingList) {
            Map<String, Object> old = dateMap.get(Util.null2String(map.get("bcrq")));
            // A missing pbtj counts as 0. With >=, an equal pbtj later in the list replaces the
            // earlier one. Rows with pbtj 0 and 2 on one date keep the pbtj 2 row.
            if (old == null || Util.getIntValue(Util.null2String(map.get("pbtj")), 0) >= Util.getIntValue(Util.null2String(old.get("pbtj")), 0)) {
                dateMap.put(Util.null2String(map.get("bcrq")), map);
            }
        }
        return Lists.newArrayList(dateMap.values());
    }

    /**
     * JSON 数组字符串转为 List<Map<String, String>>，空串时为空列表
     */
    public static List<Map<String, String>> resolveListMap(String data) {
        List<Map<String, String>> list = JSON.parseObject(data, new TypeReference<List<Map<String, String>>>() {
        });
        // fastjson returns null for null or empty input, which becomes an empty list here.
        return list == null ? Lists.newArrayList() : list;
    }

    /** 精确加法 */
    public static double add(double v1, double v2) {
        // BigDecimal.valueOf uses the double's shortest decimal form, so 0.1 + 0.2 gives 0.3.
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    /** 精确减法 */
    public static double subtract(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 班段开始时间 yyyy-MM-dd HH:mm：班段时间在其归属日(gsrq 0-前一天 1-当天 2-次日)
     */
    public static String getkssjTime(Map<String, Object> schedule, String date) {
        // For a segment that belongs to the previous day, a dtkssj of 22:00 on date D gives D
        // minus one day at 22:00.
        return belongDate(schedule, date) + " " + Util.null2String(schedule.get("dtkssj"));
    }

    /**
     * 班段结束时间 yyyy-MM-dd HH:mm：结束时刻早于开始时刻时跨到下一天
     */
    public static String getjssjTime(Map<String, Object> schedule, String date) {
        String day = belongDate(schedule, date);
        String dtjssj = Util.null2String(schedule.get("dtjssj"));
        // Times are compared as HH:mm strings, which needs zero padding. A 22:00–06:00 segment
        // ends at 06:00 on the next day, while equal start and end times stay on the same day.
        return (dtjssj.compareTo(Util.null2String(schedule.get("dtkssj"))) < 0 ? DateUtil.afterDay(day, 1L) : day) + " " + dtjssj;
    }

    private static String belongDate(Map<String, Object> schedule, String date) {
        String gsrq = Util.null2String(schedule.get("gsrq"));
        if (ClassBelongToEnum.YESTERDAY.getKey().equals(gsrq)) {
            return DateUtil.beforeDay(date, 1L);
        }
        // Any other gsrq, including empty, uses date itself.
        return ClassBelongToEnum.NEXTDAY.getKey().equals(gsrq) ? DateUtil.afterDay(date, 1L) : date;
    }

    /**
     * 最早可打上班卡的时间：开始时间前 tqdkfzs 分钟(未设置时60)
     */
    public static String getkssjEarliestTime(Map<String, Object> schedule, String date) {
        String tqdkfzs = Util.null2String(schedule.get("tqdkfzs"));
        // Only an empty value defaults to 60; an explicit 0 allows no early punch. A start of
        // 08:30 with no setting gives 07:30.
        return DateUtil.beforeMinutes(getkssjTime(schedule, date), "".equals(tqdkfzs) ? 60 : Util.getIntValue(tqdkfzs));
    }

    /**
     * 最晚可打下班卡的时间：结束时间后 thdkfzs 分钟(未设置时60)
     */
    public static String getjssjLatestTime(Map<String, Object> schedule, String date) {
        String thdkfzs = Util.null2String(schedule.get("thdkfzs"));
        // An end of 18:00 with no setting gives 19:00.
        return DateUtil.afterMinutes(getjssjTime(schedule, date), "".equals(thdkfzs) ? 60 : Util.getIntValue(thdkfzs));
    }

    /**
     * start~end 与请假/出差时段(kssj~jssj)重叠的分钟数，去除休息时间
     */
    public static int getIntersectionTime(String start, String end, Map<String, Object> leaveMap, List<Map<String, Object>> scheduleResult, String analysisDate) {
        String kssj = later(start, Util.null2String(leaveMap.get("kssj")));
        String jssj = earlier(end, Util.null2String(leaveMap.get("jssj")));
        // The span is clamped to the later start and the earlier end. No positive overlap gives 0.
        // Here leaveMap's kssj and jssj must already be full date-times, unlike
        // getStartAndEndTime, which joins them with ksrq and jsrq.
        return dateGreaterThan(jssj, kssj) ? removeRestTime(kssj, jssj, scheduleResult, analysisDate) : 0;
    }

    /**
     * start~end 的分钟数减去其中班次休息、就餐时段的分钟数
     */
    public static int removeRestTime(String start, String end, List<Map<String, Object>> scheduleResult, String analysisDate) {
        // The full span is counted first, then the overlap with each rest, dining or combined
        // segment is subtracted. For 08:00–17:00 with a 12:00–13:00 rest segment: 540 − 60 = 480.
        int minutes = DateUtil.getBetweenMinutes(start, end);
        for (Map<String, Object> schedule : scheduleResult) {
            String bdlx = Util.null2String(schedule.get("bdlx"));
            if (ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(bdlx) || ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(bdlx) || ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(bdlx)) {
                minutes -= overlap(start, end, getkssjTime(schedule, analysisDate), getjssjTime(schedule, analysisDate));
            }
        }
        return minutes;
    }

    /**
     * kssj~jssj 与请假/出差记录(ksrq kssj ~ jsrq jssj)重叠的分钟数
     */
    public static int getStartAndEndTime(String kssj, String jssj, Map<String, Object> leaveMap) {
        return overlap(kssj, jssj, leaveMap.get("ksrq") + " " + leaveMap.get("kssj"), leaveMap.get("jsrq") + " " + leaveMap.get("jssj"));
    }

    /**
     * 班段类型(ClassSegmentTypeEnum)对应的适用时段(WorkForTimeEnum)
     */
    public static String getWorkFor(String bdlx) {
        // The map is rebuilt on every call, and a bdlx without a mapping returns "".
        Map<String, WorkForTimeEnum> workFor = Maps.newHashMap();
        workFor.put(ClassSegmentTypeEnum.WORK_TIME.getKey(), WorkForTimeEnum.WORK_TIME);
        workFor.put(ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey(), WorkForTimeEnum.DELAY_TO_WORK_OVERTIME);
        workFor.put(ClassSegmentTypeEnum.EARLY_OVERTIME.getKey(), WorkForTimeEnum.EARLY_TO_WORK_OVERTIME);
        workFor.put(ClassSegmentTypeEnum.OVERTIME_PLAN.getKey(), WorkForTimeEnum.PLAN_WORK_OVERTIME);
        workFor.put(ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey(), WorkForTimeEnum.LEAVE_TIME);
        workFor.put(ClassSegmentTypeEnum.EVECTION.getKey(), WorkForTimeEnum.EVECTION);
        workFor.put(ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey(), WorkForTimeEnum.OVERTIME_IN_CLASS);
        return workFor.containsKey(bdlx) ? workFor.get(bdlx).getKey() : "";
    }

    /**
     * 离时间点最近的打卡：equal 同一分钟，before 之前最近的一条，after 之后最近的一条（打卡记录本身）
     */
    public static Map<String, Map<String, Object>> getNearestClockInTimeCmd(String time, List<Map<String, Object>> clockInTimeList) {
        Map<String, Map<String, Object>> resultMap = Maps.newHashMap();
        // Seconds are dropped on both sides, so the comparison is by minute.
        LocalDateTime point = DateUtil.getTime(time).withSecond(0);
        for (Map<String, Object> clockInTime : clockInTimeList) {
            LocalDateTime sign = DateUtil.getTime(clockInTime.get("signdate") + " " + clockInTime.get("signtime")).withSecond(0);
            if (sign.isEqual(point)) {
                // The first same-minute punch is kept. BEFORE is overwritten by each earlier punch
                // and AFTER keeps the first later one, so they are nearest only when the list is
                // in ascending time order. Punches at 08:10, 08:25 and 08:40 around 08:30 give
                // before 08:25 and after 08:40.
                resultMap.putIfAbsent(ClockPointEnum.EQUAL.getKey(), clockInTime);
            } else if (sign.isBefore(point)) {
                resultMap.put(ClockPointEnum.BEFORE.getKey(), clockInTime);
            } else {
                resultMap.putIfAbsent(ClockPointEnum.AFTER.getKey(), clockInTime);
            }
        }
        return resultMap;
    }

    /**
     * 默认日历中日期的日期类型(rqlx)
     */
    public static String getDateType(String date) {
        return getDateType(date, "");
    }

    /**
     * 日历(qyrl，为空时取默认日历)中日期的日期类型(rqlx)
     */
    public static String getDateType(String date, String qyrl) {
        // Without a calendar id, the calendar whose mrrl is checked is used as the default;
        // otherwise the query filters by the given calendar id.
        String sql = "".equals(qyrl) ? "select b.rqlx from uf_jcl_kq_rlmc a join uf_jcl_kq_rlxx b on a.id=b.rlmc where b.rq=? and a.mrrl=?"
                : "select rqlx from uf_jcl_kq_rlxx where rq=? and rlmc=?";
        return Util.null2String(DbTools.getSqlToMap(sql, date, "".equals(qyrl) ? CheckBoxEnum.CHECKED.getKey() : qyrl).get("rqlx"));
    }

    /**
     * 日期加时刻：yyyy-MM-dd HH:mm
     */
    public static String installTime(String date, String time) {
        return date + " " + time;
    }

    /**
     * 时间 a 是否晚于 b
     */
    public static boolean dateGreaterThan(String a, String b) {
        // Equal times return false.
        return DateUtil.getTime(a).compareTo(DateUtil.getTime(b)) > 0;
    }

    public static double multiply(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 按核算单位(hsdw)的时长换算为分钟
     */
    public static double convertTimeToMinute(double time, String hsdw) {
        // 1.5 in hours gives 90. A per-time unit multiplies by 0, and any unknown unit leaves the
        // value as minutes.
        return multiply(time, minutesOf(hsdw));
    }

    /**
     * unit 单位的时长 time 换算为核算单位 hsdw 的时长，按核算量 hsl 向上取整倍数；按次核算时为1次
     */
    public static double getItemduration(double hsl, String hsdw, int time, AccountingUnitEnum unit) {
        return itemduration(hsl, hsdw, time, unit, RoundingMode.CEILING);
    }

    /**
     * 同 getItemduration，按核算量向下取整倍数
     */
    public static double getItemdurationDown(double hsl, String hsdw, int time, AccountingUnitEnum unit) {
        return itemduration(hsl, hsdw, time, unit, RoundingMode.FLOOR);
    }

    private static double itemduration(double hsl, String hsdw, int time, AccountingUnitEnum unit, RoundingMode mode) {
        // Counting by time gives exactly 1 whatever the duration.
        if (AccountingUnitEnum.ONCE.getKey().equals(hsdw)) {
            return 1;
        }
        // The duration is converted to minutes in its own unit, then divided by the minutes of
        // hsdw, kept to 10 decimals.
        BigDecimal value = BigDecimal.valueOf(convertTimeToMinute(time, unit.getKey())).divide(BigDecimal.valueOf(minutesOf(hsdw)), 10, RoundingMode.HALF_UP);
        if (hsl > 0) {
            // The result is rounded to a whole multiple of hsl. For 100 minutes in hours with hsl
            // 0.5: 1.6666666667 / 0.5 ≈ 3.33, so CEILING gives 4 × 0.5 = 2.0 and FLOOR gives 1.5.
            // An hsl of 0 or less skips the rounding.
            value = value.divide(BigDecimal.valueOf(hsl), 0, mode).multiply(BigDecimal.valueOf(hsl));
        }
        return value.doubleValue();
    }

    /** 核算单位对应的分钟数：天1440，小时60，分钟1，次0 */
    private static int minutesOf(String hsdw) {
        if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
            return 1440;
        } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
            return 60;
        }
        // Any key other than day, hour or time, including empty, counts as 1 minute.
        return AccountingUnitEnum.ONCE.getKey().equals(hsdw) ? 0 : 1;
    }

    private static String later(String a, String b) {
        // later returns the later of the two and earlier the earlier; on a tie both return a.
        return dateGreaterThan(b, a) ? b : a;
    }

    private static String earlier(String a, String b) {
        return dateGreaterThan(a, b) ? b : a;
    }

    /** 两段时间重叠的分钟数 */
    private static int overlap(String start, String end, String start2, String end2) {
        String from = later(start, start2);
        String to = earlier(end, end2);
        // Spans that only touch or are disjoint give 0. 08:00–12:00 against 11:00–14:00 gives 60.
        return dateGreaterThan(to, from) ? DateUtil.getBetweenMinutes(from, to) : 0;
    }
}
