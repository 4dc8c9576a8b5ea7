/*
 * Thin static wrappers that pass a message and its arguments to the caller's slf4j Logger at the
 * matching level. The class holds no logger and no state.
 */
package com.tencent.faceid.log;

import org.slf4j.Logger;

/**
 * 日志工具, 交给调用者提供的slf4j logger输出
 */
public final class AAILogger {

    private AAILogger() {
    }

    /**
     * message uses slf4j {} placeholders, which are filled from args in order.
     */
    public static void debug(Logger logger, String message, Object... args) {
        logger.debug(message, args);
    }

    public static void info(Logger logger, String message, Object... args) {
        logger.info(message, args);
    }

    public static void warn(Logger logger, String message, Object... args) {
        logger.warn(message, args);
    }

    public static void error(Logger logger, String message, Object... args) {
        logger.error(message, args);
    }
}
