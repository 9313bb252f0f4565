/*
 * e-cology 宿主的替身(stand-in)：代替 com.engine.common.util.ServiceUtil，创建服务并交给它当前用户。
 */
package com.engine.common.util;

import com.engine.core.impl.Service;

import weaver.hrm.User;

public class ServiceUtil {

    public static <T> T getService(Class<T> clazz) {
        return getService(clazz, null);
    }

    public static <T> T getService(Class<T> clazz, User user) {
        try {
            T service = clazz.getDeclaredConstructor().newInstance();
            ((Service) service).setUser(user);
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + clazz.getName(), e);
        }
    }
}
