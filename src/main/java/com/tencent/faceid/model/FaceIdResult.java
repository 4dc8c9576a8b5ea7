/*
 * Base of every result type, holding the outer code and message. ResponseParser is bounded by this
 * type, and each subclass adds its own data fields.
 */
package com.tencent.faceid.model;

/**
 * 所有结果的基类, 保存服务器返回的外层code和message
 */
public class FaceIdResult {

    private final int code;
    private final String message;

    public FaceIdResult(int code, String message) {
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
