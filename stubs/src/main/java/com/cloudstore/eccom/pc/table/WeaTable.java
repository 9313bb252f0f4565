/*
 * e-cology 宿主的替身(stand-in)：代替 com.cloudstore.eccom.pc.table.WeaTable（分页列表）。
 * makeDataResult() 交回列表的设置和按其 SQL 读出的第一页数据（datas）。
 */
package com.cloudstore.eccom.pc.table;

import com.engine.common.util.DbTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeaTable {

    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final List<WeaTableColumn> columns = new ArrayList<>();

    public void setPageID(String pageID) {
        settings.put("pageID", pageID);
    }

    public void setPageUID(String pageUID) {
        settings.put("pageUID", pageUID);
    }

    public void setPagesize(String pagesize) {
        settings.put("pagesize", pagesize);
    }

    public void setBackfields(String backfields) {
        settings.put("backfields", backfields);
    }

    public void setSqlform(String sqlform) {
        settings.put("sqlform", sqlform);
    }

    public void setSqlwhere(String sqlwhere) {
        settings.put("sqlwhere", sqlwhere);
    }

    public void setSqlprimarykey(String sqlprimarykey) {
        settings.put("sqlprimarykey", sqlprimarykey);
    }

    public void setTableType(WeaTableType tableType) {
        settings.put("tableType", tableType.name());
    }

    public List<WeaTableColumn> getColumns() {
        return columns;
    }

    public Map<String, Object> makeDataResult() {
        Map<String, Object> result = new LinkedHashMap<>(settings);
        List<Map<String, Object>> columnList = new ArrayList<>();
        for (WeaTableColumn c : columns) {
            Map<String, Object> column = new HashMap<>();
            column.put("column", c.column);
            column.put("text", c.text);
            column.put("width", c.width);
            column.put("display", c.display == null ? "true" : "false");
            columnList.add(column);
        }
        result.put("columns", columnList);
        result.put("datas", DbTools.getSqlToList("select " + settings.get("backfields") + settings.get("sqlform")
                + settings.get("sqlwhere") + " order by " + settings.get("sqlprimarykey") + " limit " + settings.get("pagesize")));
        return result;
    }
}
