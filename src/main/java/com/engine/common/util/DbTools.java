/*
 * Wraps RecordSet queries and updates in static helpers. getSqlToList copies each row into a new
 * map keyed by column name, and the lowercase and first-row variants build on it. update returns
 * the RecordSet's success flag.
 */
package com.engine.common.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;

/**
 * 数据库工具：查询结果转为 列名->值 的列表，空值为空串
 */
public class DbTools {

    public static List<Map<String, Object>> getSqlToList(String sql, Object... params) {
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, params);
        List<Map<String, Object>> list = Lists.newArrayList();
        while (rs.next()) {
            Map<String, Object> map = Maps.newHashMap();
            // Column indexes start at 1. When two columns share a name, such as id from both sides
            // of a join, the later one overwrites the earlier one in the map.
            for (int i = 1; i <= rs.getColCounts(); i++) {
                map.put(rs.getColumnName(i), rs.getString(i));
            }
            list.add(map);
        }
        return list;
    }

    /**
     * 列名转为小写
     */
    public static List<Map<String, Object>> getSqlToListKeySmallLetter(String sql, Object... params) {
        List<Map<String, Object>> list = Lists.newArrayList();
        for (Map<String, Object> map : getSqlToList(sql, params)) {
            Map<String, Object> lowerMap = Maps.newHashMap();
            map.forEach((k, v) -> lowerMap.put(k.toLowerCase(), v));
            list.add(lowerMap);
        }
        return list;
    }

    /**
     * 第一行数据，没有数据时为空Map
     */
    public static Map<String, Object> getSqlToMap(String sql, Object... params) {
        List<Map<String, Object>> list = getSqlToList(sql, params);
        // Returning an empty map instead of null lets callers chain get(...) without a null check.
        return list.size() > 0 ? list.get(0) : Maps.newHashMap();
    }

    public static boolean update(String sql, Object... params) {
        return update(new RecordSet(), sql, params);
    }

    /**
     * This overload lets the caller run the update on a RecordSet it supplies itself.
     */
    public static boolean update(RecordSet rs, String sql, Object... params) {
        return rs.executeUpdate(sql, params);
    }
}
