/*
 * e-cology 宿主的替身(stand-in)：代替 e-cology 的命令执行器，直接执行命令并返回其结果。
 */
package com.engine.core.interceptor;

import com.engine.common.biz.AbstractCommonCommand;

public class CommandExecutor {

    public <T> T execute(AbstractCommonCommand<T> command) {
        return command.execute(new CommandContext());
    }
}
