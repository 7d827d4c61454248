package com.cybedex.net.nuance;

import com.cybedex.model.RecordInfo;
import com.cybedex.net.TranscriptionServiceListener;

/**
 * Sends a record's audio to the Nuance-style speech recognizer. Issue 6 fills it in.
 */
public class TranscriptionNuanceService {

    /**
     * Cancels the recognition in flight; this shell never has one.
     */
    public void cancel() {
    }

    public void sendAudio(int languageId, RecordInfo recordInfo, TranscriptionServiceListener listener) {
        throw new UnsupportedOperationException("issue 6");
    }
}
