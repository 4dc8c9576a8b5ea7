/*
 * Checked exception for server-side failures. Its code is either a ServerExceptionType value or,
 * through the two-argument constructor, an HTTP status such as 503.
 */
package com.tencent.faceid.exception;

/**
 * 服务端异常: 无法连接、http错误或响应无法解析
 */
public class ServerException extends Exception {

    private final int code;

    public ServerException(ServerExceptionType type) {
        this(type.getCode(), type.getMessage());
    }

    /**
     * @param code http代码
     * @param message http消息
     */
    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
