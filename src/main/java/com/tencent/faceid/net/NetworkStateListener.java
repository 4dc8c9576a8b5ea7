package com.tencent.faceid.net;

import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.model.FaceIdResult;

/**
 * 网络任务执行状态回调接口
 */
public interface NetworkStateListener<T extends FaceIdResult> {
    /**
     * 开始发送回调
     * @param requestMessage 发送的实体
     */
    void onSend(RequestMessage requestMessage);

    /**
     * 接收到响应回调
     * @param requestMessage 发送的实体
     * @param result 返回的实体
     */
    void onResponse(RequestMessage requestMessage, T result);

    /**
     * 任务重试回调
     * @param requestMessage 发送的实体
     * @param retryTimes 重试的次数
     */
    void onRetry(RequestMessage requestMessage, int retryTimes);

    /**
     * 任务失败回调
     * @param requestMessage 发送的实体
     * @param code http代码
     * @param message http消息
     */
    void onHttpFail(RequestMessage requestMessage, int code, String message);

    /**
     * 任务失败回调
     * @param requestMessage 发送的实体
     * @param e 异常详情
     */
    void onFail(RequestMessage requestMessage, ServerException e);

    /**
     * 任务取消回调
     * @param requestMessage 发送的实体
     * @param success 任务是否取消成功
     */
    void onCancel(RequestMessage requestMessage, boolean success);
}
