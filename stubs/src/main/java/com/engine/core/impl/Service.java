/*
 * e-cology 宿主的替身(stand-in)：代替 com.engine.core.impl.Service（服务基类）。
 */
package com.engine.core.impl;

import com.engine.core.interceptor.CommandExecutor;

import weaver.hrm.User;

public class Service {

    protected User user;
    protected CommandExecutor commandExecutor = new CommandExecutor();

    public void setUser(User user) {
        this.user = user;
    }
}
