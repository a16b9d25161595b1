/*
 * Generic response wrapper with a success flag, message and payload; newSuccess leaves message
 * null, newFaild leaves data null.
 */
package com.valdanix.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 接口返回结果
 *
 */
@Data
@AllArgsConstructor
public class Result<T> {

    private boolean success;

    private String message;

    private T data;

    public static <T> Result<T> newSuccess(T data) {
        return new Result<>(true, null, data);
    }

    public static <T> Result<T> newFaild(String message) {
        return new Result<>(false, message, null);
    }
}
