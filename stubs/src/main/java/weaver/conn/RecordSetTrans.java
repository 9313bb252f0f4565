/*
 * e-cology 宿主的替身(stand-in)：代替 weaver.conn.RecordSetTrans，一个连接上的事务。
 */
package weaver.conn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordSetTrans {

    private static final Logger log = LoggerFactory.getLogger(RecordSetTrans.class);

    private Connection conn;

    private Connection connection() throws SQLException {
        if (conn == null) {
            conn = RecordSet.getConnection();
        }
        return conn;
    }

    public void setAutoCommit(boolean autoCommit) {
        try {
            connection().setAutoCommit(autoCommit);
        } catch (SQLException e) {
            log.error("setAutoCommit error", e);
        }
    }

    public boolean executeUpdate(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            RecordSet.setParams(ps, params);
            ps.executeUpdate();
            return true;
        }
    }

    public boolean commit() {
        return end(true);
    }

    public boolean rollback() {
        return end(false);
    }

    private boolean end(boolean commit) {
        try (Connection c = connection()) {
            if (commit) {
                c.commit();
            } else {
                c.rollback();
            }
            return true;
        } catch (SQLException e) {
            log.error("end transaction error", e);
            return false;
        } finally {
            conn = null;
        }
    }
}
