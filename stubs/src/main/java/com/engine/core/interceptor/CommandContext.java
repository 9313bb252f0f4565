/*
 * e-cology 宿主的替身(stand-in)：代替 com.engine.core.interceptor.CommandContext（命令执行上下文）。
 */
package com.engine.core.interceptor;

public class CommandContext {
}
