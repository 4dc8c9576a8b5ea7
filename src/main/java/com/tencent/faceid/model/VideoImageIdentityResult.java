/*
 * Result of a lip-reading video check: a liveness status and message, a comparison status and
 * message, an integer sim and a photo string, plus the outer code and message. sim is a whole
 * number, such as 42 in the tests, unlike the float similarity of ImageIdCardCompareResult.
 */
package com.tencent.faceid.model;

/**
 * 视频图片认证结果
 */
public class VideoImageIdentityResult extends FaceIdResult {

    private final int liveStatus;
    private final String liveMessage;
    private final int compareStatus;
    private final String compareMessage;
    private final int sim;
    /**
     * Kept as the string the server sent; the tests fill it from photo, or from video_photo for
     * the ID-card variant.
     */
    private final String photo;

    public VideoImageIdentityResult(int liveStatus, String liveMessage,
                                    int compareStatus, String compareMessage,
                                    int sim, String photo,
                                    int code, String message) {
        super(code, message);
        this.liveStatus = liveStatus;
        this.liveMessage = liveMessage;
        this.compareStatus = compareStatus;
        this.compareMessage = compareMessage;
        this.sim = sim;
        this.photo = photo;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getLiveMessage() {
        return liveMessage;
    }

    public int getCompareStatus() {
        return compareStatus;
    }

    public String getCompareMessage() {
        return compareMessage;
    }

    public int getSim() {
        return sim;
    }

    public String getPhoto() {
        return photo;
    }
}
