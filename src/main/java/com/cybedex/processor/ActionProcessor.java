package com.cybedex.processor;

/**
 * Front of the pending-action queue: puts new actions in and starts or stops ActionService.
 * Issue 6 fills it in.
 */
public class ActionProcessor {

    public static void processPendingActions() {
        throw new UnsupportedOperationException("issue 6");
    }

    /**
     * Lets the queue run again after interruptActionProcessors.
     */
    public static void reset() {
        ActionService.reset();
    }

    public static void interruptActionProcessors(ActionProcessorListener listener) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void processNewRecord(String path, long millis, int languageId, String tapMac, String hwVersion, String fwVersion) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void deleteRecord(long recordId, boolean deleteFile) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void updateRecord(long recordId, String newText) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void addAssociationAction(long recordId, String myletRdns) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void removeAssociationAction(long recordId, String myletRdns) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void addKeyPhrase(String keyPhrase, String myletRdns, int languageId) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void removeKeyPhrase(String keyPhrase, String myletRdns, int languageId) {
        throw new UnsupportedOperationException("issue 6");
    }

    public interface ActionProcessorListener {
        void execute();
    }
}
