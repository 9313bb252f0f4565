/*
 * Serializes API responses to JSON with fastjson. success wraps data with code "200" and msg
 * "success"; error carries the code and message the caller gives and no data field.
 */
package com.engine.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 接口返回：{"code":..,"msg":..,"data":..}
 */
public class ApiReturnTools {

    public static String success(Map<String, Object> data) {
        Map<String, Object> result = Maps.newHashMap();
        result.put("code", "200");
        result.put("msg", "success");
        result.put("data", data);
        // DisableCircularReferenceDetect writes an object reached twice in full instead of as a
        // fastjson "$ref" placeholder. error omits this flag.
        return JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static String error(String code, String msg) {
        Map<String, Object> result = Maps.newHashMap();
        result.put("code", code);
        result.put("msg", msg);
        return JSON.toJSONString(result);
    }
}
