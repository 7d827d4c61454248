package com.cybedex;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.cybedex.UI.AccountActivity;
import com.cybedex.audio.AudioPlayer;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.net.response.ErrorResponse;
import com.cybedex.processor.ActionProcessor;
import com.cybedex.service.LocationService;
import com.cybedex.service.LoggerService;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.AudioUtils;
import com.cybedex.utils.LogUtils;
import com.cybedex.utils.VolleyWrapper;
import com.cybedex.utils.WorkerScheduleUtils;
import com.welreza.mylesdk.MyleBleService;
import com.welreza.mylesdk.TapManager;

import java.util.Date;
import java.util.Locale;

/**
 * The application: sets up everything that needs a context, shows the app's notifications and
 * handles an unauthorized user and logging out.
 */
public class MyleApplication extends Application implements Configuration.Provider {
    private static final String TAG = MyleApplication.class.getSimpleName();

    private static final String CHANNEL_ID = "notifications";

    /**
     * Record notifications use the record id, so the transactions notice takes an id no record has.
     */
    private static final int TRANSACTIONS_NOTIFICATION_ID = -1;

    public static MyleApplication instance;

    /**
     * Writes the tap service's trace lines into the app's log, where the trace log screen shows them.
     */
    public static final MyleBleService.TraceListener TraceListener = new MyleBleService.TraceListener() {
        @Override
        public void onTrace(String tag, String text) {
            LogUtils.mLogD(tag, text);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because the static helpers below use this instance as their
        // context.
        instance = this;

        LocalStorage.init(this);
        DBManager.init(this);
        LocationService.init(this);
        APIServiceHelper.INSTANCE.init(this);
        LoggerService.init(this);
        // The tap SDK has its own LoggerService with the same simple name, so it is named in full;
        // both are set up here.
        com.welreza.mylesdk.log.LoggerService.init(this);
        TapManager.init(this);
        VolleyWrapper.init(this);
        AudioPlayer.init(this);
        // There is no manifest merging, so WorkManager's own initializer is not declared; it is
        // initialised here from getWorkManagerConfiguration.
        WorkManager.getInstance(this);

        // Notification channels exist only from API 26. Before that, the channel id given to
        // NotificationCompat is ignored. Creating a channel that already exists changes nothing,
        // so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Stores an unauthorized-user error for BaseActivity to show and tells the screen in front.
     * A stale timestamp is not stored: CallsManager corrects the time offset and retries it.
     */
    public static void checkAuthorizedUser(ErrorResponse errorResponse) {
        // Only a 401 counts, and a null response is ignored.
        if (errorResponse != null && errorResponse.getStatusCode() == 401
                && !"Stale timestamp".equals(errorResponse.getMessage())) {
            LogUtils.mLogD(TAG, "Unauthorized user: " + errorResponse.getMessage());
            LocalStorage.setErrorUnauthorizedUser(errorResponse.getMessage());
            // The action string must match what the receiving screens register for.
            LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent("event-unauthorized_user"));
        }
    }

    /**
     * Tells the user once that all the transactions of the plan are used; the notice comes again
     * after the use has dropped below the limit and reached it again.
     *
     * @param percentageTransactions used transactions as a percentage of the allowed ones
     */
    public static void showNotification(double percentageTransactions) {
        // 120 used out of 120 allowed gives exactly 100 and already counts as reached.
        if (percentageTransactions >= 100d) {
            // The stored flag keeps the notice to one per crossing, across restarts too.
            if (!LocalStorage.isReachedTransactionsLimit()) {
                LocalStorage.setReachedTransactionsLimit(true);
                Intent intent = new Intent(instance, AccountActivity.class);
                // The notice opens the screen from outside any activity, so it needs a new task.
                // CLEAR_TOP brings an open AccountActivity forward instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Math.round returns a long, which %d takes; 100.4 shows as 100.
                showNotification(String.format(Locale.getDefault(),
                        "You have used %d%% of the transactions of your plan.", Math.round(percentageTransactions)),
                        intent, TRANSACTIONS_NOTIFICATION_ID);
            }
        } else if (LocalStorage.isReachedTransactionsLimit()) {
            LocalStorage.setReachedTransactionsLimit(false);
        }
    }

    /**
     * Shows a notification that opens the given intent; a later one with the same id replaces it.
     * Callers leave out the kinds the user has switched off in the notification settings.
     */
    public static void showNotification(String message, Intent intent, int notificationId) {
        // UPDATE_CURRENT puts this intent's extras into a pending intent already held under the
        // same request code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The notification id is also the request code, so each notification keeps its own pending
        // intent instead of sharing the last one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(instance, notificationId, intent, flags);
        Notification notification = new NotificationCompat.Builder(instance, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notif_myle_logo)
                .setContentTitle(instance.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        ((NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }

    /**
     * Stops the background work, then wipes the user's local data and ticket; the callback runs on
     * the main thread once all is done.
     */
    public static void logout(final Runnable callback) {
        LogUtils.mLogD(TAG, "Logging out...");
        LocationService.get().stopLocationUpdates();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WorkerScheduleUtils.cancelBleWorker();
        }
        TapManager tapManager = TapManager.getInstance();
        // Disconnecting needs the bound tap service; without it there is nothing to disconnect.
        if (tapManager.isServiceAvailable()) {
            tapManager.disconnectFromCurrentTap();
        }
        // Requests and then action processors are interrupted before anything is wiped, so none of
        // them writes back into the cleared data or uses the removed ticket.
        APIServiceHelper.INSTANCE.interruptService(new APIServiceHelper.APIServiceHelperListener() {
            @Override
            public void execute() {
                ActionProcessor.interruptActionProcessors(new ActionProcessor.ActionProcessorListener() {
                    @Override
                    public void execute() {
                        DBManager.get().clearDatabase();
                        LocalStorage.setAuthTicket(null);
                        LocalStorage.setDonePickDevice(false);
                        LocalStorage.setDonePickSubscriptionPlan(false);
                        LocalStorage.setDevMode(false);
                        LocalStorage.saveActiveLanguageId(3);
                        // The epoch, 0 ms, the earliest time there is.
                        LocalStorage.saveRecordLastUpdateTime(new Date(0).getTime());
                        LocalStorage.saveDefaultSource(null);
                        AudioUtils.clearAllWavFiles(instance);
                        APIServiceHelper.INSTANCE.reset();
                        ActionProcessor.reset();
                        if (callback != null) {
                            // The interrupt callbacks may not run on the main thread, so the
                            // caller's callback is posted there and may touch views.
                            new Handler(Looper.getMainLooper()).post(callback);
                        }
                    }
                });
            }
        });
    }
}
