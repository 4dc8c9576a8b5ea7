/*
 * Negative codes for failures that have no HTTP status: no connection, a body or field missing, or
 * a body that could not be read.
 */
package com.tencent.faceid.exception;

/**
 * 服务端异常类型
 */
public enum ServerExceptionType {
    /**
     * The tests expect -100 once every connection attempt, retries included, has failed.
     */
    SERVER_CONNECT_FAILED(-100, "connect to the server failed"),
    /**
     * The tests also expect -101 for a well-formed body that lacks its data object, with no retry.
     */
    HTTP_BODY_PARA_NOT_EXIST(-101, "the http body or its parameter does not exist"),
    HTTP_BODY_READ_ERROR(-102, "read the http body failed");

    private final int code;
    private final String message;

    ServerExceptionType(int code, String message) {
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
