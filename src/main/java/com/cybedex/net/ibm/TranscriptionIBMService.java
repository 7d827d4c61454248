package com.cybedex.net.ibm;

import com.cybedex.model.RecordInfo;
import com.cybedex.net.TranscriptionServiceListener;

/**
 * Sends a record's audio to the IBM-style speech recognizer. Issue 6 fills it in.
 */
public class TranscriptionIBMService {

    /**
     * Cancels the recognition in flight; this shell never has one.
     */
    public void cancel() {
    }

    public void sendAudio(int languageId, RecordInfo recordInfo, TranscriptionServiceListener listener) {
        throw new UnsupportedOperationException("issue 6");
    }
}
