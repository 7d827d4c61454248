/*
 * Persists app settings and session state as key/value pairs in the default SharedPreferences of
 * the Context passed to init. Every public static accessor goes through the one LocalStorage
 * instance, whose private typed save/get helpers fetch the preferences again on each call, so init
 * has to run before any accessor is used. Scalars are stored directly under the string keys
 * declared at the top. Account and StripeSource are stored as Gson JSON strings, and an AuthTicket
 * is split across five keys. Each reader passes a fallback value that is returned when its key was
 * never written or has been removed.
 */
package com.cybedex.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.cybedex.model.AuthTicket;
import com.cybedex.processor.ActionService;
import com.cybedex.service.LocationService;
import com.cybedex.storage.model.Account;
import com.cybedex.storage.model.StripeSource;

import java.util.Date;

/**
 * Static facade over one private instance. Each key has to be read with the same type it was
 * written with, because SharedPreferences throws ClassCastException when, for example, an int
 * value is read with getLong.
 */
public class LocalStorage {

    /**
     * Renaming any of these key strings leaves values already written under the old name
     * unreadable on devices that have them.
     */
    private static final String USER_EMAIL                                = "user_email";
    private static final String RECORD_LAST_UPDATE_TIME                   = "record_last_update_time";
    private static final String LAST_SENT_MAX_LOCATION_TIME               = "last_sent_max_location_time";
    private static final String MCC                                       = "mcc";
    private static final String MNC                                       = "mnc";
    private static final String ANDROID_ID                                = "android_id";
    private static final String GUID                                      = "guid";
    private static final String CONNECTION_TYPE                           = "connection_type";
    private static final String DEV_MODE                                  = "dev_mode";
    private static final String BATTERY_LEVEL                             = "battery_level";
    private static final String DONE_PICK_DEVICE                          = "done_pick_device";
    private static final String TIME_OFFSET                               = "time_offset";
    private static final String ACTIVE_LANGUAGE_ID                        = "language_id";
    /**
     * The five AUTH_TICKET keys are written and removed together, only by setAuthTicket.
     */
    private static final String AUTH_TICKET_ID                            = "auth_ticket_id";
    private static final String AUTH_TICKET_APP                           = "auth_ticket_app";
    private static final String AUTH_TICKET_EXP                           = "auth_ticket_exp";
    private static final String AUTH_TICKET_KEY                           = "auth_ticket_key";
    private static final String AUTH_TICKET_ALGORITHM                     = "auth_ticket_algorithm";
    private static final String DONE_PICK_SUBSCRIPTION_PLAN               = "done_pick_subscription_plan";
    private static final String ACCOUNT                                   = "account";
    private static final String SHOW_SPLASH_SCREEN                        = "show_splash_screen";
    private static final String ERROR_UNAUTHORIZED_USER                   = "error_unauthorized_user";
    private static final String NUMBER_SECRET_TAPS                        = "number_secret_taps";
    private static final String SECRET_FEATURES                           = "secret_features";
    private static final String LOCATION_SERVICE_MODE                     = "location_service_mode";
    private static final String FOLLOW_LOCATION_CHANGES                   = "follow_location_changes";
    private static final String REACHED_TRANSACTIONS_LIMIT                = "reached_transactions_limit";
    private static final String DEFAULT_SOURCE                            = "default_source";
    private static final String NEW_STRIPE_SOURCE_ID                      = "new_stripe_source_id";
    private static final String BUILD_VERSION                             = "build_version";
    private static final String ACTION_PROCESSOR_NO_INTERNET_RETRY_COUNT  = "action_processor_no_internet_retry_count";

    //region Notifications
    private static final String NOTIFICATION_BATTERY_LEVEL                = "notification_battery_level";
    private static final String NOTIFICATION_UNRECOGNIZED_RECORD          = "notification_unrecognized_record";
    private static final String NOTIFICATION_UNASSOCIATED_RECORD          = "notification_unassociated_record";
    private static final String NOTIFICATION_MYLET_STATUS                 = "notification_mylet_status";
    //endregion

    private static Context context;
    /**
     * Created eagerly and returned by getPreferencies. It holds no data of its own; all values
     * live in the preferences file.
     */
    private static LocalStorage localStorage = new LocalStorage();

    /**
     * Must be called before any other method, because getPrefs reads this static context on every
     * access. The reference stays in the static field until init is called again.
     */
    public static void init(Context pContext) {
        context = pContext;
    }

    public static LocalStorage getPreferencies() {
        return localStorage;
    }

    public static void saveUserEmail(String email) {
        getPreferencies().save(USER_EMAIL, email);
    }

    public static String getUserEmail() {
        return getPreferencies().getString(USER_EMAIL, "");
    }

    public static void saveRecordLastUpdateTime(long lastUpdateTime) {
        getPreferencies().save(RECORD_LAST_UPDATE_TIME, lastUpdateTime);
    }

    public static long getRecordLastUpdateTime() {
        // With nothing stored this reads new Date(0).getTime(), which is 0 milliseconds since the
        // epoch.
        return getPreferencies().getLong(RECORD_LAST_UPDATE_TIME, new Date(0).getTime());
    }

    public static void saveLastSentMaxLocationTime(long lastSentMaxLocationTime) {
        getPreferencies().save(LAST_SENT_MAX_LOCATION_TIME, lastSentMaxLocationTime);
    }

    public static long getLastSentMaxLocationTime() {
        return getPreferencies().getLong(LAST_SENT_MAX_LOCATION_TIME, new Date(0).getTime());
    }

    public static void saveMCC(String string) {
        getPreferencies().save(MCC, string);
    }

    public static String getMCC() {
        return getPreferencies().getString(MCC, "");
    }

    public static void saveMNC(String string) {
        getPreferencies().save(MNC, string);
    }

    public static String getAndroidId() {
        return getPreferencies().getString(ANDROID_ID, "");
    }

    public static void saveAndroidId(String string) {
        getPreferencies().save(ANDROID_ID, string);
    }

    public static String getGuid() {
        return getPreferencies().getString(GUID, "");
    }

    public static void saveActiveLanguageId(int lang) {
        getPreferencies().save(ACTIVE_LANGUAGE_ID, lang);
    }

    public static int getActiveLanguageId() {
        // Reads 3 until a language id has been saved.
        return getPreferencies().getInt(ACTIVE_LANGUAGE_ID, 3);
    }

    public static void saveGuid(String guid) {
        getPreferencies().save(GUID, guid);
    }

    public static String getMNC() {
        return getPreferencies().getString(MNC, "");
    }

    public static void saveConnectionType(String string) {
        getPreferencies().save(CONNECTION_TYPE, string);
    }

    public static String getConnectionType() {
        return getPreferencies().getString(CONNECTION_TYPE, "");
    }

    public static void setDevMode(boolean devMode) {
        getPreferencies().save(DEV_MODE, devMode);
    }

    public static boolean isDevMode() {
        return getPreferencies().getBoolean(DEV_MODE, false);
    }

    public static void saveBatteryLevel(int batteryLevel) {
        getPreferencies().save(BATTERY_LEVEL, batteryLevel);
    }

    public static int getBatteryLevel() {
        // Reads 100 until a battery level has been saved.
        return getPreferencies().getInt(BATTERY_LEVEL, 100);
    }

    public static boolean isDonePickDevice() {
        return getPreferencies().getBoolean(DONE_PICK_DEVICE, false);
    }

    public static boolean setDonePickDevice(boolean flag) {
        // Returns the commit result: true when the value reached persistent storage, false when
        // the write failed.
        return getPreferencies().save(DONE_PICK_DEVICE, flag);
    }

    public static boolean isDonePickSubscriptionPlan() {
        return getPreferencies().getBoolean(DONE_PICK_SUBSCRIPTION_PLAN, false);
    }

    public static boolean setDonePickSubscriptionPlan(boolean flag) {
        return getPreferencies().save(DONE_PICK_SUBSCRIPTION_PLAN, flag);
    }

    public static boolean showSplashScreen() {
        // Defaults to true, so the splash screen counts as enabled until it is explicitly turned
        // off.
        return getPreferencies().getBoolean(SHOW_SPLASH_SCREEN, true);
    }

    public static boolean setShowSplashScreen(boolean flag) {
        return getPreferencies().save(SHOW_SPLASH_SCREEN, flag);
    }

    /**
     * The five ticket fields change together in a single editor. apply writes asynchronously and
     * returns nothing, unlike the commit used by the private save helpers.
     */
    public static void setAuthTicket(AuthTicket authTicket) {
        if (authTicket != null) {
            getPreferencies().getPrefs().edit()
                    .putString(AUTH_TICKET_ID, authTicket.getId())
                    .putString(AUTH_TICKET_APP, authTicket.getApp())
                    .putLong(AUTH_TICKET_EXP, authTicket.getExp())
                    .putString(AUTH_TICKET_KEY, authTicket.getKey())
                    .putString(AUTH_TICKET_ALGORITHM, authTicket.getAlgorithm()).apply();
        } else {
            // A null ticket removes every ticket key. After that, getAuthTicket yields an object
            // with null strings and an exp of 0.
            getPreferencies().getPrefs().edit().remove(AUTH_TICKET_ID)
                    .remove(AUTH_TICKET_APP).remove(AUTH_TICKET_EXP)
                    .remove(AUTH_TICKET_KEY).remove(AUTH_TICKET_ALGORITHM).apply();
        }
    }

    /**
     * Always builds and returns a new AuthTicket, never null. Each field falls back to null, or to
     * 0 for exp, when its key is missing, so callers have to inspect the fields rather than the
     * object.
     */
    public static AuthTicket getAuthTicket() {
        AuthTicket authTicket = new AuthTicket();
        authTicket.setId(getPreferencies().getPrefs().getString(AUTH_TICKET_ID, null));
        authTicket.setApp(getPreferencies().getPrefs().getString(AUTH_TICKET_APP, null));
        authTicket.setExp(getPreferencies().getPrefs().getLong(AUTH_TICKET_EXP, 0));
        authTicket.setKey(getPreferencies().getPrefs().getString(AUTH_TICKET_KEY, null));
        authTicket.setAlgorithm(getPreferencies().getPrefs().getString(AUTH_TICKET_ALGORITHM, null));
        return authTicket;
    }

    public static void setAccount(Account account) {
        // Serialised to JSON with Gson because SharedPreferences can hold only primitives, strings
        // and string sets.
        String jAccount = new Gson().toJson(account, Account.class);
        getPreferencies().save(ACCOUNT, jAccount);
    }

    public static Account getAccount() {
        String jAccount = getPreferencies().getString(ACCOUNT, null);
        // When no account string is stored, an empty Account is returned instead of null.
        return (jAccount != null) ? new Gson().fromJson(jAccount, Account.class) : new Account();
    }

    public static void saveTimeOffset(long timeOffset) {
        getPreferencies().save(TIME_OFFSET, timeOffset);
    }

    public static long getTimeOffset() {
        // Reads 0 until an offset has been saved.
        return getPreferencies().getLong(TIME_OFFSET, 0);
    }

    public static void setErrorUnauthorizedUser(String error) {
        // Written with apply, not commit, so no success flag is available. Putting a null string
        // removes the key in SharedPreferences.
        getPreferencies().getPrefs().edit()
                .putString(ERROR_UNAUTHORIZED_USER, error).apply();
    }

    public  static String getErrorUnauthorizedUser() {
        // Returns null when no error has been recorded.
        return getPreferencies().getPrefs().getString(ERROR_UNAUTHORIZED_USER, null);
    }

    public static void resetNumberSecretTaps() {
        getPreferencies().save(NUMBER_SECRET_TAPS, 0);
    }

    public static void incrementNumberSecretTaps() {
        // The counter saturates at 7. With 6 stored, a call saves 7; with 7 stored, later calls
        // leave it untouched.
        int secretTaps = getPreferencies().getInt(NUMBER_SECRET_TAPS, 0);
        if (secretTaps < 7) {
            getPreferencies().save(NUMBER_SECRET_TAPS, ++secretTaps);
        }
    }

    public static boolean hasSecretFeatures() {
        // True only when the counter equals exactly 7. resetNumberSecretTaps sets it back to 0,
        // which turns this off again.
        return getPreferencies().getInt(NUMBER_SECRET_TAPS, 0) == 7;
    }

    public static void setLocationServiceMode(int locationMode) {
        getPreferencies().save(LOCATION_SERVICE_MODE, locationMode);
    }

    public static int getLocationServiceMode() {
        // Falls back to LocationService.ACCURACY_LOW when no mode has been saved.
        return getPreferencies().getInt(LOCATION_SERVICE_MODE, LocationService.ACCURACY_LOW);
    }

    public static void setReachedTransactionsLimit(boolean isTransactionsLimit) {
        getPreferencies().save(REACHED_TRANSACTIONS_LIMIT, isTransactionsLimit);
    }

    public static boolean isReachedTransactionsLimit() {
        return getPreferencies().getBoolean(REACHED_TRANSACTIONS_LIMIT, false);
    }

    public static void setBuildVersion(int buildVersion) {
        getPreferencies().save(BUILD_VERSION, buildVersion);
    }

    public static int getBuildVersion() {
        // Reads 0 until a build version has been saved.
        return getPreferencies().getInt(BUILD_VERSION, 0);
    }

    public static void saveDefaultSource(StripeSource stripeSource) {
        // Stored as a Gson JSON string, like Account.
        String jStripeSource = new Gson().toJson(stripeSource, StripeSource.class);
        getPreferencies().save(DEFAULT_SOURCE, jStripeSource);
    }

    public static StripeSource getDefaultSource() {
        String jStripeSource = getPreferencies().getString(DEFAULT_SOURCE, null);
        // A stored string that Gson parses to null is treated the same as a missing one.
        StripeSource stripeSource = (jStripeSource != null) ? new Gson().fromJson(jStripeSource, StripeSource.class) : null;
        // As a result, this method never returns null: both a missing value and a null parse yield
        // a new StripeSource.
        return (stripeSource != null) ? stripeSource : new StripeSource();
    }

    public static String getNewStripeSourceId() {
        // Returns null while no id has been saved.
        return getPreferencies().getString(NEW_STRIPE_SOURCE_ID, null);
    }

    public static void saveNewStripeSourceId(String string) {
        getPreferencies().save(NEW_STRIPE_SOURCE_ID, string);
    }

    //region Notifications
    public static boolean isNotificationBatteryLevel() {
        // Battery-level, unrecognized-record and status notifications default to on.
        // Unassociated-record notifications default to off until a value is saved.
        return getPreferencies().getBoolean(NOTIFICATION_BATTERY_LEVEL, true);
    }

    public static void saveNotificationBatteryLevel(boolean value) {
        getPreferencies().save(NOTIFICATION_BATTERY_LEVEL, value);
    }

    public static boolean isNotificationUnrecognizedRecord() {
        return getPreferencies().getBoolean(NOTIFICATION_UNRECOGNIZED_RECORD, true);
    }

    public static void saveNotificationUnrecognizedRecord(boolean value) {
        getPreferencies().save(NOTIFICATION_UNRECOGNIZED_RECORD, value);
    }

    public static boolean isNotificationUnassociatedRecord() {
        return getPreferencies().getBoolean(NOTIFICATION_UNASSOCIATED_RECORD, false);
    }

    public static void saveNotificationUnassociatedRecord(boolean value) {
        getPreferencies().save(NOTIFICATION_UNASSOCIATED_RECORD, value);
    }

    public static boolean isNotificationMyletStatus() {
        return getPreferencies().getBoolean(NOTIFICATION_MYLET_STATUS, true);
    }

    public static void saveNotificationMyletStatus(boolean value) {
        getPreferencies().save(NOTIFICATION_MYLET_STATUS, value);
    }
    //endregion

    public static void setActionProcessorNoInternetCurrentRetryCount(int retryCount) {
        // Stored with the int overload, which matches the getInt read below.
        getPreferencies().save(ACTION_PROCESSOR_NO_INTERNET_RETRY_COUNT, retryCount);
    }

    public static int getActionProcessorNoInternetCurrentRetryCount() {
        // With no saved value, the count equals the size of
        // ActionService.InternetAvailabilityRetryIntervals, which is one past that list's last
        // index.
        return getPreferencies().getInt(ACTION_PROCESSOR_NO_INTERNET_RETRY_COUNT,
                ActionService.InternetAvailabilityRetryIntervals.size());
    }

    private SharedPreferences getPrefs() {
        // Fetched on every call rather than cached, and it relies on the static context having
        // been set by init.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean save(String key, boolean value) {
        // Each typed save commits synchronously on the calling thread and returns whether the
        // write reached storage. The overload is chosen by the argument's static type, so the
        // literal 0 in resetNumberSecretTaps goes to the int overload and matches getInt.
        return getPrefs().edit().putBoolean(key, value).commit();
    }

    private boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    private boolean save(String key, long value) {
        // Long values such as the update times and the time offset go through here and have to be
        // read back with getLong.
        return getPrefs().edit().putLong(key, value).commit();
    }

    private long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    private boolean save(String key, float value) {
        // The value is stored as a float and has to be read back with getFloat under the same key.
        return getPrefs().edit().putFloat(key, value).commit();
    }

    private float getFloat(String key, float defValue) {
        return getPrefs().getFloat(key, defValue);
    }

    private boolean save(String key, int value) {
        return getPrefs().edit().putInt(key, value).commit();
    }

    private int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    private boolean save(String key, String value) {
        return getPrefs().edit().putString(key, value).commit();
    }

    private String getString(String key, String defValue) {
        // Returns defValue, which callers may pass as null, when the key is absent.
        return getPrefs().getString(key, defValue);
    }

}
