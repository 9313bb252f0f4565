package com.engine.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.engine.common.exception.AttendanceRunTimeException;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.hrm.User;

/**
 * 执行服务方法并组装接口返回：{"status":true,"data":..} 或 {"status":false,"errormsg":..}
 */
public class ResponseResult<T, R> {

    private static final Logger log = LoggerFactory.getLogger(ResponseResult.class);

    private final User user;

    public ResponseResult(User user) {
        this.user = user;
    }

    public <P, Q> String run(Function<P, Q> f, P t) {
        Map<String, Object> result = Maps.newHashMap();
        try {
            result.put("data", f.apply(t));
            result.put("status", true);
        } catch (AttendanceRunTimeException e) {
            log.warn("user {} : {}", user == null ? "" : user.getUID(), e.getMessage());
            result.put("status", false);
            result.put("errormsg", e.getMessage());
        } catch (Exception e) {
            log.error("user {} : execute error", user == null ? "" : user.getUID(), e);
            result.put("status", false);
            result.put("errormsg", "系统异常，请联系管理员");
        }
        return JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect);
    }
}
