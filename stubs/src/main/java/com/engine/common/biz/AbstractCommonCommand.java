/*
 * e-cology 宿主的替身(stand-in)：代替 com.engine.common.biz.AbstractCommonCommand（命令基类）。
 */
package com.engine.common.biz;

import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;

import java.util.Map;

import weaver.hrm.User;

public abstract class AbstractCommonCommand<T> {

    protected Map<String, Object> params;
    protected User user;

    public abstract T execute(CommandContext commandContext);

    public abstract BizLogContext getLogContext();
}
