package com.cybedex.processor;

import com.cybedex.MyleApplication;
import com.cybedex.model.Location;
import com.cybedex.model.Record;
import com.cybedex.model.RecordInfo;
import com.cybedex.storage.DBManager;
import com.cybedex.utils.AudioUtils;
import com.cybedex.utils.LogUtils;

import java.io.File;

/**
 * Front of the pending-action queue: puts new actions in and starts or stops ActionService.
 */
public class ActionProcessor {
    private static final String TAG = ActionProcessor.class.getSimpleName();

    /**
     * Ids of the speech recognizers (sttprovider), in the order they are tried for a new record.
     */
    private static final int[] PROVIDER_IDS = {1, 2};

    /**
     * Retries a failed recognition gets before the record is sent as unrecognized.
     */
    private static final int MAX_RECOGNITION_RETRY_COUNT = 3;

    private DBManager mDB = DBManager.get();

    public static void processPendingActions() {
        ActionService.createRequest(MyleApplication.instance);
    }

    /**
     * Lets the queue run again after interruptActionProcessors. Nothing is processing then, so
     * actions left claimed by an interrupted or killed run are released.
     */
    public static void reset() {
        ActionService.reset();
        DBManager.get().resetBusyActions();
    }

    /**
     * The queue stays stopped until reset is called. The listener runs from the Runnable that
     * ActionService is given.
     */
    public static void interruptActionProcessors(final ActionProcessorListener listener) {
        ActionService.interruptService(new Runnable() {
            @Override
            public void run() {
                listener.execute();
            }
        });
    }

    /**
     * Saves a new record for the WAV file at path and queues its recognition. The record gets the
     * first provider that supports its language and the file's codec (0, never recognized, when
     * none does) and the place logged nearest to its time.
     */
    public void processNewRecord(String path, long millis, int languageId, String tapMac, String hwVersion, String fwVersion) {
        Record record = new Record();
        record.setFilename(path);
        record.setTime(millis);
        record.setLanguage(languageId);
        // Null for an unreadable or non-WAV file. The codec is then never set, and the record
        // keeps Record's default.
        RecordInfo recordInfo = AudioUtils.getRecordInfo(path);
        if (recordInfo != null) {
            // Only bit depth and sample rate select the codec; channels don't count.
            record.setAudioCodecId(mDB.getCodecId(recordInfo.getBitDepth(), recordInfo.getSampleRate()));
        }
        // The order of PROVIDER_IDS decides the provider, and the first match wins.
        for (int providerId : PROVIDER_IDS) {
            if (mDB.doesProviderSupportCodecAndLanguage(providerId, languageId, record.getAudioCodecId())) {
                record.setProviderId(providerId);
                break;
            }
        }
        Location location = mDB.getLocation(millis);
        record.setLatitude(location.getLatitude());
        record.setLongitude(location.getLongitude());
        // Altitude is copied only when one was logged.
        if (location.getAltitude() != null) {
            record.setAltitude(location.getAltitude());
        }
        record.setTapMac(tapMac);
        record.setHwVersion(hwVersion);
        record.setFwVersion(fwVersion);
        mDB.saveRecord(record);
        LogUtils.mLogD(TAG, String.format("New record %d (%s), provider %d, codec %d", record.getRecordId(),
                path, record.getProviderId(), record.getAudioCodecId()));

        // Queued only after saveRecord, because the action refers to the record's id. A failed
        // recognition gets up to 3 retries.
        mDB.savePendingRecognitionAction(record.getRecordId(), MAX_RECOGNITION_RETRY_COUNT);
        processPendingActions();
    }

    /**
     * Marks the record deleted and queues its deletion from the cloud; deleteFile also removes
     * its audio file, which a record recognized again keeps.
     */
    public void deleteRecord(long recordId, boolean deleteFile) {
        Record record = mDB.getRecordById(recordId);
        mDB.savePendingDeleteAction(recordId);
        if (deleteFile && record.getFilename() != null) {
            // A failed file deletion is not reported.
            new File(record.getFilename()).delete();
        }
        processPendingActions();
    }

    /**
     * As with the other actions, the action is stored before the queue is started so that the run
     * finds it.
     */
    public void updateRecord(long recordId, String newText) {
        mDB.savePendingUpdateAction(recordId, newText);
        processPendingActions();
    }

    public void addAssociationAction(long recordId, String myletRdns) {
        mDB.savePendingAddAssociationAction(recordId, myletRdns);
        processPendingActions();
    }

    public void removeAssociationAction(long recordId, String myletRdns) {
        mDB.savePendingRemoveAssociationAction(recordId, myletRdns);
        processPendingActions();
    }

    public void addKeyPhrase(String keyPhrase, String myletRdns, int languageId) {
        mDB.savePendingAddKeyPhraseAction(keyPhrase, myletRdns, languageId);
        processPendingActions();
    }

    public void removeKeyPhrase(String keyPhrase, String myletRdns, int languageId) {
        mDB.savePendingRemoveKeyPhraseAction(keyPhrase, myletRdns, languageId);
        processPendingActions();
    }

    /**
     * Run through the Runnable that interruptActionProcessors hands to ActionService.
     */
    public interface ActionProcessorListener {
        void execute();
    }
}
