/*
 * Client-side error kinds, each pairing a negative code with a fixed message that ClientException
 * copies.
 */
package com.tencent.faceid.exception;

/**
 * 客户端异常类型
 */
public enum ClientExceptionType {
    /**
     * -200 differs from every ServerExceptionType code (-100 to -102), so callers can tell client
     * errors from server errors by number alone.
     */
    REQUEST_PARA_ERROR(-200, "the request parameter is wrong");

    private final int code;
    private final String message;

    ClientExceptionType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
