/*
 * Runs one HTTP POST built from a RequestMessage on a supplied executor and blocks the caller
 * until it finishes, retrying connection failures and HTTP error codes up to twice. start submits
 * the task and waits on the Future. call builds the OkHttp request, executes it, hands a
 * successful response to the ResponseParser and reports each step to the optional
 * NetworkStateListener. The outcome is shared through fields: result holds the parsed value,
 * serverException holds the failure that start rethrows, and taskState moves from WAITING through
 * SENDING and RETRY to SUCCEED, FAILED or CANCEL. cancel may run from another thread and stops
 * both the OkHttp Call and the Future.
 */
package com.tencent.faceid.net;

import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.exception.ServerExceptionType;
import com.tencent.faceid.log.AAILogger;
import com.tencent.faceid.model.FaceIdResult;
import com.tencent.faceid.net.parser.ResponseParser;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络请求任务
 */
public class NetworkTask<T extends FaceIdResult> implements Callable<T> {
    private final Logger logger = LoggerFactory.getLogger(NetworkTask.class);

    /* okhttp资源 */
    private final OkHttpClient okHttpClient;

    /* 该请求任务由该线程池执行 */
    private final ExecutorService executorService;

    /* 当前任务处理结果, 由异步任务执行 */
    private Future<T> future;
    /**
     * Set only at the end of a call() that reached no early return; start returns it, and
     * handleOnRetry stops retrying once it is non-null.
     */
    private T result;

    /* 请求实体, 由构造函数提供 */
    private final RequestMessage requestMessage;

    /* 响应解析器, 由构造函数提供 */
    private final ResponseParser<T> responseParser;

    /* 任务状态, 初始时是WAITING, 发送时变为SENDING, 重试时变为RETRY, 执行成功变为SUCCEED */
    private NetworkTaskState taskState;

    /* 任务执行状态回调 */
    private NetworkStateListener networkStateListener;

    /* 任务是否取消 */
    private volatile boolean cancelled = false;

    /* 任务重试次数 */
    private int currentRetryTimes = 0;

    /* 任务重试最大次数 */
    private final int maxRetryTimes = 2;

    /* 用于断开连接 */
    private volatile Call call;

    /* 结果异常 */
    private ServerException serverException;

    /**
     * 构造函数传入线程池和请求实体
     * @param executor 处理网络请求线程池
     * @param client http client
     * @param requestMessage 请求实体
     * @param responseParser 服务器响应解析器
     */
    public NetworkTask(ExecutorService executor,
                       OkHttpClient client,
                       RequestMessage requestMessage,
                       ResponseParser<T> responseParser) {
        this.executorService = executor;
        this.okHttpClient = client;
        this.requestMessage = requestMessage;
        this.responseParser = responseParser;

        // 任务默认处于等待状态
        this.taskState = NetworkTaskState.WAITING;
    }


    /**
     * 同步发送消息，并阻塞等待响应
     * @param listener 任务执行状态回调
     * @return 任务结果
     * @throws ServerException 任务失败时抛出
     */
    public T start(NetworkStateListener<T> listener) throws ServerException {
        // A null listener leaves any earlier listener in place; with none set, the handleOn*
        // methods skip their callbacks.
        if(listener != null) {
            this.networkStateListener = listener;
        }

        // 使用提供的异步线程池进行执行
        future = executorService.submit(this);

        // The value returned by get is ignored because call() returns null after a retry or a
        // failure, so the result and serverException fields decide the outcome.
        try {
            // future.get会阻塞调用者线程，但是后台异步线程还在正常处理
            // 结果由成功的那次call()保存在result中, 重试成功时外层call()返回的是null
            future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // 保留调用者线程的中断状态
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // 任务抛出了运行时错误, 交给调用者
            throw new RuntimeException(e.getCause());
        } catch(CancellationException e){
            AAILogger.info(logger, "is task canceled.");
        }

        // handleOnFail stores this after a parse error or after the retries run out; it is thrown
        // here in the caller's thread rather than from the worker.
        if(serverException != null) {
            throw serverException;
        }

        // Null when no attempt parsed a response and no ServerException was recorded, for example
        // after a cancel.
        return result;
    }

    /**
     * 取消此次任务, 如果任务正在执行, 则会中断
     */
    public boolean cancel() {
        // Only the first cancel reaches the call, the Future and the listener; later calls return
        // false at once.
        if(cancelled) {
            AAILogger.warn(logger, "the network task has been cancelled before..");
            return false;
        }

        // 设置取消状态
        cancelled = true;

        // 取消http执行
        if(call != null) {
            // A cancelled Call makes a blocking execute throw IOException, and call() then sees
            // cancelled set and does not retry.
            call.cancel();
        }

        // 取消异步任务，如果发现任务阻塞，则停止任务
        boolean success = false;
        if(future != null) {
            // Passing true interrupts the worker if it is running; success is false if the task
            // already finished or start was never called, leaving future null.
            success = future.cancel(true);
        }

        // onCancel receives the Future's answer even when it is false, and taskState becomes
        // CANCEL either way.
        handleOnCancel(success);

        if(future != null && future.isCancelled()) {
            // 任务取消成功
            AAILogger.info(logger, "the network cancelled success..");
        } else {
            // 任务取消失败
            AAILogger.info(logger, "the network cancelled failed..");
        }
        return success;
    }

    /**
     * Runs on the first attempt only; nested retries enter call() in RETRY state and do not send
     * onSend again.
     */
    private void handleOnSend() {
        this.taskState = NetworkTaskState.SENDING;
        if(networkStateListener != null) {
            networkStateListener.onSend(requestMessage);
        }
    }

    private void handleOnResponse(T result) {
        AAILogger.info(logger, "handle on response in network task.");

        AAILogger.info(logger, "response is {}", result.toString());
        this.taskState = NetworkTaskState.SUCCEED;

        if(networkStateListener != null) {
            networkStateListener.onResponse(requestMessage, result);
        }
    }

    /**
     * Retries by calling call() again on the same worker thread, so each retry nests one frame
     * deeper and the outer call() returns null afterwards. Example: the first failure finds count
     * 0 < 2, sets it to 1 and calls again; a second failure sets it to 2 and calls again; a third
     * failure finds 2 < 2 false and goes to handleOnFail.
     */
    private void handleOnRetry(ServerException e) {
        AAILogger.debug(logger, "handle on retry. times = " + currentRetryTimes);

        // 对请求进行重试
        if(this.taskState != NetworkTaskState.RETRY) {
            // call() accepts a second run only in WAITING or RETRY, so this state must be set
            // before the nested call below.
            this.taskState = NetworkTaskState.RETRY;
        }

        // 重试次数不足以及没有收到响应
        if (currentRetryTimes < maxRetryTimes && result == null) {
            currentRetryTimes += 1;
            if (networkStateListener != null) {
                networkStateListener.onRetry(requestMessage, currentRetryTimes);
            }
            call();
        } else {
            // Out of retries, or a result already exists: the last error is kept for start to
            // throw.
            handleOnFail(e);
        }
    }

    private void handleOnFail(ServerException e) {
        this.taskState = NetworkTaskState.FAILED;

        if(networkStateListener != null) {
            networkStateListener.onFail(requestMessage, e);
        }

        // Stored after the listener runs; start reads it once the Future completes.
        this.serverException = e;
    }

    /**
     * Only reports the HTTP status; call() then decides whether handleOnRetry runs, which can move
     * the state on from FAILED.
     */
    private void handleOnHttpFail(int code, String message) {
        this.taskState = NetworkTaskState.FAILED;

        if(networkStateListener != null) {
            networkStateListener.onHttpFail(requestMessage, code, message);
        }
    }

    private void handleOnCancel(boolean success) {
        this.taskState = NetworkTaskState.CANCEL;

        if(networkStateListener != null) {
            networkStateListener.onCancel(requestMessage, success);
        }
    }

    public NetworkTaskState getTaskState() {
        return taskState;
    }

    /**
     * 获取请求的请求实体，用于重新构造请求实体，设置参数
     * @return 请求实体
     */
    public RequestMessage getRequestMessage() {
        return requestMessage;
    }

    @Override
    public T call() {
        // A nested retry arrives in RETRY and the first run arrives in WAITING; SUCCEED, FAILED,
        // SENDING or CANCEL return null without sending.
        if(this.taskState != NetworkTaskState.WAITING &&
                this.taskState != NetworkTaskState.RETRY) {
            // 任务只允许执行一次
            AAILogger.info(logger, "the network task has been executed or is not retrying..");
            return null;
        } else if(this.taskState == NetworkTaskState.WAITING) {
            handleOnSend();
        }

        {
            String url = requestMessage.getUrl();
            Headers headers = Headers.of(requestMessage.getHeaders());
            RequestBody requestBody = requestMessage.getRequestBody();

            // Every request is a POST, and each retry builds a fresh Request from the same
            // RequestMessage.
            Request httpRequest = new Request.Builder().url(url).headers(headers).post(requestBody).build();

            AAILogger.info(logger, "prepare send a http request.");
            AAILogger.debug(logger, headers.toString());
            // 声明变量
            Response response = null;
            T aaiResult = null;
            try {
                // 如果在cancel方法执行前，有任务在call()中创建了okhttp的call，但是在cancel取消后才发送该call，
                // 那么okhttp会执行但无法取消
                call = okHttpClient.newCall(httpRequest);

                // 执行http请求
                response = call.execute();

                if (response == null) {
                    // response == null 说明客户端无法进行http请求, 比如无网络，只进行重试即可
                    // 重试次数用完仍无法连接的话，就返回错误
                    AAILogger.warn(logger, "the server response is null.");

                    // 请求服务器失败, 无法连接到服务器
                    handleOnRetry(new ServerException(ServerExceptionType.SERVER_CONNECT_FAILED));
                    return null;

                } else if (response.isSuccessful()) {
                    // 请求服务器成功
                    AAILogger.info(logger, "http response is success..");
                    // 解析body返回
                    try {
                        // A ServerException from the parser is not retried: the task fails at once
                        // and start rethrows it.
                        aaiResult = responseParser.parse(response);
                    } catch(ServerException e) {
                        AAILogger.warn(logger, "transfer http response to aai result failed..");
                        handleOnFail(e);
                        // The finally block still closes the body before this return takes effect.
                        return null;
                    }

                    // 返回正确的结果,退出重试循环
                    handleOnResponse(aaiResult);

                } else {
                    // 服务器返回http错误
                    AAILogger.error(logger, "HTTP code is error, code=" + response.code() +
                                      ", message=" + response.message());
                    // The listener receives onHttpFail for every HTTP error, including the last
                    // one before retries run out.
                    handleOnHttpFail(response.code(), response.message());
                    // If cancel ran meanwhile, no retry happens and control falls through to store
                    // a null result.
                    if(!cancelled) {
                        // 服务器返回http错误码, 未取消时进行重试
                        handleOnRetry(new ServerException(response.code(), response.message()));
                        return null;
                    }
                }

            } catch (IOException e) {
                // After cancel, this exception is the expected effect of call.cancel(), so it is
                // swallowed and the task ends with a null result.
                if(!cancelled) {
                    e.printStackTrace();
                    // 调用http出现异常, 可能因为网络没连接等错误, 通通进行一次重试
                    AAILogger.warn(logger, "task execute with exception, the network task is retry..");
                    handleOnRetry(new ServerException(ServerExceptionType.SERVER_CONNECT_FAILED));
                    return null;
                }

            } finally {
                // 最后关闭资源
                if (response != null) {
                    // On the retry path this runs only after the nested call() returns, so the
                    // earlier response stays open during the retry.
                    response.body().close();
                }
            }

            // 将aaiResult保存在任务结果中
            result = aaiResult;
            // Reached on success, or after cancel following an HTTP error or IOException, in which
            // case aaiResult is null.
            return aaiResult;
        }
    }


    /**
     * After the constructor sets WAITING, only the handleOn* methods change a task's state.
     */
    enum NetworkTaskState {
        WAITING(0, "waiting"),
        SENDING(1, "sending"),
        SUCCEED(2, "succeed"),
        CANCEL(3, "cancel"),
        RETRY(4, "retry"),
        FAILED(5, "failed");

        private final int code;
        private final String desc;

        NetworkTaskState(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
