/*
 * Immutable request for lip-reading digits. seq may be null, as the example passes it; the tests
 * see bucket and seq arrive as form fields.
 */
package com.tencent.faceid.model;

/**
 * 获取唇语验证数据请求
 */
public class GetLipLanguageRequest {

    private final String bucket;
    private final String seq;

    public GetLipLanguageRequest(String bucket, String seq) {
        this.bucket = bucket;
        this.seq = seq;
    }

    public String getBucket() {
        return bucket;
    }

    public String getSeq() {
        return seq;
    }
}
