/*
 * Static front end for logging: logD discards its input, while mLogD and mLogE pass tag, text and
 * an optional throwable to the shared LoggerService, which writes them to a file.
 */
package com.welreza.mylesdk.log;

public class LogUtils {
    private LogUtils() {
        // This is a utility class
    }

    /**
     * No-op.
     *
     * @param tag
     * @param text
     *
     */
    public static void logD(String tag, String text) {
    }

    /**
     * Fetched once when the class is initialized, so every call below goes through the same
     * LoggerService singleton.
     */
    private static LoggerService sLoggerService = LoggerService.get();

    public static void mLogD(String tag, String text) {
        sLoggerService.log(tag, text, null);
    }

    public static void mLogE(String tag, String text) {
        sLoggerService.log(tag, text, null);
    }

    public static void mLogE(String tag, String text, Throwable tr) {
        sLoggerService.log(tag, text, tr);
    }
}
