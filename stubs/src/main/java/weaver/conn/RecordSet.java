/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.conn.RecordSet，只保留本模块调用的成员。
 * 通过 JDBC 访问数据库，连接参数取系统属性 ecology.db.url / ecology.db.user / ecology.db.password。
 */
package weaver.conn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordSet {

    private static final Logger log = LoggerFactory.getLogger(RecordSet.class);

    private List<String> columns = new ArrayList<>();
    private List<String[]> rows = new ArrayList<>();
    private int cursor = -1;

    /**
     * This stub opens a new DriverManager connection for every statement and closes it afterwards.
     * The platform's RecordSet draws its connections from configured pools instead.
     */
    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(
                System.getProperty("ecology.db.url", "jdbc:mariadb://localhost:3306/ecology"),
                System.getProperty("ecology.db.user", "root"),
                System.getProperty("ecology.db.password", ""));
    }

    static void setParams(PreparedStatement ps, Object... params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    public boolean executeQuery(String sql, Object... params) {
        columns = new ArrayList<>();
        rows = new ArrayList<>();
        cursor = -1;
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            setParams(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    columns.add(meta.getColumnLabel(i));
                }
                while (rs.next()) {
                    String[] row = new String[columns.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
            return true;
        } catch (SQLException e) {
            log.error("executeQuery error, sql : {}", sql, e);
            return false;
        }
    }

    public boolean executeUpdate(String sql, Object... params) {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            setParams(ps, params);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            log.error("executeUpdate error, sql : {}", sql, e);
            return false;
        }
    }

    @SuppressWarnings("rawtypes")
    public boolean executeBatchSql(String sql, List<List> params) {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (List row : params) {
                setParams(ps, row.toArray());
                ps.addBatch();
            }
            ps.executeBatch();
            return true;
        } catch (SQLException e) {
            log.error("executeBatchSql error, sql : {}", sql, e);
            return false;
        }
    }

    public boolean next() {
        return ++cursor < rows.size();
    }

    public int getColCounts() {
        return columns.size();
    }

    /** 列名，下标从1开始 */
    public String getColumnName(int index) {
        return columns.get(index - 1);
    }

    /** 空值按 e-cology 的习惯返回空串 */
    public String getString(int index) {
        String value = rows.get(cursor)[index - 1];
        return value == null ? "" : value;
    }

    public String getString(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(name)) {
                return getString(i + 1);
            }
        }
        return "";
    }

    /**
     * This stub always returns "mysql", whatever database the URL points to. The platform's
     * RecordSet reports the type of its configured database.
     */
    public String getDBType() {
        return "mysql";
    }
}
