/*
 * Declares the two scheduling-result table queries, each reading request parameters from a map and
 * returning a result map.
 */
package com.engine.attendance.component.persongroup.service;

import java.util.Map;

public interface SchedulingResultsService {

    Map<String, Object> queryDataTable(Map<String, Object> params);

    Map<String, Object> queryDataTableActualUse(Map<String, Object> params);
}
