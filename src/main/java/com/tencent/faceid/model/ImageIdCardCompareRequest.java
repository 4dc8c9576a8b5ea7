/*
 * Immutable request that compares a photo with an ID card's number and name. The photo is given by
 * file path or by URL. In the tests, a URL replaces the file part even when a path is also set,
 * and an empty path with a null URL is refused with REQUEST_PARA_ERROR before anything is sent.
 */
package com.tencent.faceid.model;

/**
 * 图片身份证对比请求
 */
public class ImageIdCardCompareRequest {

    private final String bucket;
    private final String idCardNumber;
    private final String idCardName;
    /**
     * The file's content is uploaded under the image part, not the path string.
     */
    private final String imagePath;
    private final String imageUrl;
    /**
     * The tests see seq sent as the session_id field and echoed back in the result.
     */
    private final String seq;

    /**
     * @param bucket 空间名
     * @param idCardNumber 身份证号
     * @param idCardName 姓名
     * @param imagePath 图片文件路径, 与imageUrl二选一
     * @param imageUrl 图片URL, 存在时忽略imagePath
     * @param seq 序列号, 可为空
     */
    public ImageIdCardCompareRequest(String bucket, String idCardNumber, String idCardName,
                                     String imagePath, String imageUrl, String seq) {
        this.bucket = bucket;
        this.idCardNumber = idCardNumber;
        this.idCardName = idCardName;
        this.imagePath = imagePath;
        this.imageUrl = imageUrl;
        this.seq = seq;
    }

    public String getBucket() {
        return bucket;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public String getIdCardName() {
        return idCardName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSeq() {
        return seq;
    }
}
