/*
 * Turns a typed request, optional extra parameters and headers into a RequestMessage, throwing
 * ClientException when the request is invalid.
 */
package com.tencent.faceid.net.parser;

import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.net.RequestMessage;

import java.util.Map;

/**
 * 将请求转换为发送的实体
 */
public interface RequestParser<T> {
    RequestMessage parse(T request, Map<String, String> extraPara, Map<String, String> headers) throws ClientException;
}
