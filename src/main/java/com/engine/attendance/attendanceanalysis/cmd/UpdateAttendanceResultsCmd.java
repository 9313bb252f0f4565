/*
 * Records a single attendance item for an employee on one date in uf_jcl_kq_cqjg. When params
 * carry no classInfo, noScheduling rewrites or creates the day's row instead, marking it with the
 * no-scheduling system item unless the first scheduleList entry flags the day with sfxx "1".
 * Otherwise the item and its duration go into the first empty xm/sc slot of the existing row, or
 * into xm1/sc1 of a new row built from hrmresource and the first classInfo entry. An empty map is
 * returned in every case.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.SystemItemEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import weaver.conn.RecordSet;
import weaver.general.Util;

/**
 * @ClassName UpdateAttendanceResultsCmd
 * @Description: 修改考勤结果
 */
public class UpdateAttendanceResultsCmd extends AbstractCommonCommand<Map<String, Object>> {

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    /**
     * Stores the inherited params map that execute and noScheduling read.
     */
    public UpdateAttendanceResultsCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String userId = Util.null2String(params.get("userId"));
        String date = Util.null2String(params.get("date"));
        String item = Util.null2String(params.get("item"));
        // A missing itemduration stays Java null, so the sc column is set to SQL NULL rather than
        // to an empty string.
        String itemduration = params.get("itemduration") == null ? null : params.get("itemduration").toString();// 记录的每个人为每天的打卡考勤项人员时间
        String cqzt = params.get("cqzt") == null ? "0" : Util.null2String(params.get("cqzt"));
        String formmodeid = Util.null2String(params.get("modeId"));
        Map<String, Object> resultMap = Maps.newHashMap();
        RecordSet rs = new RecordSet();
        List<Map<String, Object>> classInfo = (List<Map<String, Object>>) params.get("classInfo");
        // Only the slot columns are read, so that the first free xm slot can be found.
        String sql = "select ygid,rq,bc,xm1,xm2,xm3,xm4,xm5,xm6,xm7,xm8,j1,c1,j2,c2,j3,c3,j4,c4,j5,c5,j6,c6,j7,c7,j8,c8 from uf_jcl_kq_cqjg where ygid=? and rq=?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, date);
        // The raw key is tested here. The rows already looked up are passed along so that
        // noScheduling can choose between update and insert.
        if (params.get("classInfo") == null) {
            noScheduling(params, rs, dataList);
            return resultMap;
        }
        if (dataList.size() > 0) {
            // 找到第一个空的考勤项字段
            int index = 0;
            // This scans xm1, xm2 and so on until it reaches a null or empty value. For example,
            // if xm1 and xm2 are filled and xm3 is empty, index is 3 and the update sets xm3 and
            // sc3.
            for (int i = 1; index == 0; i++) {
                if (dataList.get(0).get("xm" + i) == null || "".equals(dataList.get(0).get("xm" + i))) {
                    index = i;
                    break;
                }
            }
            sql = "update uf_jcl_kq_cqjg set xm" + index + "=?,sc" + index + "=? where ygid=? and rq=?";
            DbTools.update(rs, sql, item, itemduration, userId, date);
        } else {
            sql = "select subcompanyid1,departmentid,jobtitle from hrmresource  where id=?";
            List<Map<String, Object>> userList = DbTools.getSqlToList(sql, userId);
            // On insert, cqzt is fixed at 1, cqsc at 0 and sjzt at 1. fxrq gets the current date,
            // and classInfo must have at least one entry.
            sql = "insert into uf_jcl_kq_cqjg (szjg,ygid,fbid,bm,zw,rq,bc,bcbdxx,cqzt,cqsc,xm1,sc1,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            DbTools.update(rs, sql, userList.get(0).get("subcompanyid1"), userId, userList.get(0).get("subcompanyid1"), userList.get(0).get("departmentid"), userList.get(0).get("jobtitle"),
                    date, classInfo.get(0).get("bcxx"), classInfo.get(0).get("bcsdxx"), 1, 0, item, itemduration, 1, DateUtil.getCurrentDate(), formmodeid, UUID.randomUUID().toString(), 1, 0, DateUtil.getCurrentDate(), DateUtil.getCurrentTime().split(" ")[1]);
        }
        return resultMap;
    }

    /**
     * By default rqlx and sfxx are "NULL" and cqzt is "1". When a schedule entry exists, its rqlx
     * and sfxx are used and cqzt becomes "0".
     */
    public void noScheduling(Map<String, Object> params, RecordSet rs, List<Map<String, Object>> dataList) {
        String userId = Util.null2String(params.get("userId"));
        String date = Util.null2String(params.get("date"));
        String formmodeid = Util.null2String(params.get("modeId"));
        List<Map<String, Object>> scheduleList = params.get("scheduleList") == null ? Lists.newArrayList() : (List<Map<String, Object>>) params.get("scheduleList");
        String sql = "select subcompanyid1,departmentid,jobtitle from hrmresource  where id=?";
        String rqlx = "NULL";
        String sfxx = "NULL";
        String cqzt = "1";
        if (scheduleList.size() > 0) {
            rqlx = Util.null2String(scheduleList.get(0).get("rqlx"));
            sfxx = Util.null2String(scheduleList.get(0).get("sfxx"));
            cqzt = "0";
        }
        List<Map<String, Object>> userList = DbTools.getSqlToList(sql, userId);
        if (dataList.size() > 0) {
            // The placeholder string "NULL" is turned into Java null so that the update binds SQL
            // NULL.
            Object rqlxValue = "NULL".equals(rqlx) ? null : rqlx;
            Object sfxxValue = "NULL".equals(sfxx) ? null : sfxx;
            // When sfxx is "1", all eight slot groups are cleared. Otherwise xm1 receives the
            // no-scheduling item key, and groups 2 to 8 are cleared. In both cases cqzt and fxrq
            // are concatenated into the SQL as literals.
            if ("1".equals(sfxx)) {
                sql = "update uf_jcl_kq_cqjg set bc=NULL,bcbdxx=NULL,cqzt=" + cqzt + "," +
                        "cqsc=" + 0 + ",sjzt=" + 1 + ",rqlx=?,sfxx=?,fxrq='" + DateUtil.getCurrentTime() + "',";
                for (int i = 1; i < 9; i++) {
                    sql = sql + "xm" + i + "=NULL,sc" + i + "=NULL," +
                            "j" + i + "=NULL,c" + i + "=NULL,";
                }
                // The loop leaves one trailing comma, which is removed before the WHERE clause.
                sql = sql.substring(0, sql.length() - 1);
                sql = sql + " where ygid=? and rq=?";
                DbTools.update(rs, sql, rqlxValue, sfxxValue, userId, date);
            } else {
                sql = "update uf_jcl_kq_cqjg set bc=NULL,bcbdxx=NULL,xm1=?,sc1=NULL,j1=NULL,c1=NULL,cqzt=" + cqzt + "," +
                        "cqsc=" + 0 + ",sjzt=" + 1 + ",rqlx=?,sfxx=?,fxrq='" + DateUtil.getCurrentTime() + "',";
                for (int i = 2; i < 9; i++) {
                    sql = sql + "xm" + i + "=NULL,sc" + i + "=NULL," +
                            "j" + i + "=NULL,c" + i + "=NULL,";
                }
                sql = sql.substring(0, sql.length() - 1);
                sql = sql + " where ygid=? and rq=?";
                DbTools.update(rs, sql, SystemItemEnum.NO_SCHEDULING.getKey(), rqlxValue, sfxxValue, userId, date);
            }
        } else {
            // There are three insert shapes. A schedule with sfxx "1" inserts no xm1. A schedule
            // otherwise inserts xm1 as the no-scheduling key along with rqlx and sfxx. Without a
            // schedule, xm1 is inserted but the rqlx and sfxx columns are omitted.
            if (scheduleList.size() > 0) {
                if ("1".equals(sfxx)) {
                    // rqlx and sfxx are bound here exactly as read from the schedule entry.
                    sql = "insert into uf_jcl_kq_cqjg (cqsc,szjg,ygid,fbid,bm,zw,rq,cqzt,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,rqlx,sfxx) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    DbTools.update(rs, sql, 0, userList.get(0).get("subcompanyid1"), userId, userList.get(0).get("subcompanyid1"), userList.get(0).get("departmentid"), userList.get(0).get("jobtitle"),
                            date, cqzt, 1, DateUtil.getCurrentTime(), formmodeid, UUID.randomUUID().toString(), 1, 0, DateUtil.getCurrentDate(), DateUtil.getCurrentTime().split(" ")[1], rqlx, sfxx);
                } else {
                    sql = "insert into uf_jcl_kq_cqjg (cqsc,szjg,ygid,fbid,bm,zw,rq,xm1,cqzt,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,rqlx,sfxx) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    DbTools.update(rs, sql, 0, userList.get(0).get("subcompanyid1"), userId, userList.get(0).get("subcompanyid1"), userList.get(0).get("departmentid"), userList.get(0).get("jobtitle"),
                            date, SystemItemEnum.NO_SCHEDULING.getKey(), cqzt, 1, DateUtil.getCurrentTime(), formmodeid, UUID.randomUUID().toString(), 1, 0, DateUtil.getCurrentDate(), DateUtil.getCurrentTime().split(" ")[1], rqlx, sfxx);
                }
            } else {
                // userList.get(0) requires the employee to exist in hrmresource, as it does in the
                // other insert shapes.
                sql = "insert into uf_jcl_kq_cqjg (cqsc,szjg,ygid,fbid,bm,zw,rq,xm1,cqzt,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                DbTools.update(rs, sql, 0, userList.get(0).get("subcompanyid1"), userId, userList.get(0).get("subcompanyid1"), userList.get(0).get("departmentid"), userList.get(0).get("jobtitle"),
                        date, SystemItemEnum.NO_SCHEDULING.getKey(), cqzt, 1, DateUtil.getCurrentTime(), formmodeid, UUID.randomUUID().toString(), 1, 0, DateUtil.getCurrentDate(), DateUtil.getCurrentTime().split(" ")[1]);
            }
        }
    }
}
