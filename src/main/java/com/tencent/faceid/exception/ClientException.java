/*
 * Checked exception for a rejected request, carrying the numeric code and the message of a
 * ClientExceptionType.
 */
package com.tencent.faceid.exception;

/**
 * 客户端异常: 请求参数错误
 */
public class ClientException extends Exception {

    private final int code;

    public ClientException(ClientExceptionType type) {
        super(type.getMessage());
        this.code = type.getCode();
    }

    public int getCode() {
        return code;
    }
}
