/*
 * Unchecked exception carrying only a message, for API document failures.
 */
package com.valdanix.tool.sw2.apidoc.exception;

/**
 * api文档处理异常
 *
 */
public class ApiDocErrorException extends RuntimeException {

    public ApiDocErrorException(String message) {
        super(message);
    }
}
