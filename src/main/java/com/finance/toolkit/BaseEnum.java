/*
 * Declares a contract that exposes a key stored in form data and a display name.
 */
package com.finance.toolkit;

/**
 * 枚举基类：键(存入表单的值)和名称
 */
public interface BaseEnum {

    String getKey();

    String getValue();
}
