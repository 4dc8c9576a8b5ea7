/*
 * Reads the server host on every call rather than once, so a faceid.server.host value set at
 * runtime applies to later calls.
 */
package com.tencent.faceid.config;

/**
 * 服务器配置
 */
public final class ServerConstance {

    private ServerConstance() {
    }

    /**
     * 人脸核身服务器的 host[:port], 可由系统属性 faceid.server.host 指定
     */
    public static String getServerHost() {
        return System.getProperty("faceid.server.host", "recognition.image.myqcloud.com");
    }
}
