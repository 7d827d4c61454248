package com.cybedex.utils;

import com.cybedex.service.LoggerService;

/**
 * The app's side of com.welreza.mylesdk.log.LogUtils: the same calls, written through the app's
 * LoggerService, which the trace log screen listens to.
 */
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
     * Fetched when the class is first used. Every call below writes to this one service.
     */
    private static LoggerService sLoggerService = LoggerService.get();

    /**
     * Unlike logD, this writes the text with no throwable.
     */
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
