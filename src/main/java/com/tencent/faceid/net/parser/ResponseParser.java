/*
 * Turns an HTTP response into a typed result, throwing ServerException when the body is missing,
 * unreadable or lacks fields.
 */
package com.tencent.faceid.net.parser;

import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.model.FaceIdResult;

import okhttp3.Response;

/**
 * 将服务器响应解析为结果
 */
public interface ResponseParser<T extends FaceIdResult> {
    T parse(Response response) throws ServerException;
}
