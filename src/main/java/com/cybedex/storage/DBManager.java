/*
 * Keeps the app's local SQLite data in one shared SQLiteOpenHelper that builds its schema from the
 * bundled create-database.sql script and wipes and rebuilds it on any version change. It offers
 * typed reads and writes for records, mylets, market entries, associations, key phrases,
 * languages, locations, plans and card sources. Server lists are merged in through the
 * save...FromNet methods. Local edits are queued as pending_actions rows that callers claim one at
 * a time through getNextPendingActionToProcess. Multi-step writes run inside executeTransaction
 * with an anonymous Transaction block, and init must run before get.
 */
package com.cybedex.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

import com.cybedex.model.Association;
import com.cybedex.model.Country;
import com.cybedex.model.KeyPhrase;
import com.cybedex.model.Language;
import com.cybedex.model.MarketMylet;
import com.cybedex.model.Mylet;
import com.cybedex.model.PendingAction;
import com.cybedex.model.PendingTranscript;
import com.cybedex.model.StripeSource;
import com.cybedex.model.SubscriptionPlan;
import com.cybedex.net.model.response.Record;
import com.cybedex.utils.DateUtils;
import com.cybedex.utils.LogUtils;
import com.cybedex.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The private constructor makes get() the only way to obtain a helper, so all callers between init
 * calls share one instance and one open database. That sharing is what lets helpers called from
 * inside an executeTransaction block join the outer transaction.
 */
public class DBManager extends SQLiteOpenHelper {
    /**
     * These are the values kept in the active column of sttlanguage: getActiveLanguages filters on
     * LANGUAGE_ACTIVE, and switchLanguageActive writes one of the two.
     */
    public static final int LANGUAGE_ACTIVE = 1;
    public static final int LANGUAGE_NOT_ACTIVE = 0;
    private static final String TAG = DBManager.class.getSimpleName();
    private static final String DATABASE_NAME = "myle.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * every table and rebuilds from the asset script, so every schema bump discards all local
     * data.
     */
    private static final int DATABASE_VERSION = 16;
    /**
     * Thirty days in milliseconds. The 1000L makes the product a long: 1000*60*60*24*30 =
     * 2,592,000,000, which is above Integer.MAX_VALUE (2,147,483,647) and would wrap in int
     * arithmetic. clearOldLocations uses it as the retention window.
     */
    private static final long MONTH = 1000L * 60 * 60 * 24 * 30;
    /**
     * One day in milliseconds, 86,400,000, which still fits in an int; getLocation uses DAY / 1000
     * = 86,400 as its match window.
     */
    private static final long DAY = 1000 * 60 * 60 * 24;
    /**
     * Guards only the lazy creation in get(); init writes instance without taking it.
     */
    private static final Object INIT_LOCK = new Object();
    /**
     * Set by init and read by get, onCreate (to open the asset) and getDatabasePath; it is null
     * until init runs, so calling get() first fails on context.getApplicationContext().
     */
    private static Context context;
    /**
     * volatile so that the unlocked first check in get() sees a fully constructed helper that
     * another thread published.
     */
    private static volatile DBManager instance;

    /**
     * Double-checked locking: the outer check skips the lock once the helper exists, and the inner
     * check stops two threads that both saw null from building two helpers. The application
     * context is passed so the helper does not keep an activity alive.
     */
    public static DBManager get() {
        if (instance == null) {
            synchronized (INIT_LOCK) {
                if (instance == null) {
                    instance = new DBManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before get(). It only stores the context and drops the cached helper, so the
     * next get() builds a new one bound to this context; the previous helper is not closed here.
     */
    public static void init(Context ctx) {
        context = ctx;
        // A new application (each Robolectric test starts one) gets a helper on its own files.
        instance = null;
    }

    /**
     * Only registers the file name and version with no cursor factory; the file is opened, and
     * onCreate or onUpgrade run, lazily on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    private DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs on a new database file. The asset script is split on a semicolon followed by a newline,
     * so each statement must end that way and must not contain that sequence inside itself. Blank
     * pieces, such as the text after the last separator, are skipped. All statements run in one
     * transaction, so an exception in any of them leaves no partial schema behind.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        executeTransaction(database, new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                if (!db.isReadOnly()) {
                    db.execSQL("PRAGMA foreign_keys=ON;");
                }
                String[] queries = StringUtils.readAsset(context, "create-database.sql").split(";\\n");
                for (String query : queries) {
                    if (!TextUtils.isEmpty(query)) {
                        // Each statement is logged before it runs, so the failing one can be found
                        // in the debug log.
                        LogUtils.logD(TAG, query);
                        db.execSQL(query);
                    }
                }

            }
        });
    }

    /**
     * Handles every version change the same way. It resets the stored record update time in
     * LocalStorage to the epoch, drops all known tables and indexes in one transaction, and lets
     * onCreate rebuild them from the asset. No user data survives an upgrade. IF EXISTS lets each
     * drop succeed whatever subset of tables the old version had.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This runs outside and before the drop transaction, so the reset is already saved even if
        // a later DROP throws.
        LocalStorage.saveRecordLastUpdateTime(new Date(0).getTime());
        executeTransaction(db, new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS pending_actions");
                db.execSQL("DROP TABLE IF EXISTS pending_transcripts");
                db.execSQL("DROP TABLE IF EXISTS association");
                db.execSQL("DROP TABLE IF EXISTS mylerecordgroup");
                db.execSQL("DROP TABLE IF EXISTS mylegroup");
                db.execSQL("DROP TABLE IF EXISTS mylerecord");
                db.execSQL("DROP TABLE IF EXISTS key_phrase");
                db.execSQL("DROP TABLE IF EXISTS market_mylet");
                db.execSQL("DROP TABLE IF EXISTS mylet");
                db.execSQL("DROP TABLE IF EXISTS position_log");
                db.execSQL("DROP TABLE IF EXISTS currentsettings");
                db.execSQL("DROP TABLE IF EXISTS sttproviderlanguage");
                db.execSQL("DROP TABLE IF EXISTS sttlanguage");
                db.execSQL("DROP TABLE IF EXISTS sttprovideraudiocodec");
                db.execSQL("DROP TABLE IF EXISTS sttprovider");
                db.execSQL("DROP TABLE IF EXISTS audiocodec");
                db.execSQL("DROP TABLE IF EXISTS category");
                db.execSQL("DROP TABLE IF EXISTS country");
                db.execSQL("DROP TABLE IF EXISTS subscription_plan");
                db.execSQL("DROP TABLE IF EXISTS stripe_sources");
                db.execSQL("DROP INDEX IF EXISTS sttproviderlanguage_x1");
                db.execSQL("DROP INDEX IF EXISTS sttprovideraudiocodec_x1");
                db.execSQL("DROP INDEX IF EXISTS mylegroup_x1");
                db.execSQL("DROP INDEX IF EXISTS mylerecord_x1");
                db.execSQL("DROP INDEX IF EXISTS mylerecordgroup_x1");
                db.execSQL("DROP INDEX IF EXISTS mylerecordgroup_x2");
                db.execSQL("DROP INDEX IF EXISTS association_x1");
                db.execSQL("DROP INDEX IF EXISTS association_x2");
                db.execSQL("DROP INDEX IF EXISTS association_x3");
            }
        });
        // onCreate opens its own transaction after the drop transaction has committed.
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper calls this each time a connection is configured, before onCreate or
     * onUpgrade, so foreign key enforcement covers the writes made through this class.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Empties the user data tables in one transaction and keeps country, sttprovider, the provider
     * link tables, audiocodec and category. Languages are not deleted; their flags are reset so
     * that only sttlanguageid 3 is active. If any statement throws, nothing is cleared.
     */
    public void clearDatabase() {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                db.execSQL("DELETE FROM mylegroup");
                db.execSQL("DELETE FROM mylerecordgroup");
                db.execSQL("DELETE FROM currentsettings");
                db.execSQL("DELETE FROM mylet");
                db.execSQL("DELETE FROM mylerecord");
                db.execSQL("DELETE FROM pending_actions");
                db.execSQL("DELETE FROM pending_transcripts");
                db.execSQL("DELETE FROM position_log");
                // The CASE leaves exactly one active row when id 3 exists; if no row has that id,
                // no language stays active.
                db.execSQL("UPDATE sttlanguage SET active = CASE WHEN sttlanguageid = 3 THEN 1 ELSE 0 END");
                db.execSQL("DELETE FROM association");
                db.execSQL("DELETE FROM key_phrase");
                db.execSQL("DELETE FROM market_mylet");
                db.execSQL("DELETE FROM subscription_plan");
                db.execSQL("DELETE FROM stripe_sources");
            }
        });
    }

    /**
     * Resolves the path of myle.db through the stored context without opening the database, so the
     * file may not exist yet if the helper has never opened it.
     */
    public File getDatabasePath() {
        return context.getDatabasePath(DATABASE_NAME);
    }

    /**
     * Takes the id saved in LocalStorage. getLanguageById returns an empty Language rather than
     * null when no row matches, so this returns that object's name instead of throwing.
     */
    public String getSelectedLangName() {
        int id = LocalStorage.getActiveLanguageId();
        Language language = getLanguageById(id);
        return language.getLanguageName();
    }

    /**
     * Same lookup as getSelectedLangName but for a given id; an unknown id yields the ISO field of
     * an empty Language.
     */
    public String getLangISOByID(int languageId) {
        Language language = getLanguageById(languageId);
        return language.getLanguageIso();
    }

    /**
     * Lists the languages linked to provider id 1 through sttproviderlanguage, sorted by name.
     * DISTINCT collapses a language that appears in several link rows. The provider ids are joined
     * as text straight into the IN list rather than bound, so only numeric ids belong in
     * listProviders; with the single entry the clause reads in (1).
     */
    public List<Language> getLanguages() {
        List<Language> listLanguages = new ArrayList<>();
        List<String> listProviders = new ArrayList<>();
        listProviders.add("1");
        if (!listProviders.isEmpty()) {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT " +
                    "l." + LanguageTable.Columns.ID + ", " +
                    "l." + LanguageTable.Columns.NAME + ", " +
                    "l." + LanguageTable.Columns.ISO + ", " +
                    "l." + LanguageTable.Columns.ACTIVE + " " +
                    "FROM " + LanguageTable.NAME + " AS l " +
                    "INNER JOIN " + ProviderLanguage.NAME + " AS pl " +
                    "ON pl.sttlanguageid = l." + LanguageTable.Columns.ID + " " +
                    "INNER JOIN " + Provider.NAME + " AS p on p." + Provider.Columns.ID + " = pl.sttproviderid " +
                    "WHERE p." + Provider.Columns.ID + " in (" + TextUtils.join(",", listProviders) + ") " +
                    "ORDER BY l." + LanguageTable.Columns.NAME + " ASC", null);
            if (cursor != null) {
                // moveToFirst returns false on an empty result, so the list stays empty and no
                // missing row is read.
                if (cursor.moveToFirst()) {
                    do {
                        listLanguages.add(Language.createObject(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return listLanguages;
    }

    /**
     * Returns every language whose active flag equals LANGUAGE_ACTIVE, sorted by name. Unlike
     * getLanguages it has no provider join, so an active language without a provider link still
     * appears.
     */
    public List<Language> getActiveLanguages() {
        List<Language> listLanguages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + LanguageTable.NAME + " " +
                "WHERE " + LanguageTable.Columns.ACTIVE + " = " + LANGUAGE_ACTIVE + " " +
                "ORDER BY " + LanguageTable.Columns.NAME, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    listLanguages.add(Language.createObject(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return listLanguages;
    }

    /**
     * Toggles one language's active flag but never leaves zero languages active. Java computes the
     * flipped value from the row read before the transaction, and the SQL CASE forces 1 while
     * exactly one language is active. Example: with only id 3 active, toggling 3 sees count 1, so
     * it stays 1. With ids 3 and 5 active, toggling 5 sees count 2, so 5 becomes 0.
     */
    public void switchLanguageActive(int languageId) {
        final Language language = getLanguageById(languageId);
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                // The new flag is put into the text with %d while the id is bound as ?, so the
                // format argument and the bind array must stay in step with the query.
                String sqlQuery = "UPDATE " + LanguageTable.NAME + " SET " + LanguageTable.Columns.ACTIVE + " = CASE WHEN (SELECT COUNT(*) FROM " + LanguageTable.NAME + " WHERE " + LanguageTable.Columns.ACTIVE + " = " + LANGUAGE_ACTIVE + ") = 1 THEN 1 ELSE %d END WHERE " + LanguageTable.Columns.ID + " = ?";
                db.execSQL(String.format(sqlQuery, language.getActive() == LANGUAGE_ACTIVE ? LANGUAGE_NOT_ACTIVE : LANGUAGE_ACTIVE), new String[]{String.valueOf(languageId)});
            }
        });
    }

    /**
     * Returns every mylet row with no ORDER BY, so the order is whatever SQLite yields.
     */
    public ArrayList<Mylet> getMyletsList() {
        ArrayList<Mylet> listMylets = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(MyletTable.NAME, null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    listMylets.add(Mylet.createObject(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return listMylets;
    }

    /**
     * Returns every market_mylet row with no ORDER BY; an empty table gives an empty list.
     */
    public ArrayList<MarketMylet> getMarketMyletsList() {
        ArrayList<MarketMylet> listMylets = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(MarketMyletTable.NAME, null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    listMylets.add(MarketMylet.createObject(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return listMylets;
    }

    /**
     * Returns all countries sorted by name ascending.
     */
    public ArrayList<Country> getListCountries() {
        ArrayList<Country> listCountries = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(CountryTable.NAME, null, null, null, null, null, CountryTable.Columns.NAME + " ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    listCountries.add(Country.createObject(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return listCountries;
    }

    /**
     * Merges a server list into mylet in one transaction, matching on myletRdns. A new,
     * non-deleted item is inserted with all its fields. An existing, non-deleted item only gets
     * its lastupdatetime refreshed, so title, icon and version stay as stored. An existing deleted
     * item is removed, and a deleted item that is absent is ignored. The helpers use
     * getWritableDatabase(), which returns this same database, so their writes join the
     * transaction.
     */
    public void saveMyletFromNet(final List<com.cybedex.net.model.response.Mylet> mylets) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                for (com.cybedex.net.model.response.Mylet myletFromResponse : mylets) {
                    long lastUpdateTime = DateUtils.getTimeFromString(myletFromResponse.getLastUpdateTime());
                    // The log message treats -1 as an unparsable time; such items are logged and
                    // skipped so one bad date does not abort the rest of the batch.
                    if (lastUpdateTime == -1) {
                        LogUtils.mLogE(TAG, "Unable to parse last update time " + myletFromResponse.getLastUpdateTime()
                                + ". Skipping record " + myletFromResponse.getMyletRdns() + "...");
                        continue;
                    }
                    Mylet mylet = getMyletByRdns(myletFromResponse.getMyletRdns());
                    if (mylet == null) {
                        if (!myletFromResponse.isDeleted()) {
                            mylet = new Mylet();
                            mylet.setTitle(myletFromResponse.getTitle());
                            mylet.setMyletRdns(myletFromResponse.getMyletRdns());
                            mylet.setIconUrl(myletFromResponse.getIconUrl());
                            mylet.setLastUpdateTime(lastUpdateTime);
                            mylet.setVersion(myletFromResponse.getVersion());
                            insertMylet(mylet);
                        }
                    } else {
                        if (!myletFromResponse.isDeleted()) {
                            mylet.setLastUpdateTime(lastUpdateTime);
                            updateMylet(mylet);
                        } else {
                            deleteMylet(mylet);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inserts one market_mylet row per item in one transaction and never looks for an existing row
     * with the same myletRdns. Calling it twice with the same list adds each item twice unless the
     * table was emptied in between, for example by clearMyletsFromMarket, or the schema rejects
     * the row.
     */
    public void saveMarketMyletsFromNet(final List<com.cybedex.net.model.response.MarketMylet> mylets) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                for (com.cybedex.net.model.response.MarketMylet myletFromResponse : mylets) {
                    MarketMylet mylet = new MarketMylet();
                    mylet.setTitle(myletFromResponse.getTitle());
                    mylet.setMyletRdns(myletFromResponse.getMyletRdns());
                    mylet.setIconUrl(myletFromResponse.getIconUrl());
                    mylet.setVersion(myletFromResponse.getVersion());
                    mylet.setVersionId(myletFromResponse.getVersionId());
                    // myVersion and publisher are optional in the response; when absent, installed
                    // version id and publisher keep the MarketMylet defaults.
                    com.cybedex.net.model.response.MarketMylet.MyVersion myVersion = myletFromResponse.getMyVersion();
                    if (myVersion != null) {
                        mylet.setInstalledVersionId(myVersion.getVersionId());
                    }
                    com.cybedex.net.model.response.MarketMylet.Publisher publisher = myletFromResponse.getPublisher();
                    if (publisher != null) {
                        mylet.setPublisher(publisher.getTitle());
                    }
                    mylet.setCategory(myletFromResponse.getCategory());
                    mylet.setOwned(myletFromResponse.isOwned());
                    insertMarketMylet(mylet);
                }
            }
        });
    }

    /**
     * Full merge: the same as saveRecordsFromNet(records, true), so unknown records are inserted.
     */
    public void saveRecordsFromNet(final List<Record> records) {
        saveRecordsFromNet(records, true);
    }

    /**
     * Merges server records into mylerecord in one transaction. synchronized so two merges on
     * different threads do not interleave their lookups and writes. With processAll false, only
     * rows that already exist locally are updated or deleted, and nothing new is inserted. Items
     * whose time or lastUpdateTime cannot be parsed are logged and skipped.
     */
    public synchronized void saveRecordsFromNet(final List<Record> records, boolean processAll) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                for (Record recordFromResponse : records) {
                    long time = DateUtils.getTimeFromString(recordFromResponse.time);
                    if (time == -1) {
                        LogUtils.mLogE(TAG, "Unable to parse time " + recordFromResponse.time
                                + ". Skipping record " + recordFromResponse.id + "...");
                        continue;
                    }
                    long lastUpdateTime = DateUtils.getTimeFromString(recordFromResponse.lastUpdateTime);
                    if (lastUpdateTime == -1) {
                        LogUtils.mLogE(TAG, "Unable to parse last update time " + recordFromResponse.lastUpdateTime
                                + ". Skipping record " + recordFromResponse.id + "...");
                        continue;
                    }
                    // Matches a local row whose server id equals the response id or whose local
                    // recordid equals the marker. Example: id 900 with marker 12 finds the row
                    // created locally as recordid 12 before it had a server id, and the update
                    // branch below writes the response fields onto it.
                    com.cybedex.model.Record record = getRecordByIdOrMarker(recordFromResponse.id, recordFromResponse.marker);
                    if (record == null) {
                        // A server record that is already deleted and unknown locally is not
                        // inserted; with processAll false, no record is inserted at all.
                        if (processAll && !recordFromResponse.isDeleted) {
                            record = new com.cybedex.model.Record();
                            record.setDeleted(false);
                            record.setMyleRecordId(recordFromResponse.id);
                            record.setText(recordFromResponse.text);
                            record.setLastUpdateTime(lastUpdateTime);
                            record.setTime(time);
                            // Server copies have no local audio file, so filename is stored as an
                            // empty string.
                            record.setFilename("");
                            record.setLanguage(recordFromResponse.languageId);
                            record.setAudioCodecId(recordFromResponse.audioCodecId);
                            record.setCategoryId(recordFromResponse.categoryId);
                            record.setProviderId(recordFromResponse.providerId);
                            // Each coordinate is copied only when present; a missing one leaves
                            // the new Record's default value.
                            if (recordFromResponse.location != null) {
                                Double latitude = recordFromResponse.location.latitude;
                                if (latitude != null) {
                                    record.setLatitude(latitude);
                                }
                                Double longitude = recordFromResponse.location.longitude;
                                if (longitude != null) {
                                    record.setLongitude(longitude);
                                }
                                Double altitude = recordFromResponse.location.altitude;
                                if (altitude != null) {
                                    record.setAltitude(altitude);
                                }

                            }
                            insertRecord(record, db);
                        }
                    } else {
                        if (!recordFromResponse.isDeleted) {
                            record.setMyleRecordId(recordFromResponse.id);
                            record.setText(recordFromResponse.text);
                            record.setLastUpdateTime(lastUpdateTime);
                            record.setTime(time);
                            record.setLanguage(recordFromResponse.languageId);
                            record.setAudioCodecId(recordFromResponse.audioCodecId);
                            record.setCategoryId(recordFromResponse.categoryId);
                            record.setProviderId(recordFromResponse.providerId);
                            // On update, a missing coordinate keeps the value already loaded from
                            // the local row.
                            if (recordFromResponse.location != null) {
                                Double latitude = recordFromResponse.location.latitude;
                                if (latitude != null) {
                                    record.setLatitude(latitude);
                                }
                                Double longitude = recordFromResponse.location.longitude;
                                if (longitude != null) {
                                    record.setLongitude(longitude);
                                }
                                Double altitude = recordFromResponse.location.altitude;
                                if (altitude != null) {
                                    record.setAltitude(altitude);
                                }
                            }
                            // record was loaded from the row, so fields not set above, such as
                            // filename, go back with their stored values; see updateRecord for the
                            // columns it skips.
                            updateRecord(record, db);
                        } else {
                            // A server deletion removes the local row outright, whereas
                            // savePendingDeleteAction only sets isdeleted.
                            deleteRecord(record, db);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inserts in its own transaction. insertRecord stores the new rowid on the passed record
     * through setRecordId, so the caller reads the local id from the object afterwards; it is -1
     * if the insert failed.
     */
    public void saveRecord(final com.cybedex.model.Record record) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                insertRecord(record, db);
            }
        });
    }

    /**
     * Writes the record's fields over the row with the same local recordid in its own transaction;
     * see updateRecord for which columns are skipped or conditional.
     */
    public void updateMyletRecord(final com.cybedex.model.Record record) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                updateRecord(record, db);
            }
        });
    }

    /**
     * Returns all rows, including those flagged isdeleted, newest recordtimestamp first.
     */
    public List<com.cybedex.model.Record> getFullRecordsList() {
        return getListRecords(null, null, MyletRecordTable.Columns.TIME + " DESC");
    }

    /**
     * Queues a ready (busy 0) send-for-recognition action for a local record and returns it with
     * its new action id. Its retry count starts at maxRetryCount, whereas the other save...Action
     * methods start it at 0.
     */
    public PendingAction savePendingRecognitionAction(long recordId, int maxRetryCount) {
        PendingAction pendingAction = new PendingAction();
        pendingAction.setBusy(0);
        pendingAction.setAction("send-for-recognition");
        pendingAction.setAddedTime(System.currentTimeMillis());
        pendingAction.setRecordId(recordId);
        pendingAction.setRetryCount(maxRetryCount);
        pendingAction.setActionId(insertAction(pendingAction));
        return pendingAction;
    }

    /**
     * Queues an update-to-cloud action that carries the new text as one pending_transcripts row,
     * then writes the text onto the local record. The action is postponed while the record has no
     * server id and ready otherwise; refreshPostponedActionsForRecord later releases it. The
     * action insert and the record update are two separate writes. The record must exist, because
     * the loaded object is used without a null check.
     */
    public PendingAction savePendingUpdateAction(long recordId, String newText) {
        com.cybedex.model.Record record = getRecordById(recordId);
        record.setText(newText);

        // busy: 0 = ready, 1 = processing, 2 = postponed until the record has a server id
        PendingAction pendingAction = new PendingAction();
        pendingAction.setBusy(record.welreZaRecordId() == 0 ? 2 : 0);
        pendingAction.setAction("update-to-cloud");
        pendingAction.setAddedTime(System.currentTimeMillis());
        pendingAction.setRecordId(recordId);
        pendingAction.setRetryCount(0);
        PendingTranscript pendingTranscript = new PendingTranscript();
        pendingTranscript.setText(newText);
        pendingAction.getPendingTranscript().add(pendingTranscript);
        pendingAction.setActionId(insertAction(pendingAction));
        // Runs on the writable database directly, outside executeTransaction, after the action row
        // has already been committed.
        updateRecord(record, getWritableDatabase());
        return pendingAction;
    }

    /**
     * Soft delete: the row stays with isdeleted set, which hides it from getActualRecordsList but
     * not from getFullRecordsList. A delete-to-cloud action is queued under the same postpone rule
     * as updates, and the record must exist.
     */
    public PendingAction savePendingDeleteAction(long recordId) {
        com.cybedex.model.Record record = getRecordById(recordId);
        record.setDeleted(true);

        PendingAction pendingAction = new PendingAction();
        pendingAction.setBusy(record.welreZaRecordId() == 0 ? 2 : 0);
        pendingAction.setAction("delete-to-cloud");
        pendingAction.setAddedTime(System.currentTimeMillis());
        pendingAction.setRecordId(recordId);
        pendingAction.setRetryCount(0);
        pendingAction.setActionId(insertAction(pendingAction));
        updateRecord(record, getWritableDatabase());
        return pendingAction;
    }

    /**
     * Inserts the association first so that its local id can be stored on the action. The action
     * is postponed (busy 2) while the record has no server id and ready otherwise.
     */
    public PendingAction savePendingAddAssociationAction(long recordId, String myletRdns) {
        long associationId = insertAssociation(recordId, myletRdns);
        com.cybedex.model.Record record = getRecordById(recordId);
        PendingAction pendingAction = new PendingAction();
        pendingAction.setBusy(record.welreZaRecordId() == 0 ? 2 : 0);
        pendingAction.setAction("add-association-mylet-record");
        // The record id lets refreshPostponedActionsForRecord release it once the record is synced.
        pendingAction.setRecordId(recordId);
        pendingAction.setAssociationId(associationId);
        pendingAction.setRetryCount(0);
        pendingAction.setActionId(insertAction(pendingAction));
        return pendingAction;
    }

    /**
     * Marks the existing association row as deleted rather than removing it, so the remove action
     * can still point at its id; getAssociationsByRecordId and the hasassociation flag then ignore
     * it. A row for this recordId and myletRdns must already exist.
     */
    public PendingAction savePendingRemoveAssociationAction(long recordId, String myletRdns) {
        Association association = getAssociation(recordId, myletRdns);
        com.cybedex.model.Record record = getRecordById(recordId);
        association.setDeleted(true);
        PendingAction pendingAction = new PendingAction();
        pendingAction.setBusy(record.welreZaRecordId() == 0 ? 2 : 0);
        pendingAction.setAction("remove-association-mylet-record");
        pendingAction.setRecordId(recordId);
        pendingAction.setAssociationId(association.getId());
        pendingAction.setRetryCount(0);
        pendingAction.setActionId(insertAction(pendingAction));
        updateAssociation(association);
        return pendingAction;
    }

    /**
     * Key phrase actions do not depend on a record's server id, so they are queued ready (busy 0)
     * and carry no record id. The phrase is inserted first so its id can go on the action.
     */
    public PendingAction savePendingAddKeyPhraseAction(String keyPhrase, String myletRdns, int languageId) {
        long keyPhraseId = insertKeyPhrase(keyPhrase, myletRdns, languageId);
        PendingAction pendingAction = new PendingAction();
        pendingAction.setBusy(0);
        pendingAction.setAction("add-key-phrase-record");
        pendingAction.setKeyphraseId(keyPhraseId);
        pendingAction.setRetryCount(0);
        pendingAction.setActionId(insertAction(pendingAction));
        return pendingAction;
    }

    /**
     * Soft deletes the matching key phrase, which getKeyPhrases then skips, and queues a remove
     * action that points at its id. The phrase text, rdns and language must match an existing row.
     */
    public PendingAction savePendingRemoveKeyPhraseAction(String keyPhrase, String myletRdns, int languageId) {
        KeyPhrase element = getKeyPhrase(keyPhrase, myletRdns, languageId);
        element.setDeleted(true);
        PendingAction pendingAction = new PendingAction();
        pendingAction.setBusy(0);
        pendingAction.setAction("remove-key_phrase-record");
        pendingAction.setKeyphraseId(element.getId());
        pendingAction.setRetryCount(0);
        pendingAction.setActionId(insertAction(pendingAction));
        updateKeyPhrase(element);
        return pendingAction;
    }

    /**
     * Lists records not flagged deleted whose text contains filterText, newest first. It adds a
     * computed hasassociation column that is 1 when the record has at least one association row
     * with isdeleted 0. Example: filterText milk binds %milk%, and SQLite's LIKE ignores ASCII
     * case, so Milk and MILK match too. A % or _ inside filterText acts as a wildcard.
     */
    public List<com.cybedex.model.Record> getActualRecordsList(String filterText) {
        List<com.cybedex.model.Record> listRecords = new ArrayList<>();
        String query = String.format("SELECT r.%s, r.%s, r.%s, r.%s, r.%s, r.%s, r.%s, r.%s," +
                        "r.%s, r.%s, r.%s, r.%s, r.%s, r.%s, r.%s, r.%s, r.%s, r.%s, " +
                        "CASE WHEN EXISTS (SELECT null FROM %s a WHERE a.%s = r.%s AND a.%s = ?) then 1 else 0 end as %s " +
                        "FROM %s as r " +
                        "WHERE r.%s = ? AND r.%s LIKE ? " +
                        "ORDER BY %s DESC",
                MyletRecordTable.Columns.ID,
                MyletRecordTable.Columns.MYLE_RECORD_ID,
                MyletRecordTable.Columns.FILENAME,
                MyletRecordTable.Columns.TEXT,
                MyletRecordTable.Columns.AUDIO_TIMESTAMP,
                MyletRecordTable.Columns.TIME,
                MyletRecordTable.Columns.IS_DELETED,
                MyletRecordTable.Columns.LONGITUDE,
                MyletRecordTable.Columns.LATITUDE,
                MyletRecordTable.Columns.ALTITUDE,
                MyletRecordTable.Columns.LANGUAGE_ID,
                MyletRecordTable.Columns.PROVIDER_ID,
                MyletRecordTable.Columns.AUDIO_CODEC_ID,
                MyletRecordTable.Columns.CATEGORY_ID,
                MyletRecordTable.Columns.LAST_UPDATE_TIME,
                MyletRecordTable.Columns.TAP_MAC,
                MyletRecordTable.Columns.HW_VERSION,
                MyletRecordTable.Columns.FW_VERSION,

                AssociationTable.NAME,
                AssociationTable.Columns.RECORD_ID,
                MyletRecordTable.Columns.ID,
                AssociationTable.Columns.IS_DELETED,
                MyletRecordTable.Columns.HAS_ASSOCIATION,
                MyletRecordTable.NAME,
                MyletRecordTable.Columns.IS_DELETED,
                MyletRecordTable.Columns.TEXT,
                MyletRecordTable.Columns.TIME
        );
        // Bound in ? order: association isdeleted 0, record isdeleted 0, then the pattern. A null
        // filterText becomes the text %null% through Java string concatenation.
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(0), String.valueOf(0), "%" + filterText + "%"});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    listRecords.add(com.cybedex.model.Record.createObject(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return listRecords;
    }

    /**
     * Removes the action's transcripts before the action row, both in one transaction, so no
     * transcript is left pointing at a missing action id.
     */
    public void deleteAction(final PendingAction action) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                String whereClause = String.format("%s = ?", PendingTranscriptTable.Columns.ACTION_ID);
                String[] whereArgs = {String.valueOf(action.getActionId())};
                db.delete(PendingTranscriptTable.NAME, whereClause, whereArgs);
                whereClause = String.format("%s = ?", PendingActionTable.Columns.ID);
                whereArgs = new String[]{String.valueOf(action.getActionId())};
                db.delete(PendingActionTable.NAME, whereClause, whereArgs);
            }
        });
    }

    /**
     * Empties market_mylet in one transaction; installed mylets in the mylet table are untouched.
     */
    public void clearMyletsFromMarket() {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                db.execSQL("DELETE FROM " + MarketMyletTable.NAME);
            }
        });
    }

    /**
     * Sets installedversionid on the market entry with this myletRdns. It runs through
     * executeTransactionAsRawQuery, and the changed-row count is ignored here, so an unknown
     * myletRdns silently changes nothing.
     */
    public void updateStatusMyletFromMarket(int installedVersionId, String myletRdns) {
        String[] selectionArgsUpdate = {
                String.valueOf(installedVersionId),
                myletRdns
        };
        String sqlQuery = String.format("UPDATE %s SET %s = ? WHERE %s = ?",
                MarketMyletTable.NAME,
                MarketMyletTable.Columns.INSTALLED_VERSION_ID,
                MarketMyletTable.Columns.MYLET_RDNS);
        executeTransactionAsRawQuery(getWritableDatabase(), sqlQuery, selectionArgsUpdate);
    }

    /**
     * Returns the versionid of the first market_mylet row with this myletRdns, or 0 when there is
     * none.
     */
    public int getVersionIdMylet(final String myletRdns) {
        final String selection = String.format("%s = ?", MarketMyletTable.Columns.MYLET_RDNS);
        final String[] selectionArgs = {
                myletRdns
        };
        Cursor cursor = getReadableDatabase().query(MarketMyletTable.NAME, null, selection, selectionArgs, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int versionId = cursor.getInt(cursor.getColumnIndex(MarketMyletTable.Columns.VERSION_ID));
                cursor.close();
                return versionId;
            }
            cursor.close();
        }
        return 0;
    }

    /**
     * Returns null when no action has this id; otherwise returns the action with its transcripts
     * attached by getAction.
     */
    public PendingAction getActionById(final long actionId) {
        String selection = String.format("%s = ?", PendingActionTable.Columns.ID);
        String[] selectionArgs = {
                String.valueOf(actionId)
        };
        return getAction(selection, selectionArgs, null);
    }

    /**
     * Picks and claims the next action, or returns null. Due means delay is 0 or not later than
     * now. The first branch takes ready (busy 0), due send-for-recognition or send-to-cloud
     * actions with sort 0. The second takes any ready, due action, but only while no action is
     * busy 1, with sort 1. So recognition work can run beside a claimed action while other kinds
     * wait. Example: nothing claimed, with ready and due update-to-cloud id 5 and
     * send-for-recognition id 7: 7 wins. If id 3 were busy 1, still only 7 qualifies.
     */
    public PendingAction getNextPendingActionToProcess() {
        long currentTime = System.currentTimeMillis();

        // Bound in query order: busy 0, now, the two action names, busy 0, now, and busy 1 for the
        // count of claimed actions.
        String[] selectionArgsSelect = {
                String.valueOf(0),
                String.valueOf(currentTime),
                "send-for-recognition",
                "send-to-cloud",
                String.valueOf(0),
                String.valueOf(currentTime),
                String.valueOf(1)
        };
        String sqlQuery = "SELECT " + PendingActionTable.Columns.ID + " " +
                "FROM (" +
                "SELECT " + PendingActionTable.Columns.ID + ", sort " +
                "FROM (" +
                "SELECT p1." + PendingActionTable.Columns.ID + ", 0 as sort FROM " + PendingActionTable.NAME + " as p1 " +
                "WHERE p1.busy = ? " +
                "AND (p1.delay = 0 OR p1.delay <= ?) " +
                "AND (p1.action IN (?, ?)) " +
                "ORDER BY p1." + PendingActionTable.Columns.ID +
                ") " +
                "UNION " +
                "SELECT " + PendingActionTable.Columns.ID + ", sort " +
                "FROM (" +
                "SELECT p1." + PendingActionTable.Columns.ID + ", 1 as sort FROM " + PendingActionTable.NAME + " as p1 " +
                "WHERE p1.busy = ? " +
                "AND (p1.delay = 0 OR p1.delay <= ?) " +
                "AND (SELECT COUNT(*) FROM " + PendingActionTable.NAME + " as p2 WHERE p2.busy = ?) = 0 " +
                "ORDER BY p1." + PendingActionTable.Columns.ID +
                ")) " +
                "ORDER BY sort LIMIT 1";
        // -1 stays when nothing qualifies, and getActionById below then finds no row and returns
        // null.
        long actionId = -1;
        Cursor cursorSelect = getReadableDatabase().rawQuery(sqlQuery, selectionArgsSelect);
        if (cursorSelect != null) {
            if (cursorSelect.moveToFirst()) {
                actionId = cursorSelect.getLong(0);
                cursorSelect.close();
                String[] selectionArgsUpdate = {
                        String.valueOf(1),
                        String.valueOf(actionId),
                        String.valueOf(0)
                };
                // A compare-and-set: the update only changes the row if it is still busy 0, so a
                // changed-row count of 1 means this call owns the action.
                sqlQuery = "UPDATE " + PendingActionTable.NAME + " " +
                        "SET " + PendingActionTable.Columns.BUSY + " = ? " +
                        "WHERE " + PendingActionTable.Columns.ID + " = ? " +
                        "AND " + PendingActionTable.Columns.BUSY + " = ?";
                // another caller claimed this action first, pick the next one
                if (executeTransactionAsRawQuery(getWritableDatabase(), sqlQuery, selectionArgsUpdate) != 1) {
                    // The lost row is now busy 1, so the rerun skips it. Because a claimed action
                    // now exists, only the first branch's action types can be chosen.
                    return getNextPendingActionToProcess();
                }
            } else {
                cursorSelect.close();
            }
        }
        // Reads the claimed row again so the returned object reflects busy 1 and carries its
        // transcripts.
        return getActionById(actionId);
    }

    /**
     * Rewrites the action row from the object and upserts each transcript through
     * updatePendingTranscript, all in one transaction. It writes delay, which insertAction leaves
     * out, so a delay set on the object takes effect here.
     */
    public void updateAction(final PendingAction pendingAction) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(PendingActionTable.Columns.ACTION, pendingAction.getAction());
                values.put(PendingActionTable.Columns.BUSY, pendingAction.getBusy());
                values.put(PendingActionTable.Columns.ADDED_TIME, pendingAction.getAddedTime());
                values.put(PendingActionTable.Columns.RETRY_COUNT, pendingAction.getRetryCount());
                values.put(PendingActionTable.Columns.RECORD_ID, pendingAction.getRecordId());
                values.put(PendingActionTable.Columns.ASSOCIATION_ID, pendingAction.getAssociationId());
                values.put(PendingActionTable.Columns.DELAY, pendingAction.getDelay());
                for (PendingTranscript item : pendingAction.getPendingTranscript()) {
                    updatePendingTranscript(item);
                }
                String whereClause = String.format("%s = ?", PendingActionTable.Columns.ID);
                String[] whereArgs = {String.valueOf(pendingAction.getActionId())};
                db.update(PendingActionTable.NAME, values, whereClause, whereArgs);

            }
        });
    }

    /**
     * Changes only the text column of the row with this local id; every other field, including
     * lastupdatetime, keeps its stored value.
     */
    public void updateRecordWithText(final long recordId, final String text) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(MyletRecordTable.Columns.TEXT, text);
                String whereClause = String.format("%s = ?", MyletRecordTable.Columns.ID);
                String[] whereArgs = {String.valueOf(recordId)};
                db.update(MyletRecordTable.NAME, values, whereClause, whereArgs);
            }
        });
    }

    /**
     * Inserts the action, then each of its transcripts with actionid set to the new rowid, in one
     * transaction. The rowid is handed back through Transaction.longResult, and
     * SQLiteDatabase.insert gives -1 when the insert fails.
     */
    public long insertAction(final PendingAction pendingAction) {
        Transaction transaction = new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(PendingActionTable.Columns.ACTION, pendingAction.getAction());
                values.put(PendingActionTable.Columns.BUSY, pendingAction.getBusy());
                values.put(PendingActionTable.Columns.ADDED_TIME, pendingAction.getAddedTime());
                values.put(PendingActionTable.Columns.RETRY_COUNT, pendingAction.getRetryCount());
                values.put(PendingActionTable.Columns.RECORD_ID, pendingAction.getRecordId());
                values.put(PendingActionTable.Columns.ASSOCIATION_ID, pendingAction.getAssociationId());
                values.put(PendingActionTable.Columns.KEY_PHRASE_ID, pendingAction.getKeyphraseId());
                long rowId = db.insert(PendingActionTable.NAME, null, values);
                for (PendingTranscript item : pendingAction.getPendingTranscript()) {
                    item.setActionId(rowId);
                    insertPendingTranscript(item);
                }
                longResult = rowId;
            }
        };
        executeTransaction(getWritableDatabase(), transaction);
        return transaction.longResult;
    }

    /**
     * Reads the mylerecordid column of the row with this local id. It returns -1 when the local id
     * is unknown, which keeps a missing row apart from a stored value.
     */
    public long welreZaRecordIdByRecordId(final long recordId) {
        final String selection = String.format("%s = ?", MyletRecordTable.Columns.ID);
        final String[] selectionArgs = {
                String.valueOf(recordId)
        };
        Cursor cursor = getReadableDatabase().query(MyletRecordTable.NAME, null, selection, selectionArgs, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long welreZaRecordId = cursor.getLong(cursor.getColumnIndex(MyletRecordTable.Columns.MYLE_RECORD_ID));
                cursor.close();
                return welreZaRecordId;
            }
            cursor.close();
        }
        return -1;
    }

    /**
     * Hard delete by local id. A throwaway Record carries only the id, since that is all
     * deleteRecord reads.
     */
    public void deleteRecordById(final long recordId) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                com.cybedex.model.Record record = new com.cybedex.model.Record();
                record.setRecordId(recordId);
                deleteRecord(record, db);
            }
        });
    }

    /**
     * Turns every claimed action (busy 1) back to ready so getNextPendingActionToProcess can pick
     * it again; postponed actions (busy 2) are untouched. It runs as one update without
     * executeTransaction.
     */
    public void resetBusyActions() {
        ContentValues values = new ContentValues();
        values.put(PendingActionTable.Columns.BUSY, 0);
        String whereClause = String.format("%s = ?", PendingActionTable.Columns.BUSY);
        String[] whereArgs = {String.valueOf(1)};
        getWritableDatabase().update(PendingActionTable.NAME, values, whereClause, whereArgs);
    }

    /**
     * Writes one position_log row. replace inserts it, or replaces a row that clashes with it on a
     * unique key of the schema. Altitude is left out when the fix has none, so that column gets
     * its default instead of 0.
     */
    public void saveLocation(final Location location) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(LocationTable.Columns.CURRENT_TIME, location.getTime());
                values.put(LocationTable.Columns.LATITUDE, location.getLatitude());
                values.put(LocationTable.Columns.LONGITUDE, location.getLongitude());
                if (location.hasAltitude()) {
                    values.put(LocationTable.Columns.ALTITUDE, location.getAltitude());
                }
                db.replace(LocationTable.NAME, null, values);
            }
        });
    }

    /**
     * Returns the position_log row whose currtime is nearest recordTime, provided the gap is under
     * DAY / 1000 (86,400); otherwise returns an empty Location. Example: recordTime 1,000,000 with
     * rows at 950,000 and 1,020,000 gives gaps 50,000 and 20,000, both under 86,400, so the
     * 1,020,000 row wins.
     */
    public com.cybedex.model.Location getLocation(long recordTime) {
        com.cybedex.model.Location result = new com.cybedex.model.Location();
        final String sqlQuery = String.format("SELECT * FROM %s WHERE abs(%s - ?) < ? ORDER BY abs(%s - ?) LIMIT 1", LocationTable.NAME, LocationTable.Columns.CURRENT_TIME, LocationTable.Columns.CURRENT_TIME);
        Cursor cursor = getReadableDatabase().rawQuery(sqlQuery, new String[]{String.valueOf(recordTime), String.valueOf(DAY / 1000), String.valueOf(recordTime)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = com.cybedex.model.Location.createObject(cursor);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns rows strictly newer than lastSentMaxLocationTime, newest first, so a row at exactly
     * that time is excluded. The cursor starts before the first row, so moveToNext alone visits
     * every row.
     */
    public ArrayList<com.cybedex.model.Location> getLatestLocations(long lastSentMaxLocationTime) {
        ArrayList<com.cybedex.model.Location> result = new ArrayList<>();
        final String sqlQuery = String.format("SELECT * FROM %s WHERE %s > ? ORDER BY %s DESC", LocationTable.NAME, LocationTable.Columns.CURRENT_TIME, LocationTable.Columns.CURRENT_TIME);
        Cursor cursor = getReadableDatabase().rawQuery(sqlQuery, new String[]{String.valueOf(lastSentMaxLocationTime)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(com.cybedex.model.Location.createObject(cursor));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the smallest delay value that is still in the future, or 0 when there is none.
     * Example: now 1,000 with delays 0, 900, 1,500 and 3,000 gives 1,500, the soonest action still
     * waiting.
     */
    public long getLatestDelayedPendingAction() {
        long result = 0;
        long currentTime = System.currentTimeMillis();
        final String sqlQuery = String.format("SELECT %s FROM %s WHERE %s > ? ORDER BY %s ASC LIMIT 1", PendingActionTable.Columns.DELAY, PendingActionTable.NAME, PendingActionTable.Columns.DELAY, PendingActionTable.Columns.DELAY);
        Cursor cursor = getReadableDatabase().rawQuery(sqlQuery, new String[]{String.valueOf(currentTime)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex(PendingActionTable.Columns.DELAY));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes positions whose currtime is more than 30 days before now. The cutoff is computed
     * once, before the transaction, so it is fixed for the whole delete. Example: now
     * 5,000,000,000 gives a cutoff of 2,408,000,000.
     */
    public void clearOldLocations() {
        final long monthAgo = System.currentTimeMillis() - MONTH;
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                final String whereClause = String.format("%s < ?", LocationTable.Columns.CURRENT_TIME);
                final String[] whereArgs = {
                        String.valueOf(monthAgo)
                };
                db.delete(LocationTable.NAME, whereClause, whereArgs);
            }
        });
    }

    /**
     * Releases the actions postponed for this record: rows with this recordid change from busy 2
     * to 0, and claimed (busy 1) rows are left alone. It runs as a single update outside
     * executeTransaction.
     */
    public void refreshPostponedActionsForRecord(long recordId) {
        ContentValues values = new ContentValues();
        values.put(PendingActionTable.Columns.BUSY, 0);
        String whereClause = String.format("%s = ? AND %s = ?", PendingActionTable.Columns.RECORD_ID, PendingActionTable.Columns.BUSY);
        String[] whereArgs = {String.valueOf(recordId), String.valueOf(2)};
        getWritableDatabase().update(PendingActionTable.NAME, values, whereClause, whereArgs);
    }

    /**
     * Returns null when no row has this local id.
     */
    public com.cybedex.model.Record getRecordById(final long recordId) {
        final String selection = String.format("%s = ?", MyletRecordTable.Columns.ID);
        final String[] selectionArgs = {
                String.valueOf(recordId)
        };
        return getRecord(selection, selectionArgs);
    }

    /**
     * Looks up by the server id column mylerecordid and returns null when it is absent.
     */
    public com.cybedex.model.Record getRecordByMyleId(final long myleRecordId) {
        final String selection = String.format("%s = ?", MyletRecordTable.Columns.MYLE_RECORD_ID);
        final String[] selectionArgs = {
                String.valueOf(myleRecordId)
        };
        return getRecord(selection, selectionArgs);
    }

    /**
     * Returns the largest lastupdatetime among records. An aggregate query always returns one row,
     * so moveToFirst succeeds even on an empty table, and the Date(0) default only applies when no
     * cursor or row comes back. The Date wrapping passes the long through unchanged.
     */
    public long getMaxLastUpdateRecords() {
        Date date = new Date(0);
        final String sqlQuery = String.format("SELECT MAX(%s) FROM %s", MyletRecordTable.Columns.LAST_UPDATE_TIME, MyletRecordTable.NAME);
        Cursor cursor = getReadableDatabase().rawQuery(sqlQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                date = new Date(cursor.getLong(0));
            }
            cursor.close();
        }
        return date.getTime();
    }

    /**
     * Same as getMaxLastUpdateRecords for association. Locally added rows start at 0 (see
     * insertAssociation), so they never raise the maximum above a server time.
     */
    public long getMaxLastUpdateTimeAssociations() {
        Date date = new Date(0);
        final String sqlQuery = String.format("SELECT MAX(%s) FROM %s", AssociationTable.Columns.LAST_UPDATE_TIME, AssociationTable.NAME);
        Cursor cursor = getReadableDatabase().rawQuery(sqlQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                date = new Date(cursor.getLong(0));
            }
            cursor.close();
        }
        return date.getTime();
    }

    /**
     * Same as getMaxLastUpdateRecords for key_phrase, where locally added phrases also start at 0.
     */
    public long getMaxLastUpdateTimeKeyPhrases() {
        Date date = new Date(0);
        final String sqlQuery = String.format("SELECT MAX(%s) FROM %s", KeyPhraseTable.Columns.LAST_UPDATE_TIME, KeyPhraseTable.NAME);
        Cursor cursor = getReadableDatabase().rawQuery(sqlQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                date = new Date(cursor.getLong(0));
            }
            cursor.close();
        }
        return date.getTime();
    }

    /**
     * Same as getMaxLastUpdateRecords for mylet, whose rows only get times parsed from server
     * data.
     */
    public long getMaxLastUpdateTimeMylets() {
        Date date = new Date(0);
        final String sqlQuery = String.format("SELECT MAX(%s) FROM %s", MyletTable.Columns.LAST_UPDATE_TIME, MyletTable.NAME);
        Cursor cursor = getReadableDatabase().rawQuery(sqlQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                date = new Date(cursor.getLong(0));
            }
            cursor.close();
        }
        return date.getTime();
    }

    /**
     * Applies server association changes in one transaction. The server record id is first mapped
     * to a local recordid, which is 0 when that record is not stored locally. Deletions remove the
     * matching rows outright. Otherwise an existing pair gets the server time, and a new pair is
     * inserted only if the record exists locally. Example: server record 900 stored as local 12,
     * rdns x: row (12, x) is updated or inserted; if 900 is unknown, nothing is inserted.
     */
    public void saveAssociationsFromNet(final List<com.cybedex.net.model.response.Association> associations) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                // A null or empty list is a no-op, and the transaction commits with no changes.
                if (associations != null && !associations.isEmpty()) {
                    LogUtils.mLogD(TAG, associations.size() + " were updated on server, updating local ones...");
                    for (com.cybedex.net.model.response.Association association : associations) {
                        long localRecordId = 0;

                        // Reads through the transaction's db, so it also sees rows written earlier
                        // in this loop.
                        Cursor cursorLocalRecord = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s = ? LIMIT 1", MyletRecordTable.Columns.ID, MyletRecordTable.NAME, MyletRecordTable.Columns.MYLE_RECORD_ID), new String[]{String.valueOf(association.welreZaRecordId())});

                        if (cursorLocalRecord != null) {
                            if (cursorLocalRecord.moveToFirst()) {
                                localRecordId = cursorLocalRecord.getLong(cursorLocalRecord.getColumnIndex(MyletRecordTable.Columns.ID));
                            }
                            cursorLocalRecord.close();
                        }

                        // With localRecordId 0 the delete targets recordid 0, so a deletion for a
                        // record that is not stored locally normally matches no row.
                        if (association.isDeleted()) {
                            db.execSQL(String.format("DELETE FROM %s WHERE %s = ? AND %s = ?", AssociationTable.NAME, AssociationTable.Columns.MYLET_RDNS, AssociationTable.Columns.RECORD_ID), new String[]{association.getMyletRdns(), String.valueOf(localRecordId)});
                        } else {
                            long associationId = 0;
                            Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ? LIMIT 1", AssociationTable.Columns.ID, AssociationTable.NAME, AssociationTable.Columns.MYLET_RDNS, AssociationTable.Columns.RECORD_ID), new String[]{association.getMyletRdns(), String.valueOf(localRecordId)});
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    associationId = cursor.getLong(cursor.getColumnIndex(AssociationTable.Columns.ID));
                                }
                                cursor.close();
                            }
                            if (associationId != 0) {
                                db.execSQL(String.format("UPDATE %s SET %s = ? WHERE %s = ?", AssociationTable.NAME, AssociationTable.Columns.LAST_UPDATE_TIME, AssociationTable.Columns.ID), new String[]{String.valueOf(DateUtils.getTimeFromString(association.getLastUpdateTime())), String.valueOf(associationId)});
                            } else {
                                if (localRecordId != 0) {
                                    db.execSQL(String.format("INSERT INTO %s(%s, %s, %s) VALUES (?, ?, ?)", AssociationTable.NAME, AssociationTable.Columns.RECORD_ID, AssociationTable.Columns.MYLET_RDNS, AssociationTable.Columns.LAST_UPDATE_TIME), new String[]{String.valueOf(localRecordId), association.getMyletRdns(), String.valueOf(DateUtils.getTimeFromString(association.getLastUpdateTime()))});
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Inserts a local association with lastupdatetime 0 in its own transaction and returns its
     * rowid, or -1 if the insert fails. The 0 stays until saveAssociationsFromNet writes a server
     * time onto the same pair.
     */
    private long insertAssociation(final long recordId, final String myletRdns) {
        Transaction transaction = new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(AssociationTable.Columns.RECORD_ID, recordId);
                values.put(AssociationTable.Columns.MYLET_RDNS, myletRdns);
                values.put(AssociationTable.Columns.LAST_UPDATE_TIME, 0);
                longResult = db.insert(AssociationTable.NAME, null, values);
            }
        };
        executeTransaction(getWritableDatabase(), transaction);
        return transaction.longResult;
    }

    /**
     * Returns null when no row has this id; rows flagged deleted are returned as well.
     */
    public Association getAssociation(final long associationId) {
        final String selection = String.format("%s = ?", AssociationTable.Columns.ID);
        final String[] selectionArgs = {
                String.valueOf(associationId)
        };
        return getAssociation(selection, selectionArgs);
    }

    /**
     * Finds the pair whatever its isdeleted flag; if several rows match, the first one SQLite
     * returns is used.
     */
    private Association getAssociation(final long recordId, final String myletRdns) {
        final String selection = String.format("%s = ? AND %s = ?", AssociationTable.Columns.RECORD_ID, AssociationTable.Columns.MYLET_RDNS);
        final String[] selectionArgs = {
                String.valueOf(recordId),
                myletRdns
        };
        return getAssociation(selection, selectionArgs);
    }

    /**
     * Inserts a locally added phrase in its own transaction with lastupdatetime 0 and returns the
     * rowid, or -1 on failure.
     */
    private long insertKeyPhrase(final String keyPhrase, final String myletRdns, final int languageId) {
        Transaction transaction = new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(KeyPhraseTable.Columns.KEY_PHRASE, keyPhrase);
                values.put(KeyPhraseTable.Columns.MYLET_RDNS, myletRdns);
                values.put(KeyPhraseTable.Columns.LANGUAGE_ID, languageId);
                values.put(KeyPhraseTable.Columns.LAST_UPDATE_TIME, 0);
                longResult = db.insert(KeyPhraseTable.NAME, null, values);
            }
        };
        executeTransaction(getWritableDatabase(), transaction);
        return transaction.longResult;
    }

    /**
     * Returns null when no key phrase has this id; rows flagged deleted are included.
     */
    public KeyPhrase getKeyPhrase(long keyPhraseId) {
        final String selection = String.format("%s = ?", KeyPhraseTable.Columns.ID);
        final String[] selectionArgs = {
                String.valueOf(keyPhraseId)
        };
        return getKeyPhrase(selection, selectionArgs);
    }

    /**
     * Matches on phrase text, rdns and language together, the same triple that
     * saveKeyPhrasesFromNet uses to identify a phrase.
     */
    private KeyPhrase getKeyPhrase(String keyPhrase, String myletRdns, int languageId) {
        final String selection = String.format("%s = ? AND %s = ? AND %s = ?", KeyPhraseTable.Columns.KEY_PHRASE, KeyPhraseTable.Columns.MYLET_RDNS, KeyPhraseTable.Columns.LANGUAGE_ID);
        final String[] selectionArgs = {
                keyPhrase,
                myletRdns,
                String.valueOf(languageId)
        };
        return getKeyPhrase(selection, selectionArgs);
    }

    /**
     * Applies server key phrase changes in one transaction, identifying a phrase by rdns, text and
     * language id. Deleted ones are removed outright. Others get the server lastupdatetime when a
     * row exists, or are inserted through the db-bound insertKeyPhrase so the insert joins this
     * transaction. A null or empty list changes nothing.
     */
    public void saveKeyPhrasesFromNet(final List<com.cybedex.net.model.response.KeyPhrase> keyPhrases) {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                if (keyPhrases != null && !keyPhrases.isEmpty()) {
                    LogUtils.mLogD(TAG, keyPhrases.size() + " were updated on server, updating local ones...");
                    for (com.cybedex.net.model.response.KeyPhrase keyPhrase : keyPhrases) {
                        if (keyPhrase.isDeleted()) {
                            db.execSQL(String.format("DELETE FROM %s WHERE %s = ? AND %s = ? AND %s = ?", KeyPhraseTable.NAME, KeyPhraseTable.Columns.MYLET_RDNS, KeyPhraseTable.Columns.KEY_PHRASE, KeyPhraseTable.Columns.LANGUAGE_ID), new String[]{keyPhrase.getMyletRdns(), keyPhrase.getKeyphrase(), String.valueOf(keyPhrase.getLanguageId())});
                        } else {
                            long keyPhraseId = 0;
                            Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ? AND %s = ? LIMIT 1", KeyPhraseTable.Columns.ID, KeyPhraseTable.NAME, KeyPhraseTable.Columns.MYLET_RDNS, KeyPhraseTable.Columns.KEY_PHRASE, KeyPhraseTable.Columns.LANGUAGE_ID), new String[]{keyPhrase.getMyletRdns(), keyPhrase.getKeyphrase(), String.valueOf(keyPhrase.getLanguageId())});
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    keyPhraseId = cursor.getLong(cursor.getColumnIndex(KeyPhraseTable.Columns.ID));
                                }
                                cursor.close();
                            }
                            if (keyPhraseId != 0) {
                                db.execSQL(String.format("UPDATE %s SET %s = ? WHERE %s = ?", KeyPhraseTable.NAME, KeyPhraseTable.Columns.LAST_UPDATE_TIME, KeyPhraseTable.Columns.ID), new String[]{String.valueOf(DateUtils.getTimeFromString(keyPhrase.getLastUpdateTime())), String.valueOf(keyPhraseId)});
                            } else {
                                insertKeyPhrase(db, keyPhrase.getKeyphrase(), keyPhrase.getMyletRdns(), keyPhrase.getLanguageId(), DateUtils.getTimeFromString(keyPhrase.getLastUpdateTime()));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the non-deleted associations of one local record. Only recordid and myletRdns are
     * filled in; the id, the deleted flag and the time keep the Association defaults.
     */
    public List<Association> getAssociationsByRecordId(long recordId) {
        List<Association> listAssociations = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(AssociationTable.NAME, null, AssociationTable.Columns.RECORD_ID + " = ? AND " + AssociationTable.Columns.IS_DELETED + " = 0", new String[]{String.valueOf(recordId)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Association association = new Association();
                    association.setRecordId(cursor.getLong(cursor.getColumnIndex(AssociationTable.Columns.RECORD_ID)));
                    association.setMyletRdns(cursor.getString(cursor.getColumnIndex(AssociationTable.Columns.MYLET_RDNS)));
                    listAssociations.add(association);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return listAssociations;
    }

    /**
     * Returns the non-deleted key phrases of one mylet with each language's name joined in. The
     * inner join drops any phrase whose languageid has no sttlanguage row.
     */
    public List<KeyPhrase> getKeyPhrases(String myletRdns) {
        List<KeyPhrase> listKeyPhrases = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT t1." + KeyPhraseTable.Columns.ID + ", " +
                "t1." + KeyPhraseTable.Columns.MYLET_RDNS + ", " +
                "t1." + KeyPhraseTable.Columns.KEY_PHRASE + ", " +
                "t1." + KeyPhraseTable.Columns.LANGUAGE_ID + ", " +
                "t2." + LanguageTable.Columns.NAME + " " +
                "FROM " + KeyPhraseTable.NAME + " as t1 " +
                "INNER JOIN " + LanguageTable.NAME + " as t2 " +
                "ON t1." + KeyPhraseTable.Columns.LANGUAGE_ID + " = t2." + LanguageTable.Columns.ID + " " +
                "WHERE t1." + KeyPhraseTable.Columns.MYLET_RDNS + " = ? " +
                "AND t1." + KeyPhraseTable.Columns.IS_DELETED + " = 0", new String[]{myletRdns});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    KeyPhrase keyPhrase = new KeyPhrase();
                    keyPhrase.setId(cursor.getLong(cursor.getColumnIndex(KeyPhraseTable.Columns.ID)));
                    keyPhrase.setMyletRdns(cursor.getString(cursor.getColumnIndex(KeyPhraseTable.Columns.MYLET_RDNS)));
                    keyPhrase.setKeyPhrase(cursor.getString(cursor.getColumnIndex(KeyPhraseTable.Columns.KEY_PHRASE)));
                    keyPhrase.setLanguageId(cursor.getInt(cursor.getColumnIndex(KeyPhraseTable.Columns.LANGUAGE_ID)));
                    keyPhrase.setLanguageName(cursor.getString(cursor.getColumnIndex(LanguageTable.Columns.NAME)));
                    listKeyPhrases.add(keyPhrase);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return listKeyPhrases;
    }

    /**
     * Stores the plan under its own planid rather than a generated key. If the schema rejects the
     * row, insert returns -1 without throwing, and that result is ignored.
     */
    public void insertSubscriptionPlan(final SubscriptionPlan subscriptionPlan) {
        Transaction transaction = new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(SubscriptionPlanTable.Columns.ID, subscriptionPlan.getId());
                values.put(SubscriptionPlanTable.Columns.AMOUNT, subscriptionPlan.getAmount());
                values.put(SubscriptionPlanTable.Columns.NAME, subscriptionPlan.getName());
                values.put(SubscriptionPlanTable.Columns.COUNT_TRANSACTIONS, subscriptionPlan.getCountTransactions());
                db.insert(SubscriptionPlanTable.NAME, null, values);
            }
        };
        executeTransaction(getWritableDatabase(), transaction);
    }

    /**
     * Returns every plan in table order; an empty table gives an empty list.
     */
    public List<SubscriptionPlan> getSubscriptionPlans() {
        final List<SubscriptionPlan> listSubscriptionPlans = new ArrayList<>();
        final String query = String.format("SELECT * FROM %s", SubscriptionPlanTable.NAME);
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    listSubscriptionPlans.add(SubscriptionPlan.createObject(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return listSubscriptionPlans;
    }

    /**
     * Returns null when no plan has this id.
     */
    public SubscriptionPlan getSubscriptionPlanById(String planId) {
        SubscriptionPlan subscriptionPlan = null;
        final String query = String.format("SELECT * FROM %s WHERE %s = ?", SubscriptionPlanTable.NAME, SubscriptionPlanTable.Columns.ID);
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(planId)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                subscriptionPlan = SubscriptionPlan.createObject(cursor);
            }
            cursor.close();
        }
        return subscriptionPlan;
    }

    /**
     * Deletes every plan in one transaction.
     */
    public void clearSubscriptionPlans() {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                db.delete(SubscriptionPlanTable.NAME, null, null);
            }
        });
    }

    /**
     * Stores one card source with its id, card details and billing address fields in its own
     * transaction; the insert result is ignored.
     */
    public void insertStripeSource(final StripeSource stripeSource) {
        Transaction transaction = new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(StripeSourcesTable.Columns.CARD_ID, stripeSource.getCardId());
                values.put(StripeSourcesTable.Columns.BRAND, stripeSource.getBrand());
                values.put(StripeSourcesTable.Columns.LAST4, stripeSource.getLast4());
                values.put(StripeSourcesTable.Columns.EXP_MONTH, stripeSource.getExpMonth());
                values.put(StripeSourcesTable.Columns.EXP_YEAR, stripeSource.getExpYear());
                values.put(StripeSourcesTable.Columns.FUNDING, stripeSource.getFunding());
                values.put(StripeSourcesTable.Columns.NAME, stripeSource.getName());
                values.put(StripeSourcesTable.Columns.ADDRESS_LINE1, stripeSource.getAddressLine1());
                values.put(StripeSourcesTable.Columns.ADDRESS_LINE2, stripeSource.getAddressLine2());
                values.put(StripeSourcesTable.Columns.ADDRESS_CITY, stripeSource.getAddressCity());
                values.put(StripeSourcesTable.Columns.ADDRESS_STATE, stripeSource.getAddressState());
                values.put(StripeSourcesTable.Columns.ADDRESS_ZIP, stripeSource.getAddressZip());
                values.put(StripeSourcesTable.Columns.ADDRESS_COUNTRY, stripeSource.getAddressCountry());
                db.insert(StripeSourcesTable.NAME, null, values);
            }
        };
        executeTransaction(getWritableDatabase(), transaction);
    }

    /**
     * Returns all card sources ordered by the last4 column ascending.
     */
    public List<StripeSource> getStripeSources() {
        final List<StripeSource> listStripeSources = new ArrayList<>();
        final String query = String.format("SELECT * FROM %s ORDER BY %s ASC", StripeSourcesTable.NAME, StripeSourcesTable.Columns.LAST4);
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    listStripeSources.add(StripeSource.createObject(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return listStripeSources;
    }

    /**
     * Returns null when no source has this cardid.
     */
    public StripeSource getStripeSourceById(String sourceId) {
        StripeSource stripeSource = null;
        final String query = String.format("SELECT * FROM %s WHERE %s = ?", StripeSourcesTable.NAME, StripeSourcesTable.Columns.CARD_ID);
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(sourceId)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                stripeSource = StripeSource.createObject(cursor);
            }
            cursor.close();
        }
        return stripeSource;
    }

    /**
     * Deletes every card source in one transaction.
     */
    public void clearStripeSources() {
        executeTransaction(getWritableDatabase(), new Transaction() {
            @Override
            void execute(SQLiteDatabase db) {
                db.delete(StripeSourcesTable.NAME, null, null);
            }
        });
    }

    /**
     * Returns true when the provider has both a link to the language in sttproviderlanguage and a
     * link to the codec in sttprovideraudiocodec. Example: provider 1, language 3 and codec 2 give
     * true only if both link rows exist. Only whether a row comes back matters.
     */
    public boolean doesProviderSupportCodecAndLanguage(int providerId, int languageId, int codecId) {
        final String query = "SELECT p." + Provider.Columns.ID + ' ' +
                "FROM " + Provider.NAME + " p " +
                "INNER JOIN " + ProviderLanguage.NAME + " pl ON p." + Provider.Columns.ID + " = pl.sttproviderid " +
                "INNER JOIN " + ProviderAudioCodec.NAME + " ac on p." + Provider.Columns.ID + " = ac.sttproviderid " +
                "WHERE p." + Provider.Columns.ID + " = ? AND pl.sttlanguageid = ? AND ac.audiocodecid = ?";
        boolean support = false;
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(providerId), String.valueOf(languageId), String.valueOf(codecId)});
        if (cursor != null) {
            // moveToFirst is true exactly when at least one joined row matched.
            support = cursor.moveToFirst();
            cursor.close();
        }
        return support;
    }

    /**
     * Maps a bit depth and sample rate to an audiocodecid. The first match wins, and 0 is
     * returned, with a debug log, when no codec has that pair.
     */
    public int getCodecId(int bitDepth, int rate) {
        final String query = String.format("SELECT audiocodecid FROM %s WHERE bitdepth = ? AND rate = ?", AudioCodec.NAME);
        int codecId = 0;
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(bitDepth), String.valueOf(rate)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                codecId = cursor.getInt(0);
            } else {
                LogUtils.mLogD(TAG, "Cannot find codec id for bit depth: " + bitDepth + ", rate: " + rate);
            }
            cursor.close();
        }
        return codecId;
    }

    /**
     * Never returns null: an unknown id gives a fresh Language, so callers such as
     * getSelectedLangName read its default fields.
     */
    private Language getLanguageById(int languageId) {
        Language language = new Language();
        final String selection = String.format("%s = ?", LanguageTable.Columns.ID);
        final String[] selectionArgs = {
                String.valueOf(languageId)
        };
        Cursor cursor = getReadableDatabase().query(LanguageTable.NAME, null, selection, selectionArgs, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                language = Language.createObject(cursor);
            }
            cursor.close();
        }
        return language;
    }

    /**
     * Writes the name, ISO code and active flag for the language's id as a single update, with no
     * transaction of its own.
     */
    private void updateLanguage(Language language) {
        ContentValues values = new ContentValues();
        values.put(LanguageTable.Columns.NAME, language.getLanguageName());
        values.put(LanguageTable.Columns.ISO, language.getLanguageIso());
        values.put(LanguageTable.Columns.ACTIVE, language.getActive());
        String whereClause = String.format("%s = ?", LanguageTable.Columns.ID);
        String[] whereArgs = {String.valueOf(language.getLanguageId())};
        getWritableDatabase().update(LanguageTable.NAME, values, whereClause, whereArgs);
    }

    /**
     * Called inside saveMyletFromNet's transaction. getWritableDatabase returns the helper's open
     * database, so this insert commits or rolls back with that batch.
     */
    private void insertMylet(Mylet mylet) {
        ContentValues values = new ContentValues();
        values.put(MyletTable.Columns.TITLE, mylet.getTitle());
        values.put(MyletTable.Columns.MYLET_RDNS, mylet.getMyletRdns());
        values.put(MyletTable.Columns.ICON_URL, mylet.getIconUrl());
        values.put(MyletTable.Columns.LAST_UPDATE_TIME, mylet.getLastUpdateTime());
        values.put(MyletTable.Columns.VERSION, mylet.getVersion());
        getWritableDatabase().insert(MyletTable.NAME, null, values);
    }

    /**
     * isOwned goes through the ContentValues boolean put, so SQLite stores it as 1 or 0.
     */
    private void insertMarketMylet(MarketMylet mylet) {
        ContentValues values = new ContentValues();
        values.put(MarketMyletTable.Columns.TITLE, mylet.getTitle());
        values.put(MarketMyletTable.Columns.MYLET_RDNS, mylet.getMyletRdns());
        values.put(MarketMyletTable.Columns.ICON_URL, mylet.getIconUrl());
        values.put(MarketMyletTable.Columns.VERSION, mylet.getVersion());
        values.put(MarketMyletTable.Columns.VERSION_ID, mylet.getVersionId());
        values.put(MarketMyletTable.Columns.INSTALLED_VERSION_ID, mylet.getInstalledVersionId());
        values.put(MarketMyletTable.Columns.PUBLISHER, mylet.getPublisher());
        values.put(MarketMyletTable.Columns.CATEGORY, mylet.getCategory());
        values.put(MarketMyletTable.Columns.IS_OWNED, mylet.isOwned());
        getWritableDatabase().insert(MarketMyletTable.NAME, null, values);
    }

    /**
     * Returns null when no mylet has this rdns; saveMyletFromNet relies on that null to choose the
     * insert path.
     */
    public Mylet getMyletByRdns(String myletRdns) {
        final String selection = String.format("%s = ?", MyletTable.Columns.MYLET_RDNS);
        final String[] selectionArgs = {
                myletRdns
        };
        return getMylet(selection, selectionArgs);
    }

    /**
     * Changes only lastupdatetime, matching the row by myletRdns.
     */
    private void updateMylet(Mylet mylet) {
        ContentValues values = new ContentValues();
        values.put(MyletTable.Columns.LAST_UPDATE_TIME, mylet.getLastUpdateTime());
        String whereClause = String.format("%s = ?", MyletTable.Columns.MYLET_RDNS);
        String[] whereArgs = {String.valueOf(mylet.getMyletRdns())};
        getWritableDatabase().update(MyletTable.NAME, values, whereClause, whereArgs);
    }

    /**
     * Deletes by myletRdns, so every row with that value goes.
     */
    private void deleteMylet(Mylet mylet) {
        String whereClause = String.format("%s = ?", MyletTable.Columns.MYLET_RDNS);
        String[] whereArgs = {String.valueOf(mylet.getMyletRdns())};
        getWritableDatabase().delete(MyletTable.NAME, whereClause, whereArgs);
    }

    /**
     * An OR lookup. If the server id and the marker point at two different rows, the query has no
     * ORDER BY, so which row comes back is not fixed.
     */
    private com.cybedex.model.Record getRecordByIdOrMarker(long id, long marker) {
        final String selection = String.format("%s = ? OR %s = ?", MyletRecordTable.Columns.MYLE_RECORD_ID, MyletRecordTable.Columns.ID);
        final String[] selectionArgs = {
                String.valueOf(id),
                String.valueOf(marker)
        };
        return getRecord(selection, selectionArgs);
    }

    /**
     * Builds the full row from the Record and stores the new rowid back on it. The server id,
     * provider and codec are written only when positive, so a record without them gets the column
     * default rather than 0. audiotimestamp records the insertion time, not the record's own time.
     */
    private void insertRecord(com.cybedex.model.Record record, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        long myleRecordId = record.welreZaRecordId();
        if (myleRecordId > 0) {
            values.put(MyletRecordTable.Columns.MYLE_RECORD_ID, myleRecordId);
        }
        values.put(MyletRecordTable.Columns.FILENAME, record.getFilename());
        values.put(MyletRecordTable.Columns.CATEGORY_ID, record.getCategoryId());
        values.put(MyletRecordTable.Columns.LANGUAGE_ID, record.getLanguage());
        int providerId = record.getProviderId();
        if (providerId > 0) {
            values.put(MyletRecordTable.Columns.PROVIDER_ID, providerId);
        }
        int audioCodecId = record.getAudioCodecId();
        if (audioCodecId > 0) {
            values.put(MyletRecordTable.Columns.AUDIO_CODEC_ID, audioCodecId);
        }
        values.put(MyletRecordTable.Columns.AUDIO_TIMESTAMP, System.currentTimeMillis());
        values.put(MyletRecordTable.Columns.TIME, record.getTime());
        values.put(MyletRecordTable.Columns.TEXT, record.getText());
        values.put(MyletRecordTable.Columns.LAST_UPDATE_TIME, record.getLastUpdateTime());
        values.put(MyletRecordTable.Columns.IS_DELETED, record.isDeleted());
        values.put(MyletRecordTable.Columns.LONGITUDE, record.getLongitude());
        values.put(MyletRecordTable.Columns.LATITUDE, record.getLatitude());
        values.put(MyletRecordTable.Columns.ALTITUDE, record.getAltitude());
        values.put(MyletRecordTable.Columns.TAP_MAC, record.getTapMac());
        values.put(MyletRecordTable.Columns.HW_VERSION, record.getHwVersion());
        values.put(MyletRecordTable.Columns.FW_VERSION, record.getFwVersion());
        long rowId = db.insert(MyletRecordTable.NAME, null, values);
        // Set even when the insert fails, in which case the id becomes -1.
        record.setRecordId(rowId);
    }

    /**
     * Overwrites the row with this local recordid. Unlike insertRecord, it never writes
     * audiotimestamp, hwversion or fwversion. It writes tapmac only when non-null and skips the
     * server id, provider and codec when not positive, so those keep their stored values.
     */
    private void updateRecord(com.cybedex.model.Record record, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        long myleRecordId = record.welreZaRecordId();
        if (myleRecordId > 0) {
            values.put(MyletRecordTable.Columns.MYLE_RECORD_ID, myleRecordId);
        }
        values.put(MyletRecordTable.Columns.FILENAME, record.getFilename());
        values.put(MyletRecordTable.Columns.TIME, record.getTime());
        values.put(MyletRecordTable.Columns.TEXT, record.getText());
        values.put(MyletRecordTable.Columns.LAST_UPDATE_TIME, record.getLastUpdateTime());
        values.put(MyletRecordTable.Columns.IS_DELETED, record.isDeleted());
        values.put(MyletRecordTable.Columns.LONGITUDE, record.getLongitude());
        values.put(MyletRecordTable.Columns.LATITUDE, record.getLatitude());
        values.put(MyletRecordTable.Columns.ALTITUDE, record.getAltitude());
        values.put(MyletRecordTable.Columns.LANGUAGE_ID, record.getLanguage());
        int providerId = record.getProviderId();
        if (providerId > 0) {
            values.put(MyletRecordTable.Columns.PROVIDER_ID, providerId);
        }
        int audioCodecId = record.getAudioCodecId();
        if (audioCodecId > 0) {
            values.put(MyletRecordTable.Columns.AUDIO_CODEC_ID, audioCodecId);
        }
        values.put(MyletRecordTable.Columns.CATEGORY_ID, record.getCategoryId());
        if (record.getTapMac() != null) {
            values.put(MyletRecordTable.Columns.TAP_MAC, record.getTapMac());
        }
        String whereClause = String.format("%s = ?", MyletRecordTable.Columns.ID);
        String[] whereArgs = {String.valueOf(record.getRecordId())};
        db.update(MyletRecordTable.NAME, values, whereClause, whereArgs);
    }

    /**
     * Only the record's local id is used; deleting an id with no row changes nothing.
     */
    private void deleteRecord(com.cybedex.model.Record record, SQLiteDatabase db) {
        String whereClause = String.format("%s = ?", MyletRecordTable.Columns.ID);
        String[] whereArgs = {String.valueOf(record.getRecordId())};
        db.delete(MyletRecordTable.NAME, whereClause, whereArgs);
    }

    /**
     * Uses getWritableDatabase, so when called from insertAction or updatePendingTranscript inside
     * a transaction it joins that transaction. actionid must already be set on the transcript, as
     * insertAction does.
     */
    private void insertPendingTranscript(PendingTranscript pendingTranscript) {
        ContentValues values = new ContentValues();
        values.put(PendingTranscriptTable.Columns.ACTION_ID, pendingTranscript.getActionId());
        values.put(PendingTranscriptTable.Columns.TEXT, pendingTranscript.getText());
        getWritableDatabase().insert(PendingTranscriptTable.NAME, null, values);
    }

    /**
     * Upsert: it updates the row with this transcript id and, when no row changed, inserts the
     * transcript as a new row under its actionid.
     */
    private void updatePendingTranscript(PendingTranscript pendingTranscript) {
        ContentValues values = new ContentValues();
        values.put(PendingTranscriptTable.Columns.ACTION_ID, pendingTranscript.getActionId());
        values.put(PendingTranscriptTable.Columns.TEXT, pendingTranscript.getText());
        String whereClause = String.format("%s = ?", PendingTranscriptTable.Columns.ID);
        String[] whereArgs = {String.valueOf(pendingTranscript.getId())};
        int numberRows = getWritableDatabase().update(PendingTranscriptTable.NAME, values, whereClause, whereArgs);
        if (numberRows == 0) {
            insertPendingTranscript(pendingTranscript);
        }
    }

    /**
     * Loads at most one action matching the selection, with its transcripts attached, or returns
     * null when none matches. orderBy decides which row wins when several match.
     */
    private PendingAction getAction(String selection, String[] selectionArgs, String orderBy) {
        PendingAction pendingAction = null;
        Cursor cursor = getReadableDatabase().query(PendingActionTable.NAME, null, selection, selectionArgs, null, null, orderBy, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                pendingAction = PendingAction.createObject(cursor);
                pendingAction.setPendingTranscript(getListPendingTranscripts(pendingAction.getActionId()));
            }
            cursor.close();
        }
        return pendingAction;
    }

    /**
     * Returns all transcripts with this actionid in table order; the list is empty, not null, when
     * there are none.
     */
    private List<PendingTranscript> getListPendingTranscripts(long actionId) {
        List<PendingTranscript> listPendingTranscripts = new ArrayList<>();
        String selection = String.format("%s = ?", PendingTranscriptTable.Columns.ACTION_ID);
        String[] selectionArgs = {String.valueOf(actionId)};
        Cursor cursor = getReadableDatabase().query(PendingTranscriptTable.NAME, null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    listPendingTranscripts.add(PendingTranscript.createObject(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        return listPendingTranscripts;
    }

    /**
     * Shared reader for record lists; null selection and args mean every row, and orderBy is
     * passed through as given.
     */
    private List<com.cybedex.model.Record> getListRecords(String selection, String[] selectionArgs, String orderBy) {
        List<com.cybedex.model.Record> listRecords = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(MyletRecordTable.NAME, null, selection, selectionArgs, null, null, orderBy);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    listRecords.add(com.cybedex.model.Record.createObject(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return listRecords;
    }

    /**
     * Returns the first matching record, or null when none matches; callers rely on that null to
     * tell insert from update.
     */
    private com.cybedex.model.Record getRecord(final String selection, final String[] selectionArgs) {
        com.cybedex.model.Record record = null;
        Cursor cursor = getReadableDatabase().query(MyletRecordTable.NAME, null, selection, selectionArgs, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                record = com.cybedex.model.Record.createObject(cursor);
            }
            cursor.close();
        }
        return record;
    }

    /**
     * Returns the first matching association, or null when none matches.
     */
    private Association getAssociation(final String selection, final String[] selectionArgs) {
        Association association = null;
        Cursor cursor = getReadableDatabase().query(AssociationTable.NAME, null, selection, selectionArgs, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                association = Association.createObject(cursor);
            }
            cursor.close();
        }
        return association;
    }

    /**
     * Returns the first matching key phrase, or null when none matches.
     */
    private KeyPhrase getKeyPhrase(final String selection, final String[] selectionArgs) {
        KeyPhrase keyPhrase = null;
        Cursor cursor = getReadableDatabase().query(KeyPhraseTable.NAME, null, selection, selectionArgs, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                keyPhrase = KeyPhrase.createObject(cursor);
            }
            cursor.close();
        }
        return keyPhrase;
    }

    /**
     * Returns the first matching mylet, or null when none matches.
     */
    private Mylet getMylet(final String selection, final String[] selectionArgs) {
        Mylet mylet = null;
        Cursor cursor = getReadableDatabase().query(MyletTable.NAME, null, selection, selectionArgs, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mylet = Mylet.createObject(cursor);
            }
            cursor.close();
        }
        return mylet;
    }

    /**
     * Inserts through the passed db with execSQL so that it runs inside the caller's transaction;
     * unlike the other overload, it returns no rowid.
     */
    private void insertKeyPhrase(SQLiteDatabase db, String keyPhrase, String myletRdns, int languageId, long lastUpdateTime) {
        db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s) VALUES (?, ?, ?, ?)", KeyPhraseTable.NAME, KeyPhraseTable.Columns.MYLET_RDNS, KeyPhraseTable.Columns.KEY_PHRASE, KeyPhraseTable.Columns.LANGUAGE_ID, KeyPhraseTable.Columns.LAST_UPDATE_TIME), new String[]{myletRdns, keyPhrase, String.valueOf(languageId), String.valueOf(lastUpdateTime)});
    }

    /**
     * Writes the phrase text, rdns, language and deleted flag back to the row with this id,
     * outside any transaction of its own.
     */
    private void updateKeyPhrase(KeyPhrase keyPhrase) {
        ContentValues values = new ContentValues();
        values.put(KeyPhraseTable.Columns.KEY_PHRASE, keyPhrase.getKeyPhrase());
        values.put(KeyPhraseTable.Columns.MYLET_RDNS, keyPhrase.getMyletRdns());
        values.put(KeyPhraseTable.Columns.LANGUAGE_ID, keyPhrase.getLanguageId());
        values.put(KeyPhraseTable.Columns.LANGUAGE_ID, keyPhrase.getLanguageId());
        values.put(KeyPhraseTable.Columns.IS_DELETED, keyPhrase.isDeleted());
        String whereClause = String.format("%s = ?", KeyPhraseTable.Columns.ID);
        String[] whereArgs = {String.valueOf(keyPhrase.getId())};
        getWritableDatabase().update(KeyPhraseTable.NAME, values, whereClause, whereArgs);
    }

    /**
     * Writes recordid, myletRdns and the deleted flag back to the row with this association id.
     */
    private void updateAssociation(Association association) {
        ContentValues values = new ContentValues();
        values.put(AssociationTable.Columns.RECORD_ID, association.getRecordId());
        values.put(AssociationTable.Columns.MYLET_RDNS, association.getMyletRdns());
        values.put(AssociationTable.Columns.IS_DELETED, association.isDeleted());
        String whereClause = String.format("%s = ?", AssociationTable.Columns.ID);
        String[] whereArgs = {String.valueOf(association.getId())};
        getWritableDatabase().update(AssociationTable.NAME, values, whereClause, whereArgs);
    }

    /**
     * Commits only if execute returns normally. Any exception skips setTransactionSuccessful, so
     * endTransaction rolls back and the exception reaches the caller. Called while a transaction
     * is already open on the same database, this becomes a nested transaction, and a failed inner
     * one makes the outer one roll back too.
     */
    private void executeTransaction(SQLiteDatabase db, Transaction transaction) {
        db.beginTransaction();
        try {
            transaction.execute(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs a write statement through rawQuery and returns how many rows it changed, or 0 if the
     * count cannot be read. The statement is only stepped when its cursor is first moved, so
     * moveToFirst is what actually performs the write.
     */
    private long executeTransactionAsRawQuery(SQLiteDatabase db, String query, String[] args) {
        long result = 0;
        db.beginTransaction();
        try {
            Cursor updatingResult = db.rawQuery(query, args);
            if (updatingResult != null) {
                updatingResult.moveToFirst();
                updatingResult.close();
            }
            // changes() counts the rows changed by the most recent INSERT, UPDATE or DELETE on
            // this connection, which the open transaction keeps the same as the one used above.
            Cursor updatedRows = db.rawQuery("SELECT changes() AS affected_row_count", null);
            if (updatedRows != null) {
                if (updatedRows.moveToFirst()) {
                    result = updatedRows.getLong(updatedRows.getColumnIndex("affected_row_count"));
                }
                updatedRows.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Base for the anonymous blocks passed to executeTransaction: each block overrides execute,
     * and longResult lets it hand a value such as a new rowid back to the method that created it.
     */
    private abstract class Transaction {
        /**
         * Written inside execute and read after executeTransaction returns; it stays 0 if the
         * block never sets it.
         */
        long longResult;

        void execute(SQLiteDatabase db) {
        }
    }

    /**
     * Table and column names for card sources, used by insertStripeSource and the readers; they
     * must match the schema in the asset script.
     */
    public interface StripeSourcesTable {
        String NAME = "stripe_sources";

        interface Columns {
            String CARD_ID = "cardid";
            String BRAND = "brand";
            String LAST4 = "last4";
            String EXP_MONTH = "expmonth";
            String EXP_YEAR = "expyear";
            String FUNDING = "funding";
            String NAME = "name";
            String ADDRESS_LINE1 = "addressline1";
            String ADDRESS_LINE2 = "addressline2";
            String ADDRESS_CITY = "addresscity";
            String ADDRESS_STATE = "addressstate";
            String ADDRESS_ZIP = "addresszip";
            String ADDRESS_COUNTRY = "addresscountry";
        }
    }

    /**
     * planid is the plan's own key, written as given by insertSubscriptionPlan.
     */
    public interface SubscriptionPlanTable {
        String NAME = "subscription_plan";

        interface Columns {
            String ID = "planid";
            String AMOUNT = "amount";
            String NAME = "name";
            String COUNT_TRANSACTIONS = "count_transactions";
        }
    }

    /**
     * Shares column names with MyletTable, including myletrdns, which identifies the same mylet in
     * both tables by value.
     */
    public interface MarketMyletTable {
        String NAME = "market_mylet";

        interface Columns {
            String ID = "myletid";
            String TITLE = "title";
            String MYLET_RDNS = "myletrdns";
            String ICON_URL = "iconurl";
            String VERSION = "version";
            String VERSION_ID = "versionid";
            String INSTALLED_VERSION_ID = "installedversionid";
            String PUBLISHER = "publisher";
            String CATEGORY = "category";
            String IS_OWNED = "isowned";
        }
    }

    /**
     * isdeleted marks local soft deletes; lastupdatetime is 0 for phrases added locally until a
     * server time arrives.
     */
    public interface KeyPhraseTable {
        String NAME = "key_phrase";

        interface Columns {
            String ID = "keyphraseid";
            String MYLET_RDNS = "myletrdns";
            String KEY_PHRASE = "keyphrase";
            String LANGUAGE_ID = "languageid";
            String IS_DELETED = "isdeleted";
            String LAST_UPDATE_TIME = "lastupdatetime";
        }
    }

    /**
     * recordid holds the local mylerecord recordid, not the server id; saveAssociationsFromNet
     * maps server ids to local ones before writing.
     */
    public interface AssociationTable {
        String NAME = "association";

        interface Columns {
            String ID = "associationid";
            String RECORD_ID = "recordid";
            String MYLET_RDNS = "myletrdns";
            String IS_DELETED = "isdeleted";
            String LAST_UPDATE_TIME = "lastupdatetime";
        }
    }

    /**
     * getListCountries sorts on NAME.
     */
    public interface CountryTable {
        String NAME = "country";

        interface Columns {
            String ID = "countryid";
            String NAME = "name";
            String CODE = "code";
        }
    }

    public interface CurrentSettings {
        String NAME = "currentsettings";
    }

    public interface MyleRecordGroup {
        String NAME = "mylerecordgroup";
    }

    public interface MyleGroup {
        String NAME = "mylegroup";
    }

    public interface Category {
        String NAME = "category";
    }

    /**
     * Used in doesProviderSupportCodecAndLanguage, which spells its link columns sttproviderid and
     * audiocodecid inline.
     */
    public interface ProviderAudioCodec {
        String NAME = "sttprovideraudiocodec";
    }

    /**
     * getCodecId reads audiocodecid, bitdepth and rate from this table by their literal names.
     */
    public interface AudioCodec {
        String NAME = "audiocodec";
    }

    /**
     * Joined in getLanguages and doesProviderSupportCodecAndLanguage through the inline columns
     * sttproviderid and sttlanguageid.
     */
    public interface ProviderLanguage {
        String NAME = "sttproviderlanguage";
    }

    /**
     * getLanguages filters on ID with a fixed list of ids.
     */
    public interface Provider {
        String NAME = "sttprovider";

        interface Columns {
            String ID = "sttproviderid";
            String NAME = "sttprovidername";
        }
    }

    /**
     * currtime holds Location.getTime(), the fix time in milliseconds since the epoch.
     */
    public interface LocationTable {
        String NAME = "position_log";

        interface Columns {
            String CURRENT_TIME = "currtime";
            String LONGITUDE = "longitude";
            String LATITUDE = "latitude";
            String ALTITUDE = "altitude";
        }
    }

    /**
     * actionid links each transcript to pending_actions.actionid; deleteAction removes transcripts
     * before their action.
     */
    public interface PendingTranscriptTable {
        String NAME = "pending_transcripts";

        interface Columns {
            String ID = "transcriptid";
            String ACTION_ID = "actionid";
            String TEXT = "text";
        }
    }

    /**
     * delay is 0 or a timestamp compared with System.currentTimeMillis(), so an action becomes due
     * once now reaches it.
     */
    public interface PendingActionTable {
        String NAME = "pending_actions";

        interface Columns {
            String ID = "actionid";
            String ACTION = "action";
            String BUSY = "busy";
            String ADDED_TIME = "addedtime";
            String RETRY_COUNT = "retrycount";
            String RECORD_ID = "recordid";
            String ASSOCIATION_ID = "associationid";
            String DELAY = "delay";
            String KEY_PHRASE_ID = "keyphraseid";
        }
    }

    /**
     * ACTIVE holds LANGUAGE_ACTIVE or LANGUAGE_NOT_ACTIVE.
     */
    public interface LanguageTable {
        String NAME = "sttlanguage";

        interface Columns {
            String ID = "sttlanguageid";
            String NAME = "sttlanguagename";
            String ISO = "sttlanguageiso";
            String ACTIVE = "active";
        }
    }

    /**
     * recordid is the local key and mylerecordid the server's id.
     */
    public interface MyletRecordTable {
        String NAME = "mylerecord";

        interface Columns {
            String ID = "recordid";
            String MYLE_RECORD_ID = "mylerecordid";
            String FILENAME = "filename";
            String TEXT = "text";
            String AUDIO_TIMESTAMP = "audiotimestamp";
            String TIME = "recordtimestamp";
            String IS_DELETED = "isdeleted";
            String LONGITUDE = "longitude";
            String LATITUDE = "latitude";
            String ALTITUDE = "altitude";
            String LANGUAGE_ID = "sttlanguageid";
            String PROVIDER_ID = "sttproviderid";
            String AUDIO_CODEC_ID = "audiocodecid";
            String CATEGORY_ID = "categoryid";
            String LAST_UPDATE_TIME = "lastupdatetime";
            String TAP_MAC = "tapmac";
            String HW_VERSION = "hwversion";
            String FW_VERSION = "fwversion";
            /**
             * Used here only as the alias of the computed EXISTS flag in getActualRecordsList.
             */
            String HAS_ASSOCIATION = "hasassociation";
        }
    }

    /**
     * myletrdns is the key by which saveMyletFromNet matches server mylets to these rows.
     */
    public interface MyletTable {
        String NAME = "mylet";

        interface Columns {
            String ID = "myletid";
            String TITLE = "title";
            String MYLET_RDNS = "myletrdns";
            String ICON_URL = "iconurl";
            String LAST_UPDATE_TIME = "lastupdatetime";
            String VERSION = "version";
        }
    }
}
