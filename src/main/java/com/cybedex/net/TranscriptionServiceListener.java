package com.cybedex.net;

import java.util.ArrayList;

/**
 * Receives the outcome of sending a record's audio to a speech recognizer.
 */
public interface TranscriptionServiceListener {

    /**
     * @param sentences the recognized texts, best first; may be empty
     */
    void onSuccess(ArrayList<String> sentences);

    /**
     * TranscriptionIBMService and TranscriptionNuanceService pass a RecognitionException, which
     * tells whether a retry may help.
     */
    void onFailure(Throwable t);
}
