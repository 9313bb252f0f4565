/*
 * Saves one employee's analysed attendance for one day into uf_jcl_kq_cqjg: it updates the row
 * matching ygid and rq, or inserts a new one filled from the employee's hrmresource record. Both
 * paths build their SQL as they go. Numbered xm/sc columns come from recordData in list order, and
 * further columns are named by the keys of recordDataTime, each either bound as a parameter or set
 * to NULL. After the write, updateWorkOverTimeDate finds the row id and, in one transaction, drops
 * the uf_jcl_kq_jbjg and uf_jcl_kq_jqye rows linked to that id, then links to it the rows tagged
 * with userId and the current date.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSetTrans;
import weaver.general.Util;

public class RecordDataCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(RecordDataCmd.class);

    /**
     * Stores the input map in the inherited params field, which execute reads. It needs the keys
     * userId, analysisDate, recordData, classInfo and formmodeIdMap, and it may also hold the
     * optional keys rqlx, cqzt, sfxx, recordDataTime and attendanceDuration.
     */
    public RecordDataCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String userId = Util.null2String(params.get("userId"));
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> recordDataList = (List<Map<String, Object>>) params.get("recordData"); // 考勤轨迹
        String rqlx = Util.null2String(params.get("rqlx")); // 日期类型
        List<Map<String, Object>> classInfo = (List<Map<String, Object>>) params.get("classInfo"); // 考勤班次信息
        Map<String, Object> recordDataTime = (Map<String, Object>) params.get("recordDataTime"); // 考勤具体时间
        String attendanceDuration = Util.null2String(params.get("attendanceDuration")); // 考勤时长
        Map<String, String> formmodeIdMap = (Map<String, String>) params.get("formmodeIdMap");
        // formmodeIdMap must be non-null, but the id it yields is only written on the insert path.
        String formmodeid = formmodeIdMap.get("uf_jcl_kq_cqjg");

        String cqzt = Util.null2String(params.get("cqzt")); // 出勤状态
        String sfxx = Util.null2String(params.get("sfxx")); // 是否休息 1为是 0为否
        // An absent or empty sfxx is stored as the unchecked checkbox key, so the column never
        // gets an empty string.
        if ("".equals(sfxx)) {
            sfxx = CheckBoxEnum.UNCHECKED.getKey();
        }

        String sql = "select ygid,rq from uf_jcl_kq_cqjg where ygid=? and rq=?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, analysisDate);
        if (dataList.size() > 0) {
            List<Object> updateDatas = Lists.newArrayList();
            // The order of updateDatas must follow the placeholder order exactly. The five fixed
            // values go first, and the class, item, time and key values are appended as their
            // placeholders are added.
            sql = "update uf_jcl_kq_cqjg set cqsc=?,cqzt=?," +
                    "fxrq=?,rqlx=?,sfxx=?";
            updateDatas.add(attendanceDuration);
            updateDatas.add(cqzt);
            updateDatas.add(DateUtil.getCurrentTime());
            updateDatas.add(rqlx);
            updateDatas.add(sfxx);
            // classInfo must be non-null. Only its first entry is read. When that entry is missing
            // or has no bcxx, both bc and bcbdxx are cleared rather than left holding an earlier
            // class.
            if (classInfo.size() == 0 || classInfo.get(0).get("bcxx") == null || "".equals(classInfo.get(0).get("bcxx"))) {
                sql = sql + ",bc=NULL,bcbdxx=NULL,";
            } else {
                sql = sql + ",bc=?,bcbdxx=?,";
                updateDatas.add(classInfo.get(0).get("bcxx"));
                updateDatas.add(classInfo.get(0).get("bcsdxx"));
            }
            // Entry i fills xm(i+1). Its sc column is bound only when itemduration is non-empty
            // and is set to NULL otherwise. For example, three entries write xm1 to xm3.
            for (int i = 0; i < recordDataList.size(); i++) {
                String item = Util.null2String(recordDataList.get(i).get("item"));
                String itemduration = Util.null2String(recordDataList.get(i).get("itemduration"));// 记录的每个人为每天的打卡考勤项时间
                sql += "xm" + (i + 1) + "=?,";
                updateDatas.add(item);
                if (!"".equals(itemduration)) {
                    sql += "sc" + (i + 1) + "=?,";
                    updateDatas.add(itemduration);
                } else {
                    sql += "sc" + (i + 1) + "=NULL,";
                }
            }
            // This clears the remaining slots up to the eighth. With three entries, i runs from 4
            // to 8, so xm4/sc4 to xm8/sc8 are set to NULL and items from an earlier analysis of
            // the same day do not survive.
            for (int i = recordDataList.size() + 1; i < 9; i++) {
                sql += "xm" + i + "=NULL,sc" + i + "=NULL,";
            }
            if (recordDataTime != null && recordDataTime.size() > 0) {
                for (Map.Entry entry : recordDataTime.entrySet()) {
                    // Java null, the strings "NULL" and "null", and the empty string all become
                    // SQL NULL. Any other value is bound as a parameter within the same iteration,
                    // so placeholders stay aligned however the map orders its entries.
                    if (entry.getValue() != null && !"NULL".equals(entry.getValue()) && !"null".equals(entry.getValue()) && !"".equals(entry.getValue())) {
                        sql = sql + columnName(entry.getKey()) + "=?,";
                        updateDatas.add(entry.getValue());
                    } else {
                        sql = sql + columnName(entry.getKey()) + "=NULL,";
                    }
                }
            } else {
                // With no time data, all j1 to c8 columns are cleared.
                for (int i = 1; i < 9; i++) {
                    sql += "j" + i + "=NULL,c" + i + "=NULL,";
                }
            }
            // Every branch above ends with a comma, so exactly one trailing comma is removed
            // before the WHERE clause.
            sql = sql.substring(0, sql.length() - 1);
            sql += " where ygid=? and rq=?";
            log.info("update sql : {}", sql);
            updateDatas.add(userId);
            updateDatas.add(analysisDate);
            DbTools.update(sql, updateDatas.toArray());
        } else {
            sql = "select subcompanyid1,departmentid,jobtitle from hrmresource  where id=?";
            // userList.get(0) below requires the employee to exist in hrmresource.
            List<Map<String, Object>> userList = DbTools.getSqlToList(sql, userId);
            sql = "insert into uf_jcl_kq_cqjg (szjg,ygid,fbid,bm,zw,rq,bc,bcbdxx,cqzt,cqsc,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,rqlx,sfxx,";
            String columns = "";
            // There are twenty placeholders for the twenty fixed columns. The column list in sql
            // also ends with a comma, which is either followed by the extra columns or removed
            // further down.
            String value = "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,";
            List<Object> insertDatas = Lists.newArrayList();
            // subcompanyid1 fills both szjg and fbid.
            insertDatas.add(userList.get(0).get("subcompanyid1"));
            insertDatas.add(userId);
            insertDatas.add(userList.get(0).get("subcompanyid1"));
            insertDatas.add(userList.get(0).get("departmentid"));
            insertDatas.add(userList.get(0).get("jobtitle"));
            insertDatas.add(analysisDate);
            // bc becomes null when there is no class entry or its bcxx is empty. bcbdxx is taken
            // from the first entry whenever one exists.
            insertDatas.add(classInfo.size() > 0 && !"".equals(classInfo.get(0).get("bcxx")) ? classInfo.get(0).get("bcxx") : null);
            insertDatas.add(classInfo.size() > 0 ? classInfo.get(0).get("bcsdxx") : null);
            insertDatas.add(cqzt);
            insertDatas.add(attendanceDuration);
            insertDatas.add(1);
            insertDatas.add(DateUtil.getCurrentTime());
            insertDatas.add(formmodeid);
            insertDatas.add(UUID.randomUUID().toString());
            insertDatas.add(1);
            insertDatas.add(0);
            insertDatas.add(DateUtil.getCurrentDate());
            // This takes the part after the space in the current timestamp, which assumes a "date
            // time" format.
            insertDatas.add(DateUtil.getCurrentTime().split(" ")[1]);
            insertDatas.add(rqlx);
            insertDatas.add(sfxx);
            // Unlike the update path, an empty itemduration adds no sc column at all, so that
            // column gets whatever the table gives an omitted column.
            for (int i = 0; i < recordDataList.size(); i++) {
                String item = Util.null2String(recordDataList.get(i).get("item"));
                String itemduration = Util.null2String(recordDataList.get(i).get("itemduration"));// 记录的每个人为每天的打卡考勤项时间
                columns += "xm" + (i + 1) + ",";
                value += "?,";
                insertDatas.add(item);
                if (!"".equals(itemduration)) {
                    columns += "sc" + (i + 1) + ",";
                    value += "?,";
                    insertDatas.add(itemduration);
                }
            }
            if (recordDataTime != null && recordDataTime.size() > 0) {
                for (Map.Entry entry : recordDataTime.entrySet()) {
                    // Only the literal "NULL" is skipped here. Java null, "null" and empty values
                    // are still inserted as bound parameters.
                    if (!"NULL".equals(entry.getValue())) {
                        columns = columns + columnName(entry.getKey()) + ",";
                        value = value + "?,";
                        insertDatas.add(entry.getValue());
                    }
                }
            }
            // With no extra columns, the trailing comma of the fixed column list is removed from
            // sql instead. value always holds at least twenty placeholders, so its comma is always
            // removed.
            if (!"".equals(columns)) {
                columns = columns.substring(0, columns.length() - 1);
            } else {
                sql = sql.substring(0, sql.length() - 1);
            }
            value = value.substring(0, value.length() - 1);
            sql += columns + ") values (" + value + ")";
            log.info("insert sql : {}", sql);
            log.info("insert data : {}", insertDatas);
            DbTools.update(sql, insertDatas.toArray());
        }
        // 移除加班、化解数据记录表中的该记录
        this.updateWorkOverTimeDate(userId, analysisDate);
        // No result map is built, so callers get null whichever path ran.
        return null;
    }

    /**
     * Keys are concatenated into the SQL, so only names made of letters, digits and underscores
     * pass. For example, "j1" is accepted, while "j1 desc" throws IllegalArgumentException before
     * any write.
     */
    private static String columnName(Object key) {
        String name = String.valueOf(key);
        if (!name.matches("\\w+")) {
            throw new IllegalArgumentException("Invalid column name: " + name);
        }
        return name;
    }

    /**
     * This does nothing when no result row exists. Note that the relinking tag uses the current
     * date, not the analysed date.
     */
    public void updateWorkOverTimeDate(String userId, String date) {
        String sql = "select id from uf_jcl_kq_cqjg where ygid=? and rq=?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, date);
        if (dataList.size() > 0) {
            String id = Util.null2String(dataList.get(0).get("id"));
            RecordSetTrans rst = new RecordSetTrans();
            // With auto-commit off, the two deletes and two updates commit or roll back together.
            // The deletes run first so that the rows relinked to the id are not removed in the
            // same pass.
            rst.setAutoCommit(false);
            try {
                sql = "delete from uf_jcl_kq_jbjg where lyid=?";
                rst.executeUpdate(sql, id);
                sql = "delete from uf_jcl_kq_jqye where lyid=?";
                rst.executeUpdate(sql, id);
                sql = "update uf_jcl_kq_jbjg set lyid =? where lyid=?";
                rst.executeUpdate(sql, id, userId + "-" + DateUtil.getCurrentDate());
                sql = "update uf_jcl_kq_jqye set lyid =? where lyid=?";
                rst.executeUpdate(sql, id, userId + "-" + DateUtil.getCurrentDate());
                rst.commit();
            } catch (Exception e) {
                // The exception is logged and not rethrown, so execute still returns normally
                // after a rollback.
                rst.rollback();
                log.error("updateWorkOverTimeDate error :{}", e);
            }
        }
    }
}
