/*
 * Immutable request that verifies a lip-reading video against an ID card number and name. The
 * example fills validateData with the digits from the lip-language call, and seq may be null.
 */
package com.tencent.faceid.model;

/**
 * 唇语视频身份证认证请求
 */
public class VideoIdCardIdentityRequest {

    private final String bucket;
    /**
     * The tests see this sent as the validate_data field.
     */
    private final String validateData;
    /**
     * The video's bytes are uploaded under the video part, not the path.
     */
    private final String videoPath;
    private final String idCardNumber;
    private final String idCardName;
    private final String seq;

    /**
     * @param bucket 空间名
     * @param validateData 唇语验证数据
     * @param videoPath 视频文件路径
     * @param idCardNumber 身份证号
     * @param idCardName 姓名
     * @param seq 序列号, 可为空
     */
    public VideoIdCardIdentityRequest(String bucket, String validateData, String videoPath,
                                      String idCardNumber, String idCardName, String seq) {
        this.bucket = bucket;
        this.validateData = validateData;
        this.videoPath = videoPath;
        this.idCardNumber = idCardNumber;
        this.idCardName = idCardName;
        this.seq = seq;
    }

    public String getBucket() {
        return bucket;
    }

    public String getValidateData() {
        return validateData;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public String getIdCardName() {
        return idCardName;
    }

    public String getSeq() {
        return seq;
    }
}
