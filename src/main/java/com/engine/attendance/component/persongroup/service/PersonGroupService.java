/*
 * Declares two person-group operations: listing the HR fields a user can pick as group conditions,
 * and saving the applicable organization of one modeling record.
 */
package com.engine.attendance.component.persongroup.service;

import java.util.Map;

import weaver.hrm.User;

public interface PersonGroupService {

    /**
     * 人员分组条件可选的人事字段，fieldType 0-浏览框 1-下拉框 2-其他
     */
    Map<String, Object> getHrmCondition(Map<String, Object> params, User user);

    /**
     * 保存一条建模数据的适用组织(uf_jcl_syzz)
     */
    Map<String, Object> saveApplicableOrganization(Map<String, Object> params);
}
