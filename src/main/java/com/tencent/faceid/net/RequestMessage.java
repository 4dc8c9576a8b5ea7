/*
 * Holds one request's URL, form parameters and headers, and builds a multipart/form-data body from
 * them on demand. A parameter whose key is one of the three content keys holds a file path and is
 * uploaded as a file part; every other parameter becomes a text field. The constructor keeps the
 * maps as passed, so later changes to them show in the next body built.
 */
package com.tencent.faceid.net;

import com.tencent.faceid.net.data.HttpParameterKey;

import java.io.File;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 发送的实体: url、请求参数和http头
 */
public class RequestMessage {

    private final String url;
    private final Map<String, String> parameters;
    private final Map<String, String> headers;

    public RequestMessage(String url, Map<String, String> parameters, Map<String, String> headers) {
        this.url = url;
        this.parameters = parameters;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * multipart/form-data 消息体, 图片和视频参数的值是文件路径, 以文件上传
     */
    public RequestBody getRequestBody() {
        // A new body is built on every call from whatever the parameter map holds at that moment.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            String key = parameter.getKey();
            // Only these three keys are uploaded as files; any other key is sent as text, even if
            // its value is a path.
            if (HttpParameterKey.IMAGE_CONTENT.equals(key)
                    || HttpParameterKey.VIDEO_CONTENT.equals(key)
                    || HttpParameterKey.CARD_CONTENT.equals(key)) {
                File file = new File(parameter.getValue());
                // The part's filename is the file's own name, not the full path, and every file
                // goes as application/octet-stream whatever its type.
                builder.addFormDataPart(key, file.getName(), new FileRequestBody(file, "application/octet-stream"));
            } else {
                builder.addFormDataPart(key, parameter.getValue());
            }
        }
        return builder.build();
    }
}
