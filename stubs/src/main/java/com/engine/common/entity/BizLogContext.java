/*
 * e-cology 宿主的替身(stand-in)：代替 com.engine.common.entity.BizLogContext（业务日志上下文）。
 */
package com.engine.common.entity;

public class BizLogContext {
}
