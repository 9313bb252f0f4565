/*
 * Unchecked exception that carries only a message, so methods that throw it need not declare it.
 */
package com.engine.common.exception;

/**
 * 考勤业务异常，信息直接返回给调用方
 */
public class AttendanceRunTimeException extends RuntimeException {

    public AttendanceRunTimeException(String message) {
        super(message);
    }
}
