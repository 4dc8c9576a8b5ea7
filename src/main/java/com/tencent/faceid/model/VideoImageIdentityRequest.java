/*
 * Immutable request that checks a lip-reading video for liveness and, optionally, compares it with
 * a photo. The tests see validateData sent as validate_data and the video bytes as the video part.
 */
package com.tencent.faceid.model;

/**
 * 视频图片认证请求
 */
public class VideoImageIdentityRequest {

    private final String bucket;
    private final String validateData;
    private final String videoPath;
    /**
     * When true, the tests see compare_flag sent as the text "true" and the image at imagePath
     * uploaded as the card part.
     */
    private final boolean compare;
    /**
     * Only needed when compare is true; it may be null otherwise.
     */
    private final String imagePath;
    private final String seq;

    /**
     * @param bucket 空间名
     * @param validateData 唇语验证数据
     * @param videoPath 视频文件路径
     * @param compare 是否与图片对比
     * @param imagePath 对比的图片文件路径, 可为空
     * @param seq 序列号, 可为空
     */
    public VideoImageIdentityRequest(String bucket, String validateData, String videoPath,
                                     boolean compare, String imagePath, String seq) {
        this.bucket = bucket;
        this.validateData = validateData;
        this.videoPath = videoPath;
        this.compare = compare;
        this.imagePath = imagePath;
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

    public boolean isCompare() {
        return compare;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSeq() {
        return seq;
    }
}
