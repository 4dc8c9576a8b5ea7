/*
 * Result of a photo-to-ID comparison: a float similarity, such as 87.5 in the tests, and a session
 * id, alongside the outer code and message.
 */
package com.tencent.faceid.model;

/**
 * 图片身份证对比结果
 */
public class ImageIdCardCompareResult extends FaceIdResult {

    private final float similarity;
    private final String sessionId;

    public ImageIdCardCompareResult(float similarity, String sessionId, int code, String message) {
        super(code, message);
        this.similarity = similarity;
        this.sessionId = sessionId;
    }

    public float getSimilarity() {
        return similarity;
    }

    public String getSessionId() {
        return sessionId;
    }
}
