/*
 * Serves two person-group requests: listing HR form fields of a chosen kind, and replacing the
 * applicable-organization rows of one record. The field listing runs one filtered field query and
 * three lookup queries. It then fills each field row in place with its translated label, browser
 * link and option list, and returns the rows under "data". The save deletes the uf_jcl_syzz rows
 * for the mode and record, then batch-inserts the submitted rows through the same RecordSet, so a
 * save replaces the earlier set instead of adding to it.
 */
package com.engine.attendance.component.persongroup.service.impl;

import com.engine.attendance.component.persongroup.service.PersonGroupService;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSet;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.systeminfo.SystemEnv;

public class PersonGroupServiceImpl extends Service implements PersonGroupService {

    private final static Logger log = LoggerFactory.getLogger(PersonGroupServiceImpl.class);

    @Override
    public Map<String, Object> getHrmCondition(Map<String, Object> params, User user) {
        // fieldType picks the filter: "0" keeps fieldhtmltype '3' with type 2, "1" keeps
        // fieldhtmltype '5', and "2" keeps every other html type. Any other value, including a
        // missing one, leaves the condition empty, so every field is listed.
        String type = Util.null2String(params.get("fieldType"));
        String condition = "";
        if ("0".equals(type)) {
            condition = " and  fieldhtmltype='3' and type=2 ";
        } else if ("1".equals(type)) {
            condition = " and fieldhtmltype = '5' ";
        } else if ("2".equals(type)) {
            condition = " and fieldhtmltype <> '3' and fieldhtmltype <> '5' ";
        }
        Map<String, Object> data = Maps.newHashMap();
        // Unions custom HR fields (cus_formfield joined to cus_formdict, scope
        // HrmCustomFieldByInfoType, scopeid 1, -1 or 3) with the rows of hrm_formfield. Custom
        // rows get a constant allowModify '1' and allowhide 1 so both halves share the same
        // columns. Only groups with grouptype 1, -1 or 3 are kept.
        String sql = "select * from " +
                "(select t1.fieldid,t2.fieldname,t1.fieldlable,t1.ismand,t2.fielddbtype,t2.fieldhtmltype,t2.type, t1.dmlurl, t1.fieldorder, t1.isuse, t1.isModify,'1' as allowModify, t1.groupid, 1 as allowhide " +
                "from cus_formfield t1, cus_formdict t2 where t1.fieldid=t2.id and t1.scope='HrmCustomFieldByInfoType' and (t1.scopeid='1' or t1.scopeid='-1' or t1.scopeid='3' ) " +
                " UNION all " +
                "  select fieldid, fieldname, fieldlabel ,ismand ,fielddbtype ,fieldhtmltype ,type , dmlurl,fieldorder ,isuse ,isModify ,allowModify, groupid, allowhide " +
                "from hrm_formfield) " +
                " hrmallfield  where groupid in (select id from hrm_fieldgroup where (grouptype = '1' or grouptype = '-1' or grouptype = '3')) ";
        // The condition goes after the group filter, which is why each variant starts with " and".
        // Ordering by group, then fieldorder, keeps one group's fields together in display order.
        sql += condition + " order by hrmallfield.groupid, hrmallfield.fieldorder ";

        log.info("sql :[{}]", sql);
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);

        sql = "select fieldid,selectvalue,selectname from hrm_selectitem";
        List<Map<String, Object>> selectItemList = DbTools.getSqlToList(sql);
        // Indexes option rows by fieldid, so each field's options take one lookup. A field with no
        // options is absent from the map and gets null below. Every row needs a non-null fieldid,
        // because toString is called on it.
        Map<String, List<Map<String, Object>>> selectItemMap = selectItemList.stream()
                .collect(Collectors.groupingBy(e -> e.get("fieldid").toString()));

        sql = "select fieldid,selectvalue,selectname from cus_selectitem";
        List<Map<String, Object>> custSelectItemList = DbTools.getSqlToList(sql);
        Map<String, List<Map<String, Object>>> custSelectItemMap = custSelectItemList.stream()
                .collect(Collectors.groupingBy(e -> e.get("fieldid").toString()));

        log.info("selectItemMap : [{}]", selectItemMap);

        sql = "select type,linkurl from wf_browser_config group by type";
        List<Map<String, Object>> browserTypeList = DbTools.getSqlToList(sql);
        // The group by type yields one row per type, which toMap needs, since a repeated key would
        // throw. Each row also needs a non-null type and linkurl.
        Map<String, String> browserTypeMap = browserTypeList.stream()
                .collect(Collectors.toMap(e -> e.get("type").toString(), e -> e.get("linkurl").toString()));

        log.info("browserTypeMaps : [{}]", browserTypeMap);

        for (Map<String, Object> map : dataList) {
            // fieldlable must hold an integer label id, since Integer.valueOf throws otherwise.
            // The id is then resolved to text in the user's language.
            Integer fieldlable = Integer.valueOf(map.get("fieldlable").toString());
            String fieldname = Util.null2String(map.get("fieldname"));
            String showName = SystemEnv.getHtmlLabelName(fieldlable, user.getLanguage());
            map.put("showName", showName);
            // A field whose type has no browser config gets a null linkurl.
            map.put("linkurl", browserTypeMap.get(map.get("type").toString()));
            map.put("selectItems", selectItemMap.get(map.get("fieldid").toString()));
            // A fieldname containing "field" takes its options from cus_selectitem instead,
            // overwriting the hrm_selectitem value set just above.
            if (fieldname.contains("field")) {
                map.put("selectItems", custSelectItemMap.get(map.get("fieldid").toString()));
            }
        }
        data.put("data", dataList);
        return data;
    }

    @Override
    public Map<String, Object> saveApplicableOrganization(Map<String, Object> params) {
        String billId = Util.null2String(params.get("billid"));
        String tableName = Util.null2String(params.get("tableName"));
        String modeId = Util.null2String(params.get("modeId"));
        String data = Util.null2String(params.get("data"));
        Map<String, Object> resultMap = Maps.newHashMap();
        // Each parsed entry is read for dxlx, dx and aqjb, in that column order.
        List<Map<String, String>> dataList = Utils.resolveListMap(data);
        // Deleting by modeid and dataid first makes the save a full replacement of that record's
        // rows.
        String sql = "delete from uf_jcl_syzz where modeid=? and dataid =?";
        RecordSet rs = new RecordSet();
        boolean updateResult = DbTools.update(rs, sql, modeId, billId);
        List<List> addLists = new ArrayList<>();
        log.info("updateResult : {}", updateResult);

        String insertSql = "insert into uf_jcl_syzz (dxlx,dx,aqjb,modeid,dataid) values (?,?,?,?,?)";
        // Rows are queued only when the delete reports success; otherwise the batch below receives
        // an empty list.
        if (updateResult) {
            dataList.forEach(e -> {
                List<Object> list = new ArrayList<>();
                list.add(e.get("dxlx"));
                list.add(e.get("dx"));
                list.add(e.get("aqjb"));
                list.add(modeId);
                list.add(billId);
                addLists.add(list);
            });
        }

        log.info("insert data : [{}]", addLists);
        // The returned result reflects the batch insert alone, run on the RecordSet used for the
        // delete.
        boolean executeResult = rs.executeBatchSql(insertSql, addLists);
        resultMap.put("result", executeResult);
        return resultMap;
    }


}
