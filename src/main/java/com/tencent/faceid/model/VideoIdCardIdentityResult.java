/*
 * Adds no fields: it carries the same live and compare data as VideoImageIdentityResult, so code
 * written for the parent type, like the example's print, handles both. In the tests its photo
 * comes from a video_photo field.
 */
package com.tencent.faceid.model;

/**
 * 唇语视频身份证认证结果, 字段与视频图片认证结果相同
 */
public class VideoIdCardIdentityResult extends VideoImageIdentityResult {

    public VideoIdCardIdentityResult(int liveStatus, String liveMessage,
                                     int compareStatus, String compareMessage,
                                     int sim, String photo,
                                     int code, String message) {
        super(liveStatus, liveMessage, compareStatus, compareMessage, sim, photo, code, message);
    }
}
