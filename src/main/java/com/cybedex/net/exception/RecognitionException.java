package com.cybedex.net.exception;

/**
 * A failure of a speech recognizer that tells whether sending the same audio again may succeed.
 */
public class RecognitionException extends Exception {
    /**
     * False when sending the same audio again would fail the same way, such as when the file can't
     * be read.
     */
    private final boolean mCanRetry;

    public RecognitionException(String message, boolean canRetry) {
        super(message);
        mCanRetry = canRetry;
    }

    public boolean getCanRetry() {
        return mCanRetry;
    }
}
