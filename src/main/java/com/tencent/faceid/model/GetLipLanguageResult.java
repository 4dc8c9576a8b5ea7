/*
 * Result carrying the lip-reading digits, plus the outer code and message. The example passes the
 * digits as validateData to both video requests.
 */
package com.tencent.faceid.model;

/**
 * 获取唇语验证数据结果
 */
public class GetLipLanguageResult extends FaceIdResult {

    private final String validateData;

    public GetLipLanguageResult(String validateData, int code, String message) {
        super(code, message);
        this.validateData = validateData;
    }

    public String getValidateData() {
        return validateData;
    }
}
