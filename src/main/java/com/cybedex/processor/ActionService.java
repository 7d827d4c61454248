/*
 * Drains a database-backed queue of pending actions on a background thread and carries out each
 * one against the cloud or a transcription service. Each start command posts one message to the
 * handler. The handler fetches one action at a time and dispatches it by its action string. It
 * stops when the queue is empty, the service is interrupted or there is no internet, and then arms
 * a timer for delayed actions. Requests are asynchronous: a completion deletes the action and a
 * failure spends one retry or deletes it, and either path restarts the service through
 * createRequest. The static isInterrupted flag, shared by every instance, gates both starting and
 * processing.
 */
package com.cybedex.processor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.welreza.mylesdk.TapManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.UI.MyletsActivity;
import com.cybedex.UI.RecordDetailsActivity;
import com.cybedex.model.Association;
import com.cybedex.model.AuthTicket;
import com.cybedex.model.KeyPhrase;
import com.cybedex.model.PendingAction;
import com.cybedex.model.PendingTranscript;
import com.cybedex.model.Record;
import com.cybedex.model.RecordInfo;
import com.cybedex.net.CallsManager;
import com.cybedex.net.MyleRestAdapter;
import com.cybedex.net.TranscriptionServiceListener;
import com.cybedex.net.exception.RecognitionException;
import com.cybedex.net.ibm.TranscriptionIBMService;
import com.cybedex.net.model.response.Account;
import com.cybedex.net.model.response.Status;
import com.cybedex.net.nuance.TranscriptionNuanceService;
import com.cybedex.net.response.AccountResponse;
import com.cybedex.net.response.AssociationResponse;
import com.cybedex.net.response.AuthTicketResponse;
import com.cybedex.net.response.ErrorResponse;
import com.cybedex.net.response.KeyPhrasesResponse;
import com.cybedex.net.response.RecordsResponse;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.storage.model.Subscription;
import com.cybedex.utils.AudioUtils;
import com.cybedex.utils.LogUtils;
import com.cybedex.utils.NetUtils;
import com.cybedex.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Started, never bound, service. The static methods let any caller start, stop or reset it without
 * holding an instance. Instance state (looper, handler, database, timer) lives only as long as one
 * created service.
 */
public class ActionService extends Service {
    public static final String TAG = ActionService.class.getSimpleName();

    /**
     * Channel ID for the foreground notification that startForeground needs on Android O and
     * later.
     */
    private static final String CHANNEL_ID = "actions_service";

    /**
     * Static, so interruptService and reset can cancel in-flight requests without an instance.
     * Every REST call in this service is queued through this manager.
     */
    private static CallsManager sCallsManager = new CallsManager();
    /**
     * Transcription client used when a record's provider ID is 1. It is static for the same reason
     * as the calls manager.
     */
    private static TranscriptionNuanceService sNuanceService = new TranscriptionNuanceService();
    /**
     * Transcription client used for every provider ID other than 0 and 1.
     */
    private static TranscriptionIBMService sIBMService = new TranscriptionIBMService();
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private DBManager mDB;
    private MyleRestAdapter mMyleRestAdapter;
    /**
     * While true, createRequest starts nothing and processActions ends each pass at once. Only
     * interruptService sets it and only reset clears it.
     */
    private static boolean isInterrupted = false;
    /**
     * Offline retry delays in seconds, indexed by attempt number. The list size (5) is also the
     * value the offline retry counter is reset to whenever internet is available.
     */
    public static final List<Integer> InternetAvailabilityRetryIntervals = Arrays.asList(5, 10, 30, 90, 300);

    @Override
    public void onCreate() {
        // The channel and notification are built on every creation so that startForeground runs
        // soon after startForegroundService, as Android O and later require.
        super.onCreate();
        LogUtils.logD(TAG, "onCreate()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
            Intent notificationIntent = new Intent(this, MyletsActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_IMMUTABLE is required for pending intents on recent Android versions;
            // FLAG_UPDATE_CURRENT refreshes extras of an existing matching intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon_notif_myle_logo)
                    .setContentTitle(channelName)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();
            // Uses notification ID 1; the tap opens the mylets screen in a fresh task.
            startForeground(1, notification);
        }

        mDB = DBManager.get();
        mMyleRestAdapter = MyleRestAdapter.INSTANCE;
        // All queue processing runs on this single looper, so handleMessage passes never overlap,
        // whatever number of starts arrive.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the thread once queued messages are handled. Cancelling the
        // timer stops a pending delayed restart.
        super.onDestroy();
        LogUtils.logD(TAG, "onDestroy()");
        // Each onCreate starts its own thread and timer, so these end with the service.
        mServiceLooper.quitSafely();
        if (mTimer != null) mTimer.cancel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The message carries no data: each start only requests one drain pass. Several starts
        // queue several passes, run one after another.
        if (intent != null) {
            Message msg = mServiceHandler.obtainMessage();
            mServiceHandler.sendMessage(msg);
        }

        // START_NOT_STICKY: if the process is killed, the service is not recreated on its own.
        // Work resumes on the next createRequest.
        return START_NOT_STICKY;
    }

    /**
     * Common entry point used by completions, failures and the delay timer to request another
     * pass. It does nothing while interrupted. On O and later it must use startForegroundService,
     * which onCreate answers with startForeground.
     */
    public static void createRequest(Context context) {
        if (!isInterrupted) {
            Intent intent = new Intent(context, ActionService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * The flag is set before cancelling, so a callback that completes or fails during cancellation
     * cannot restart the service through createRequest. The callback runs synchronously on the
     * caller's thread after the stop request.
     */
    public static void interruptService(final Runnable callback) {
        isInterrupted = true;
        sCallsManager.cancel();
        sNuanceService.cancel();
        sIBMService.cancel();
        Application app = MyleApplication.instance;
        app.stopService(new Intent(app, ActionService.class));
        if(callback != null) callback.run();
    }

    /**
     * Clears the interruption and cancels any leftover requests but starts nothing. The caller
     * must call createRequest to resume processing.
     */
    public static void reset() {
        isInterrupted = false;
        sCallsManager.cancel();
        sNuanceService.cancel();
        sIBMService.cancel();
    }

    /**
     * Non-null while a delayed restart is scheduled, so at most one timer exists. The timer task
     * sets it back to null on the Timer's own thread, and onDestroy cancels it.
     */
    private Timer mTimer;

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * One pass: handle actions until processActions reports none are left, then schedule a
         * wake-up for actions that were delayed.
         */
        @Override
        public void handleMessage(Message msg) {
            // All work happens in the loop condition; the body is empty on purpose.
            while (processActions()) {
            }
            handleDelayedPendingActions();
        }

        /**
         * Processes a single pending action each time
         *
         * @return <code>true</code> there is more action to handle
         * <code>false</code> there is no more action to handle
         */
        private boolean processActions() {
            // Checked before each action, so an interruption stops the pass between actions.
            if (isInterrupted) return false;
            // When offline, handleInternetAvailability has already scheduled a retry alarm, or
            // given up, so the pass just ends.
            if (!handleInternetAvailability()) return false;

            // Get a new action/item to process
            final PendingAction nextPendingAction = mDB.getNextPendingActionToProcess();

            // No action to hand out ends the pass.
            if (nextPendingAction == null) return false;

            long actionId = nextPendingAction.getActionId();
            String action = nextPendingAction.getAction();

            // Each handler only starts asynchronous work. Its outcome is applied later through
            // completeAction or handleActionFailure, both of which request a new pass.
            try {
                if (action.equals("send-for-recognition")) {
                    handleSendForRecognition(actionId);
                } else if (action.equals("send-to-cloud")) {
                    handleSendToMyleCloud(actionId);
                } else if (action.equals("delete-to-cloud")) {
                    handleDeleteFromMyleCloud(actionId);
                } else if (action.equals("update-to-cloud")) {
                    handleUpdateToMyleCloud(actionId);
                } else if (action.equals("add-association-mylet-record")) {
                    handleAddAssociation(actionId);
                } else if (action.equals("remove-association-mylet-record")) {
                    handleRemoveAssociation(actionId);
                } else if (action.equals("add-key-phrase-record")) {
                    handleAddKeyPhrase(actionId);
                } else if (action.equals("remove-key_phrase-record")) {
                    handleRemoveKeyPhrase(actionId);
                }
            } catch (Exception ex) {
                LogUtils.mLogE(TAG, "Exception during handling action", ex);
                handleActionFailure(actionId);
            }
            // True even though the action's request may still be running, so the loop goes on to
            // fetch the next action right away.
            return true;
        }

        /**
         * The <b>send-for-recognition</b> action involves the following:<br><br>
         * <p>
         * 1) Syncing account data and retrieving the transcript from the recognition service<br>
         * 2) Post the action <b>send-to-cloud</b> to the action queue again with retrieved transcript
         *
         * @param actionId ID of the processing action
         */
        private void handleSendForRecognition(final long actionId) throws Exception {
            // The account sync is best effort: recognition starts after the response whether or
            // not it succeeded. When a body arrives, the quota stored by parseAccountData is the
            // one sendForRecognition checks next.
            checkUserTicket(actionId, new ActionServiceCallback() {
                @Override
                void done(final AuthTicket result) {
                    sCallsManager.enqueue(new CallsManager.Callback<AccountResponse>() {
                        @Override
                        public Call<AccountResponse> onCreateCall() {
                            return mMyleRestAdapter.syncAccount(result);
                        }

                        @Override
                        public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {
                            if (response.body() != null) {
                                parseAccountData(response.body().getAccount());
                            }
                            sendForRecognition(actionId);
                        }

                        @Override
                        public void onFailure(Call<AccountResponse> call, Throwable t) {
                            sendForRecognition(actionId);
                        }
                    });
                }
            });
        }

        /**
         * The <b>send-to-cloud</b> action involves the following:<br><br>
         * <p>
         * 1) Get latest app ticket. If required, download a new one <br>
         * 2) Sending new record request to the cloud<br>
         * 3) Generating an <b>event_records-list-updated</b> event to notify the subscribers for up-to-date records<br>
         * <font color="red">4) if step #2 failed, we should update the retry count. if retry count is zero, we should discard this action</font><br>
         *
         * @param actionId ID of the processing action
         */
        private void handleSendToMyleCloud(final long actionId) {
            // The action is re-read by ID. Null means it was deleted since it was fetched, and
            // then nothing is sent.
            final PendingAction pendingAction = getActionToHandle(actionId);

            if (pendingAction != null) {

                // Get the record that will be sent
                final Record record = mDB.getRecordById(pendingAction.getRecordId());

                // The record is read before the ticket check, so log lines in the callbacks refer
                // to it even if the ticket has to be renewed first.
                checkUserTicket(actionId, new ActionServiceCallback() {
                    @Override
                    void done(final AuthTicket result) {
                        sCallsManager.enqueue(new CallsManager.Callback<RecordsResponse>() {
                            @Override
                            public Call<RecordsResponse> onCreateCall() {
                                // The whole pending action is passed, including the pending
                                // transcripts attached by uploadTranscriptsForPendingAction.
                                return mMyleRestAdapter.sendRecord(result, pendingAction);
                            }

                            @Override
                            public void onResponse(Call<RecordsResponse> call, Response<RecordsResponse> response) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: succesfully uploaded record %d (%s)",
                                        pendingAction.getActionId(), record.getRecordId(), record.getFilename()));
                                // A non-success HTTP response fails the action, using up a retry;
                                // the error body is also checked for authorization.
                                if (response.isSuccessful()) {
                                    handleRecordsResponse(response.body(), pendingAction);
                                } else {
                                    try {
                                        parseError(response.errorBody().string());
                                    } catch (IOException e) {
                                        LogUtils.mLogE(TAG, e.getMessage(), e);
                                    }
                                    handleActionFailure(pendingAction.getActionId());
                                }
                            }

                            @Override
                            public void onFailure(Call<RecordsResponse> call, Throwable t) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: cloud failed with %s",
                                        pendingAction.getActionId(), t.getMessage()));
                                LogUtils.mLogE(TAG, t.getMessage(), t);
                                handleActionFailure(pendingAction.getActionId());
                            }
                        });
                    }
                });
            }
        }

        /**
         * The <b>delete-to-cloud</b> action involves the following:<br><br>
         * <p>
         * 1) Get latest app ticket. If required, download a new one <br>
         * 2) Deleting record to the cloud<br>
         * 3) Generating an <b>event_records-list-updated</b> event to notify the subscribers for up-to-date records<br>
         * <font color="red">4) if step #2 failed, we should update the retry count. if retry count is zero, we should discard this action</font><br>
         *
         * @param actionId ID of the processing action
         */
        private void handleDeleteFromMyleCloud(final long actionId) {
            // Same flow as the upload: re-read the action, read the record for logging, ensure a
            // ticket, then call the cloud.
            final PendingAction pendingAction = getActionToHandle(actionId);

            if (pendingAction != null) {

                // Get the record that will be deleted
                final Record record = mDB.getRecordById(pendingAction.getRecordId());

                checkUserTicket(actionId, new ActionServiceCallback() {
                    @Override
                    void done(final AuthTicket result) {
                        sCallsManager.enqueue(new CallsManager.Callback<RecordsResponse>() {
                            @Override
                            public Call<RecordsResponse> onCreateCall() {
                                // The server-side record ID is looked up when the call is created,
                                // not when the action is queued.
                                return mMyleRestAdapter.deleteRecord(result, mDB.welreZaRecordIdByRecordId(pendingAction.getRecordId()));
                            }

                            @Override
                            public void onResponse(Call<RecordsResponse> call, Response<RecordsResponse> response) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: succesfully deleted record %d (%d)",
                                        pendingAction.getActionId(), record.getRecordId(), record.welreZaRecordId()));
                                // Success stores the returned records and completes the action. An
                                // error body is passed to parseError for the authorization check,
                                // and the action then spends a retry.
                                if (response.isSuccessful()) {
                                    handleRecordsResponse(response.body(), pendingAction);
                                } else {
                                    try {
                                        parseError(response.errorBody().string());
                                    } catch (IOException e) {
                                        LogUtils.mLogE(TAG, e.getMessage(), e);
                                    }
                                    handleActionFailure(pendingAction.getActionId());
                                }
                            }

                            @Override
                            public void onFailure(Call<RecordsResponse> call, Throwable t) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: cloud failed with %s",
                                        pendingAction.getActionId(), t.getMessage()));
                                LogUtils.mLogE(TAG, t.getMessage(), t);
                                handleActionFailure(pendingAction.getActionId());
                            }
                        });
                    }
                });
            }
        }

        /**
         * The <b>update-to-cloud</b> action involves the following:<br><br>
         * <p>
         * 1) Get latest app ticket. If required, download a new one <br>
         * 2) Updating record to the cloud<br>
         * 3) Generating an <b>event_records-list-updated</b> event to notify the subscribers for up-to-date records<br>
         * <font color="red">4) If updating in cloud is successful, update the local record</font><br>
         * <font color="red">5) if step #2 failed, we should update the retry count. if retry count is zero, we should discard this action</font><br>
         *
         * @param actionId ID of the processing action
         */
        private void handleUpdateToMyleCloud(final long actionId) {
            // Same re-read, ticket and response handling as upload and delete; only the request
            // differs.
            final PendingAction pendingAction = getActionToHandle(actionId);

            if (pendingAction != null) {

                // Get the record that will be updated
                final Record record = mDB.getRecordById(pendingAction.getRecordId());

                checkUserTicket(actionId, new ActionServiceCallback() {
                    @Override
                    void done(final AuthTicket result) {
                        sCallsManager.enqueue(new CallsManager.Callback<RecordsResponse>() {
                            @Override
                            public Call<RecordsResponse> onCreateCall() {
                                // The new record text is the text of the first pending transcript
                                // stored with this action. The record is addressed by its
                                // server-side ID.
                                return mMyleRestAdapter.updateRecord(result, pendingAction.getPendingTranscript().get(0).getText(),
                                        mDB.welreZaRecordIdByRecordId(pendingAction.getRecordId()));
                            }

                            @Override
                            public void onResponse(Call<RecordsResponse> call, Response<RecordsResponse> response) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: succesfully updated record %d (%d)",
                                        pendingAction.getActionId(), record.getRecordId(), record.welreZaRecordId()));
                                if (response.isSuccessful()) {
                                    handleRecordsResponse(response.body(), pendingAction);
                                } else {
                                    try {
                                        parseError(response.errorBody().string());
                                    } catch (IOException e) {
                                        LogUtils.mLogE(TAG, e.getMessage(), e);
                                    }
                                    handleActionFailure(pendingAction.getActionId());
                                }
                            }

                            @Override
                            public void onFailure(Call<RecordsResponse> call, Throwable t) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: cloud failed with %s",
                                        pendingAction.getActionId(), t.getMessage()));
                                LogUtils.mLogE(TAG, t.getMessage(), t);
                                handleActionFailure(pendingAction.getActionId());
                            }
                        });
                    }
                });
            }
        }

        /**
         * Sends one stored association (record plus mylet) to the cloud. The server's reply
         * replaces the local association data.
         */
        private void handleAddAssociation(final long actionId) {
            final PendingAction pendingAction = getActionToHandle(actionId);

            if (pendingAction != null) {

                // The association's record supplies the server-side record ID the request needs.
                final Association association = mDB.getAssociation(pendingAction.getAssociationId());

                final Record record = mDB.getRecordById(association.getRecordId());

                checkUserTicket(actionId, new ActionServiceCallback() {
                    @Override
                    void done(final AuthTicket result) {
                        sCallsManager.enqueue(new CallsManager.Callback<AssociationResponse>() {
                            @Override
                            public Call<AssociationResponse> onCreateCall() {
                                return mMyleRestAdapter.addAssociation(result, record.welreZaRecordId(), association.getMyletRdns());
                            }

                            @Override
                            public void onResponse(Call<AssociationResponse> call, Response<AssociationResponse> response) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: succesfully added association for record %d (%d) with mylet %s",
                                        pendingAction.getActionId(), record.getRecordId(), record.welreZaRecordId(), association.getMyletRdns()));
                                if (response.isSuccessful()) {
                                    // Order on success: store the server's association list,
                                    // delete the action (which also requests a new pass),
                                    // broadcast the change, then raise status notifications for
                                    // each returned association.
                                    AssociationResponse associationResponse = response.body();
                                    List<com.cybedex.net.model.response.Association> associations = associationResponse.getRecordMylets();
                                    mDB.saveAssociationsFromNet(associations);
                                    completeAction(pendingAction);
                                    notifyAssociationsChange();
                                    showNotification(associations, null);
                                } else {
                                    try {
                                        parseError(response.errorBody().string());
                                    } catch (IOException e) {
                                        LogUtils.mLogE(TAG, e.getMessage(), e);
                                    }
                                    handleActionFailure(pendingAction.getActionId());
                                }
                            }

                            @Override
                            public void onFailure(Call<AssociationResponse> call, Throwable t) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: cloud failed with %s",
                                        pendingAction.getActionId(), t.getMessage()));
                                LogUtils.mLogE(TAG, t.getMessage(), t);
                                handleActionFailure(pendingAction.getActionId());
                            }
                        });
                    }
                });
            }
        }

        /**
         * Mirror of handleAddAssociation that asks the server to drop the association. The reply
         * is handled the same way.
         */
        private void handleRemoveAssociation(final long actionId) {
            final PendingAction pendingAction = getActionToHandle(actionId);

            if (pendingAction != null) {

                final Association association = mDB.getAssociation(pendingAction.getAssociationId());

                final Record record = mDB.getRecordById(association.getRecordId());

                checkUserTicket(actionId, new ActionServiceCallback() {
                    @Override
                    void done(final AuthTicket result) {
                        sCallsManager.enqueue(new CallsManager.Callback<AssociationResponse>() {
                            @Override
                            public Call<AssociationResponse> onCreateCall() {
                                return mMyleRestAdapter.removeAssociation(result, record.welreZaRecordId(), association.getMyletRdns());
                            }

                            @Override
                            public void onResponse(Call<AssociationResponse> call, Response<AssociationResponse> response) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: succesfully removed association with record %d (%d) and mylet %s",
                                        pendingAction.getActionId(), record.getRecordId(), record.welreZaRecordId(), association.getMyletRdns()));
                                if (response.isSuccessful()) {
                                    AssociationResponse associationResponse = response.body();
                                    List<com.cybedex.net.model.response.Association> associations = associationResponse.getRecordMylets();
                                    mDB.saveAssociationsFromNet(associations);
                                    completeAction(pendingAction);
                                    notifyAssociationsChange();
                                    showNotification(associations, null);
                                } else {
                                    try {
                                        parseError(response.errorBody().string());
                                    } catch (IOException e) {
                                        LogUtils.mLogE(TAG, e.getMessage(), e);
                                    }
                                    handleActionFailure(pendingAction.getActionId());
                                }
                            }

                            @Override
                            public void onFailure(Call<AssociationResponse> call, Throwable t) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: cloud failed with %s",
                                        pendingAction.getActionId(), t.getMessage()));
                                LogUtils.mLogE(TAG, t.getMessage(), t);
                                handleActionFailure(pendingAction.getActionId());
                            }
                        });
                    }
                });
            }
        }

        /**
         * Sends one stored key phrase with its mylet and language to the cloud. On success, the
         * server's key phrase list is saved locally.
         */
        private void handleAddKeyPhrase(final long actionId) {
            final PendingAction pendingAction = getActionToHandle(actionId);

            if (pendingAction != null) {

                final KeyPhrase keyPhrase = mDB.getKeyPhrase(pendingAction.getKeyphraseId());

                checkUserTicket(actionId, new ActionServiceCallback() {
                    @Override
                    void done(final AuthTicket result) {
                        sCallsManager.enqueue(new CallsManager.Callback<KeyPhrasesResponse>() {
                            @Override
                            public Call<KeyPhrasesResponse> onCreateCall() {
                                return mMyleRestAdapter.addKeyPhrase(result, keyPhrase.getKeyPhrase(), keyPhrase.getMyletRdns(), keyPhrase.getLanguageId());
                            }

                            @Override
                            public void onResponse(Call<KeyPhrasesResponse> call, Response<KeyPhrasesResponse> response) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: succesfully added key phrase %s for mylet %s",
                                        pendingAction.getActionId(), keyPhrase.getKeyPhrase(), keyPhrase.getMyletRdns()));
                                // On success the saved key phrases come from the server response,
                                // not from the local entry. Unlike associations, no status
                                // notification is raised.
                                if (response.isSuccessful()) {
                                    KeyPhrasesResponse keyPhrasesResponse = response.body();
                                    mDB.saveKeyPhrasesFromNet(keyPhrasesResponse.getMyletKeyphrases());
                                    completeAction(pendingAction);
                                    notifyKeyPhrasesChange();
                                } else {
                                    try {
                                        parseError(response.errorBody().string());
                                    } catch (IOException e) {
                                        LogUtils.mLogE(TAG, e.getMessage(), e);
                                    }
                                    handleActionFailure(pendingAction.getActionId());
                                }
                            }

                            @Override
                            public void onFailure(Call<KeyPhrasesResponse> call, Throwable t) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: cloud failed with %s",
                                        pendingAction.getActionId(), t.getMessage()));
                                LogUtils.mLogE(TAG, t.getMessage(), t);
                                handleActionFailure(pendingAction.getActionId());
                            }
                        });
                    }
                });
            }
        }

        /**
         * Mirror of handleAddKeyPhrase using the remove endpoint, with the same success and
         * failure handling.
         */
        private void handleRemoveKeyPhrase(final long actionId) {
            final PendingAction pendingAction = getActionToHandle(actionId);

            if (pendingAction != null) {

                final KeyPhrase keyPhrase = mDB.getKeyPhrase(pendingAction.getKeyphraseId());

                checkUserTicket(actionId, new ActionServiceCallback() {
                    @Override
                    void done(final AuthTicket result) {
                        sCallsManager.enqueue(new CallsManager.Callback<KeyPhrasesResponse>() {
                            @Override
                            public Call<KeyPhrasesResponse> onCreateCall() {
                                return mMyleRestAdapter.removeKeyPhrase(result, keyPhrase.getKeyPhrase(), keyPhrase.getMyletRdns(), keyPhrase.getLanguageId());
                            }

                            @Override
                            public void onResponse(Call<KeyPhrasesResponse> call, Response<KeyPhrasesResponse> response) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: succesfully removed key phrase %s for mylet %s and language %d",
                                        pendingAction.getActionId(), keyPhrase.getKeyPhrase(), keyPhrase.getMyletRdns(), keyPhrase.getLanguageId()));
                                if (response.isSuccessful()) {
                                    KeyPhrasesResponse keyPhrasesResponse = response.body();
                                    mDB.saveKeyPhrasesFromNet(keyPhrasesResponse.getMyletKeyphrases());
                                    completeAction(pendingAction);
                                    notifyKeyPhrasesChange();
                                } else {
                                    try {
                                        parseError(response.errorBody().string());
                                    } catch (IOException e) {
                                        LogUtils.mLogE(TAG, e.getMessage(), e);
                                    }
                                    handleActionFailure(pendingAction.getActionId());
                                }
                            }

                            @Override
                            public void onFailure(Call<KeyPhrasesResponse> call, Throwable t) {
                                LogUtils.mLogD(TAG, String.format("Handling action %d: cloud failed with %s",
                                        pendingAction.getActionId(), t.getMessage()));
                                LogUtils.mLogE(TAG, t.getMessage(), t);
                                handleActionFailure(pendingAction.getActionId());
                            }
                        });
                    }
                });
            }
        }

        /**
         * Deleting the action and then calling createRequest guarantees another pass. This matters
         * because the current pass may already have ended while this response was still in flight.
         */
        private void completeAction(final PendingAction action) {
            mDB.deleteAction(action);
            LogUtils.mLogD(TAG, String.format("Completed action %d (%s)", action.getActionId(), action.getAction()));
            createRequest(MyleApplication.instance);
        }

        /**
         * The action is re-read by ID. If it has already been deleted (completed, discarded or
         * removed elsewhere), a failure changes nothing and requests no new pass.
         */
        private void handleActionFailure(long actionId) {
            // Re-read the action; it may no longer exist
            final PendingAction pendingAction = mDB.getActionById(actionId);
            if (pendingAction != null) {
                handleRetryCount(pendingAction);
                notifyBroadCastReceivers();
                createRequest(MyleApplication.instance);
            }
        }

        /**
         * Handles retry count.
         * Discards the pending action once its retry count has reached zero,
         * otherwise decrements the retry count and releases the action.
         *
         * @param pendingAction the action that failed
         */
        private void handleRetryCount(PendingAction pendingAction) {
            // Example: an action stored with retry count 2 fails and becomes 1, fails again and
            // becomes 0, and is deleted on its third failure. A count of N therefore allows N+1
            // attempts.
            long actionId = pendingAction.getActionId();
            int retryCount = pendingAction.getRetryCount();
            if (retryCount == 0) {
                mDB.deleteAction(pendingAction);
                LogUtils.mLogD(TAG, String.format("Deleted pending action %d (%s) due to a failure", actionId, pendingAction.getAction()));
            } else {
                // Clearing the busy mark and saving the decremented count together lets a later
                // pass pick the action again.
                pendingAction.setBusy(0);
                pendingAction.setRetryCount(retryCount - 1);
                mDB.updateAction(pendingAction);
                LogUtils.mLogD(TAG, String.format("Failed handing pending action %d (%s), will retry next time...", actionId, pendingAction.getAction()));
            }
        }

        /**
         * Callback required b/c if we have to request a new ticket, getting the new ticket is an
         * asynchronous action, so we need to let the caller know when it's ready.
         */
        private void checkUserTicket(final long actionId, final ActionServiceCallback callback) {
            // The ticket is renewed when it expires within five minutes (300000 ms), including
            // when it has already expired and the difference is negative. Example: exp minus now
            // equals 200000 ms, so a new ticket is requested. The new ticket is stored before the
            // callback runs, so later actions reuse it.
            AuthTicket userAuthTicket = LocalStorage.getAuthTicket();
            if ((userAuthTicket.getExp() - System.currentTimeMillis()) < (5 * 60 * 1000)) {
                sCallsManager.enqueue(new CallsManager.Callback<AuthTicketResponse>() {
                    @Override
                    public Call<AuthTicketResponse> onCreateCall() {
                        return MyleRestAdapter.INSTANCE.getUserTicket();
                    }

                    @Override
                    public void onResponse(Call<AuthTicketResponse> call, Response<AuthTicketResponse> response) {
                        if (response.isSuccessful()) {
                            AuthTicketResponse appTicketResponse = response.body();
                            AuthTicket authTicket = new AuthTicket(appTicketResponse.getId(), appTicketResponse.getApp(), appTicketResponse.getExp(), appTicketResponse.getKey(), appTicketResponse.getAlgorithm());
                            LocalStorage.setAuthTicket(authTicket);
                            callback.done(authTicket);
                        } else {
                            try {
                                parseError(response.errorBody().string());
                            } catch (IOException e) {
                                LogUtils.mLogE(TAG, e.getMessage(), e);
                            }
                            handleActionFailure(actionId);
                        }
                    }

                    // A failed ticket request never calls the callback; the action fails as a
                    // failed request of its own would.
                    @Override
                    public void onFailure(Call<AuthTicketResponse> call, Throwable t) {
                        handleActionFailure(actionId);
                    }
                });
            } else {
                callback.done(userAuthTicket);
            }
        }

        /**
         * Copies the server account into the stored account model. This stored account is what
         * sendForRecognition reads for its quota check.
         */
        private void parseAccountData(Account account) {
            if (account != null) {
                com.cybedex.storage.model.Account _account = new com.cybedex.storage.model.Account();
                _account.setUsedTrxCount(account.getUsedTrxCount());
                _account.setAllowedTrxCount(account.getAllowedTrxCount());

                Subscription _subscription = new Subscription();
                _subscription.setId(account.getSubscriptionId());
                _subscription.setPlanId(account.getPlanId());
                _subscription.setPlanName(account.getPlanName());
                _subscription.setStatus(account.getSubscriptionStatus());
                _account.setSubscription(_subscription);

                LocalStorage.setAccount(_account);

                int allowedTrxCount = _account.getAllowedTrxCount();
                // The usage notification is skipped when the allowance is zero or less. Example:
                // 45 used of 60 allowed gives 45 / 60.0 * 100 = 75.0 percent.
                if (allowedTrxCount > 0) {
                    double percentageTransactions = _account.getUsedTrxCount() / (double) allowedTrxCount * 100d;
                    MyleApplication.showNotification(percentageTransactions);
                }
            }
        }

        /**
         * Turns recognition results into a send-to-cloud action for the same record, one pending
         * transcript per sentence. Every caller passes at least one sentence, which the uses of
         * transcripts.get(0) below depend on.
         */
        private void uploadTranscriptsForPendingAction(ArrayList<String> transcripts, PendingAction recognitionAction) {
            final PendingAction sendToCloud = new PendingAction();
            sendToCloud.setAction("send-to-cloud");
            sendToCloud.setRecordId(recognitionAction.getRecordId());
            sendToCloud.setAddedTime(System.currentTimeMillis());

            // The transcripts are tagged with the recognition action's ID, not the ID of the new
            // action, which is only known after the insert.
            for (String sentence : transcripts) {
                PendingTranscript pendingTranscript = new PendingTranscript();
                pendingTranscript.setActionId(recognitionAction.getActionId());
                pendingTranscript.setText(sentence);
                sendToCloud.getPendingTranscript().add(pendingTranscript);
            }

            // Insert new action into queue
            long sendToCloudActionId = mDB.insertAction(sendToCloud);

            // Save record's transcript to database
            mDB.updateRecordWithText(recognitionAction.getRecordId(), transcripts.get(0));

            LogUtils.mLogD(TAG, String.format("Inserted pending action %d (%s) as result of handling " +
                            "action %d (%s) for record %d with new text %s", sendToCloudActionId, sendToCloud.getAction(),
                    recognitionAction.getActionId(), recognitionAction.getAction(), recognitionAction.getRecordId(), transcripts.get(0)));

            // Completing here deletes the recognition action and requests the pass that will pick
            // up the new upload.
            completeAction(recognitionAction);

            //send broadcast for recognized text
            Intent intent = new Intent("com.cybedex.action.plugin.recognized_text");
            intent.putExtra("recognized_text", transcripts);
            // Only receivers holding this permission get the recognized sentences.
            sendBroadcast(intent, "com.cybedex.permission.plugin");

            notifyBroadCastReceivers();
        }

        /**
         * The error body is parsed only so the application can check the error for an unauthorized
         * user. A parse failure is just logged.
         */
        private void parseError(String error) {
            Gson gson = new Gson();
            try {
                ErrorResponse errorResponse = gson.fromJson(error, ErrorResponse.class);
                MyleApplication.checkAuthorizedUser(errorResponse);
            } catch (JsonSyntaxException e) {
                // A body that is not JSON, e.g. a gateway's page, tells nothing of the user.
                LogUtils.mLogE(TAG, e.getMessage(), e);
            }
        }

        /**
         * Local broadcasts stay inside this process; any screen listing records refreshes on this
         * event.
         */
        private void notifyBroadCastReceivers() {
            Intent intent = new Intent("event_records-list-updated");
            LocalBroadcastManager.getInstance(ActionService.this).sendBroadcast(intent);
        }

        private void notifyAssociationsChange() {
            Intent intent = new Intent("event_association_updated");
            LocalBroadcastManager.getInstance(MyleApplication.instance).sendBroadcast(intent);
        }

        private void notifyKeyPhrasesChange() {
            Intent intent = new Intent("event_key_phrases_updated");
            LocalBroadcastManager.getInstance(MyleApplication.instance).sendBroadcast(intent);
        }

        /**
         * Checks if an action has been canceled before processing
         *
         * @param actionId ID of the action
         * @return <code>null</code> if action is canceled
         * an instance of actions if action is not canceled
         */
        private PendingAction getActionToHandle(long actionId) {

            // Logs only actions that still exist; the caller must treat null as "skip".
            PendingAction action = mDB.getActionById(actionId);

            if (action != null)
                LogUtils.mLogD(TAG, String.format("Handling action %d (%s)...", action.getActionId(), action.getAction()));

            return action;
        }

        /**
         * Chooses how a record gets its text. If the used and allowed transaction counts are
         * equal, the unpaid placeholder is uploaded and no audio is sent. Provider ID 0 uploads
         * the unrecognized placeholder without any network call. Provider 1 goes to the Nuance
         * client and any other ID to the IBM client.
         */
        private void sendForRecognition(final long actionId) {
            final PendingAction pendingAction = getActionToHandle(actionId);
            if (pendingAction != null) {
                final Record record = mDB.getRecordById(pendingAction.getRecordId());
                com.cybedex.storage.model.Account account = LocalStorage.getAccount();
                if (account.getUsedTrxCount() == account.getAllowedTrxCount()) {
                    ArrayList<String> sentences = new ArrayList<>();
                    sentences.add(StringUtils.getString(R.string.unpaid));
                    uploadTranscriptsForPendingAction(sentences, pendingAction);
                } else {
                    RecordInfo recordInfo = AudioUtils.getRecordInfo(record.getFilename());

                    TranscriptionServiceListener transcriptionServiceListener = new TranscriptionServiceListener() {
                        @Override
                        public void onSuccess(ArrayList<String> sentences) {
                            // An empty result still yields one sentence, so the upload path always
                            // has a first transcript.
                            if (sentences.isEmpty()) {
                                sentences.add(StringUtils.getString(R.string.unrecognized));
                            }
                            uploadTranscriptsForPendingAction(sentences, pendingAction);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            LogUtils.mLogE(TAG, t.getMessage(), t);
                            // With retries left, a retryable RecognitionException or any other
                            // error delays the action by 10 s and spends one retry. A
                            // non-retryable RecognitionException, or no retries left, uploads the
                            // unrecognized placeholder instead, so the record still reaches the
                            // cloud.
                            if (pendingAction.getRetryCount() > 0) {
                                if (t instanceof RecognitionException) {
                                    RecognitionException recognitionException = (RecognitionException) t;
                                    if (recognitionException.getCanRetry()) {
                                        delayPendingAction(pendingAction, 10_000L);
                                    } else {
                                        ArrayList<String> sentences = new ArrayList<>();
                                        sentences.add(StringUtils.getString(R.string.unrecognized));
                                        uploadTranscriptsForPendingAction(sentences, pendingAction);
                                    }
                                } else {
                                    delayPendingAction(pendingAction, 10_000L);
                                }
                            } else {
                                ArrayList<String> sentences = new ArrayList<>();
                                sentences.add(StringUtils.getString(R.string.unrecognized));
                                uploadTranscriptsForPendingAction(sentences, pendingAction);
                            }
                        }
                    };

                    if (record.getProviderId() == 0) {
                        ArrayList<String> sentences = new ArrayList<>();
                        sentences.add(StringUtils.getString(R.string.unrecognized));
                        uploadTranscriptsForPendingAction(sentences, pendingAction);
                    } else {
                        try {
                            if (record.getProviderId() == 1) {
                                sNuanceService.sendAudio(record.getLanguage(), recordInfo, transcriptionServiceListener);
                            } else {
                                sIBMService.sendAudio(record.getLanguage(), recordInfo, transcriptionServiceListener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handleActionFailure(actionId);
                        }
                    }
                }
            }
        }

        /**
         * Applies a records reply: it stores records and associations, completes the action,
         * broadcasts the change and raises status notifications.
         */
        private void handleRecordsResponse(RecordsResponse recordsResponse, PendingAction pendingAction) {
            List<com.cybedex.net.model.response.Record> records = recordsResponse.getRecords();
            String action = pendingAction.getAction();

            // save for case if last update time is 0 (e.g. new fresh installation)
            mDB.saveRecordsFromNet(records, LocalStorage.getRecordLastUpdateTime() == 0);
            // The stored last-update time is advanced to the newest record time in the database,
            // so after a first full save it is no longer 0.
            LocalStorage.saveRecordLastUpdateTime(mDB.getMaxLastUpdateRecords());

            List<com.cybedex.net.model.response.Association> associations = recordsResponse.getRecordMylets();
            mDB.saveAssociationsFromNet(associations);
            // Only an upload refreshes the actions the database postponed for this record, and
            // this happens before completing the action and requesting the next pass.
            if (action.equals("send-to-cloud")) {
                mDB.refreshPostponedActionsForRecord(pendingAction.getRecordId());
            }
            completeAction(pendingAction);
            notifyBroadCastReceivers();
            // Association statuses are shown only after an upload; delete and update replies show
            // record statuses only.
            if (action.equals("send-to-cloud")) {
                showNotification(associations, records);
            } else {
                showNotification(null, records);
            }
        }

        /**
         * Association statuses are shown only when mylet status notifications are enabled. Record
         * statuses are shown whenever records are given.
         */
        private void showNotification(List<com.cybedex.net.model.response.Association> associations, List<com.cybedex.net.model.response.Record> records) {
            if (associations != null && LocalStorage.isNotificationMyletStatus()) {
                for (com.cybedex.net.model.response.Association association : associations) {
                    handleStatus(association.getStatus(), association.welreZaRecordId());
                }
            }

            if (records != null) {
                for (com.cybedex.net.model.response.Record record : records) {
                    handleStatus(record.status, record.id);
                }
            }
        }

        /**
         * Example: called at time T with 10000 ms, the action is stored with delay T+10000.
         * handleRetryCount then saves it again with one retry fewer and the busy mark cleared. The
         * timer is armed (or left as is) to restart the service when the delay passes.
         */
        private void delayPendingAction(PendingAction pendingAction, long delay) {
            LogUtils.logD(TAG, String.format("Delay pending action %s (%d) for %d ms", pendingAction.getAction(), pendingAction.getActionId(), delay));
            pendingAction.setDelay(System.currentTimeMillis() + delay);
            mDB.updateAction(pendingAction);
            handleRetryCount(pendingAction);
            handleDelayedPendingActions();
        }
    }

    /**
     * Codes 1001 and 1002 are dropped entirely, with no tune and no notification, when their
     * matching setting is off.
     */
    private void handleStatus(Status status, long itemId) {
        if (status != null) {
            if (status.getCode() == 1001 && !LocalStorage.isNotificationUnrecognizedRecord())
                return;

            if (status.getCode() == 1002 && !LocalStorage.isNotificationUnassociatedRecord())
                return;

            TapManager tm = TapManager.getInstance();
            // A tune plays only when the tap service is available and a tap is connected: tune 0
            // for code 0, tune -128 for any other code.
            if (tm.isServiceAvailable() && tm.getConnectedTap() != null) {
                if (status.getCode() == 0) {
                    tm.playTune((byte) 0);
                } else {
                    tm.playTune((byte) -128);
                }
            }
            // A notification is shown only for a non-empty message. It opens the record details
            // with the item ID, and the same ID, truncated to int, is passed as the notification
            // ID.
            if (!TextUtils.isEmpty(status.getMessage())) {
                Intent resultIntent = new Intent(this, RecordDetailsActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.putExtra("myle_record_id", itemId);
                MyleApplication.showNotification(status.getMessage(), resultIntent, (int) itemId);
            }
        }
    }

    /**
     * Continuation that checkUserTicket calls with a usable ticket, either right away or after a
     * renewal succeeds.
     */
    private abstract class ActionServiceCallback {
        abstract void done(AuthTicket result);
    }

    /**
     * Keeps at most one timer. While one is pending, later requests are ignored even if their
     * delay is earlier.
     */
    private void handleDelayedPendingActions() {
        if (mTimer != null) {
            LogUtils.logD(TAG, "Handle delayed action: skipping due to existing timer");
        } else {
            final long lastActionDelay = mDB.getLatestDelayedPendingAction();
            // A value of 0 from the database means no delayed action, so no timer is created.
            if (lastActionDelay != 0) {
                // A delay time already in the past fires at once instead of failing with a
                // negative delay.
                long delayDiff = Math.max(0, lastActionDelay - System.currentTimeMillis());
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        LogUtils.logD(TAG, "Handle delayed action: timer completed");
                        // The field is cleared before requesting the pass, so the pass can arm a
                        // new timer if more delayed actions remain.
                        mTimer = null;
                        createRequest(MyleApplication.instance);
                    }
                }, delayDiff);
                LogUtils.logD(TAG, String.format("Handle delayed action: created a timer for %d ms", delayDiff));
            }
        }
    }

    /**
     * Returns whether actions may be processed now. Online resets the offline counter to 5.
     * Offline spends one step of the counter and schedules an alarm broadcast. Example: counter 5
     * gives attempt 0 and 5 s, counter 4 gives 10 s, and counter 1 gives attempt 4 and 300 s. At
     * counter 0 no alarm is set until internet is seen again. The counter is kept in LocalStorage,
     * so it survives service restarts.
     */
    private boolean handleInternetAvailability() {
        if(NetUtils.isInternetAvailable()) {
            LocalStorage.setActionProcessorNoInternetCurrentRetryCount(InternetAvailabilityRetryIntervals.size());
        } else {
            int retryCount = LocalStorage.getActionProcessorNoInternetCurrentRetryCount();
            if(retryCount > 0) {
                LocalStorage.setActionProcessorNoInternetCurrentRetryCount(retryCount - 1);

                AlarmManager alarmManager = (AlarmManager) MyleApplication.instance.getSystemService(ALARM_SERVICE);
                Intent intent = new Intent("com.cybedex.action.alarm_notification");
                // Addressed to this app, so the manifest's receiver gets it from Android O on too.
                intent.setPackage(MyleApplication.instance.getPackageName());
                // Same action, package and request code each time, so a new alarm replaces one
                // still pending rather than adding another.
                PendingIntent pIntent = PendingIntent.getBroadcast(MyleApplication.instance, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                int attempt = InternetAvailabilityRetryIntervals.size() - retryCount;
                int delaySeconds = InternetAvailabilityRetryIntervals.get(attempt);
                // The alarm uses elapsed realtime and a wakeup type, so it fires even while the
                // device sleeps. The largest delay, 300 s, is 300000 ms and fits easily in an int.
                long delay = SystemClock.elapsedRealtime() + ((delaySeconds) * 1000);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delay, pIntent);
                LogUtils.mLogD(TAG, String.format("Action processor is scheduled to be run in %d seconds (%d attempt of %d) due to unavailable internet",
                        delaySeconds, attempt + 1, InternetAvailabilityRetryIntervals.size()));
            } else {
                LogUtils.mLogD(TAG, String.format("Action processor reached max number of attempts (%d) to retry due to unavailable internet",
                        InternetAvailabilityRetryIntervals.size()));
            }
            return false;
        }
        return true;
    }
}
