/*
 * e-cology 宿主的替身(stand-in)：代替 com.cloudstore.eccom.result.WeaResultMsg（接口结果：status 与数据）。
 */
package com.cloudstore.eccom.result;

import java.util.HashMap;
import java.util.Map;

public class WeaResultMsg {

    private final Map<String, Object> resultMap = new HashMap<>();

    public WeaResultMsg(boolean status) {
        resultMap.put("status", status);
    }

    public void putAll(Map<String, Object> map) {
        resultMap.putAll(map);
    }

    public void success() {
        resultMap.put("status", true);
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
