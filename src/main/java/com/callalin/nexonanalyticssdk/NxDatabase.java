/*
 * Stores analytics log entries in a local SQLite database and hands them back in batches for
 * sending, alongside per-type delivery tallies and funnel names. Each log row keeps a passing time
 * relative to the base time of its log_common_info row. loadNxLogInfo joins the two tables to
 * build one bracketed batch string plus a matching id list in two shared builders, which
 * getBulkLog and getLogIds read and then reset. Summary rows collect outcome counts per log type
 * until popSummaryInfo folds them into a nested map and empties the table. A static instance must
 * be made with create before getInstance returns anything other than null.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single helper instance over the "nxlog" database; it also holds the builders and type list
 * filled by loadNxLogInfo between calls.
 */
class NxDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "nxlog";

    /**
     * Raising this runs onUpgrade on existing installs; its switch handles versions 1 and 2 only.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String TABLE_NAME_LOG = "log";
    private static final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";
    private static final String TABLE_NAME_SUMMARY_INFO = "summary_info";
    private static final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";
    private static final String TABLE_NAME_FUNNELS = "funnels";

    private static final String COLUMN_LOGID = "log_id";
    private static final String COLUMN_CONTENTS = "contents";
    private static final String COLUMN_PASSINGTIME = "passing_time";
    private static final String COLUMN_BASETIME = "base_time";
    private static final String COLUMN_TIMESYNC = "time_sync";
    private static final String COLUMN_LOG_KEY = "log_key";
    private static final String COLUMN_LOG_TYPE = "log_type";
    private static final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";
    private static final String COLUMN_SUMMARY_TYPE = "summary_type";
    private static final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";
    private static final String COLUMN_FUNNEL_ID = "funnel_id";
    private static final String COLUMN_FUNNEL_NAME = "funnel_name";

    /**
     * Values stored in is_nxlog_type; insertBulkSummaryInfo and loadNxLogInfo only act on rows
     * equal to IS_NXLOG.
     */
    public static final int IS_NOT_NXLOG = 0;
    public static final int IS_NXLOG = 1;

    /**
     * Set by create and returned by getInstance; a second create replaces the earlier instance.
     */
    private static NxDatabase database = null;

    interface JournalMode {
        String OFF = "OFF";
        String PERSIST = "PERSIST";
        String WAL = "WAL";
        String TRUNCATE = "TRUNCATE";
    }

    interface SyncLevel {
        int OFF = 0;
        int NORMAL = 1;
        int FULL = 2;
        int EXTRA = 3;
    }

    private final String QUERY_PRAGMA_SYNC = "PRAGMA synchronous=";
    private final String QUERY_PRAGMA_JOURNA = "PRAGMA journal_mode=";


    /**
     * Each log row points at one log_common_info row through log_key; its passing_time is added to
     * that row's base_time when the batch is built.
     */
    private final String QUERY_CREATE_LOG_TABLE =
            "CREATE TABLE " + TABLE_NAME_LOG + "(" +
                    COLUMN_LOGID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_CONTENTS + " TEXT, " +
                    COLUMN_PASSINGTIME + " INTEGER, " +
                    COLUMN_LOG_KEY + " INTEGER, " +
                    COLUMN_LOG_TYPE + " TEXT, " +
                    COLUMN_IS_NXLOG_TYPE + " INTEGER, " +
                    "FOREIGN KEY(" + COLUMN_LOG_KEY + ") REFERENCES " +
                    TABLE_NAME_LOG_COMMON_INFO + " (" + COLUMN_LOG_KEY + ")" +
                    ");";

    private final String QUERY_CREATE_LOG_COMMON_INFO_TABLE =
            "CREATE TABLE " + TABLE_NAME_LOG_COMMON_INFO + "(" +
                    COLUMN_LOG_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_BASETIME + " INTEGER, " +         // sdk initialize time
                    COLUMN_TIMESYNC + " INTEGER DEFAULT 0" + ")";

    /**
     * Holds one row per counted event: the log type and an outcome code (1 failed, 2 requested, 3
     * sent, 4 deleted, as popSummaryInfo reads them).
     */
    private final String QUERY_CREATE_SUMMARY_INFO_TABLE =
            "CREATE TABLE " + TABLE_NAME_SUMMARY_INFO + "(" +
                    COLUMN_LOG_TYPE + " TEXT, " +
                    COLUMN_SUMMARY_TYPE + " INTEGER " +
                    ");";

    private final String QUERY_CREATE_SUMMARY_SUB_INFO_TABLE =
            "CREATE TABLE " + TABLE_NAME_SUMMARY_SUB_INFO + "(" +
                    COLUMN_SUMMARY_BEGIN_TIME + " INTEGER " +
                    ");";

    private final String QUERY_CREATE_FUNNELS_TABLE =
            "CREATE TABLE " + TABLE_NAME_FUNNELS + " ( " +
                    COLUMN_FUNNEL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_FUNNEL_NAME + " TEXT " +
                    " );";

    private final String QUERY_SELECT_SUMMARY_INFO =
            "SELECT " + COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE +
                    " FROM " + TABLE_NAME_SUMMARY_INFO;

    private final String QUERY_INSERT_SUMMARY_INFO =
            "INSERT INTO " + TABLE_NAME_SUMMARY_INFO +
                    " ( " + COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE + " ) " +
                    "VALUES ( ?, ? )";

    /**
     * Has no column list, so each "(type,code)" tuple built by insertBulkSummaryInfo must follow
     * the table's column order: log_type, then summary_type.
     */
    private final String QUERY_INSERT_BULK_SUMMARY_INFO =
            "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " VALUES %s;";

    /**
     * Smallest log_key, i.e. the earliest session still stored.
     */
    private final String QUERY_SELECT_LOG_KEY =
            "SELECT " + COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO +
                    " ORDER BY " + COLUMN_LOG_KEY + " ASC LIMIT 1;";

    /**
     * The summary begin time lives in a single row; insert, select and update all rely on it
     * having rowid 1.
     */
    private final String QUERY_SELECT_SUMMARY_BEGIN_TIME =
            "SELECT " + COLUMN_SUMMARY_BEGIN_TIME +
                    " FROM " + TABLE_NAME_SUMMARY_SUB_INFO + " WHERE ROWID = 1";

    private final String QUERY_SELECT_FUNNEL_NAMES =
            "SELECT " + COLUMN_FUNNEL_NAME +
                    " FROM " + TABLE_NAME_FUNNELS;

    private final String QUERY_INSERT_SUMMARY_BEGIN_TIME =
            "INSERT INTO " + TABLE_NAME_SUMMARY_SUB_INFO +
                    " ( " + COLUMN_SUMMARY_BEGIN_TIME + " ) " +
                    "VALUES ( %d )";

    private final String QUERY_INSERT_FUNNEL_NAME =
            "INSERT INTO " + TABLE_NAME_FUNNELS +
                    " ( " + COLUMN_FUNNEL_NAME + " ) " +
                    "VALUES ( ? )";

    private final String QUERY_UPDATE_SUMMARY_BEGIN_TIME =
            "UPDATE " + TABLE_NAME_SUMMARY_SUB_INFO +
                    " SET " + COLUMN_SUMMARY_BEGIN_TIME + " = %d WHERE rowid = 1";

    private final String QUERY_DELETE_SUMMARY_INFO =
            "DELETE FROM " + TABLE_NAME_SUMMARY_INFO;

    private final String QUERY_SELECT_COUNT =
            "SELECT COUNT(" + COLUMN_LOGID + ") FROM " + TABLE_NAME_LOG;

    private final String QUERY_INSERT_COMMON_BASE_TIME_VALUE =
            "INSERT INTO " + TABLE_NAME_LOG_COMMON_INFO +
                    " ( " + COLUMN_BASETIME + ") " +
                    "VALUES ( %d );";

    /**
     * Reports the rowid of the latest insert on this connection; for log_common_info that rowid is
     * the log_key itself.
     */
    private final String QUERY_SELECT_LAST_INSERT_ROWID =
            "SELECT LAST_INSERT_ROWID();";

    private final String QUERY_INSERT_LOG =
            "INSERT INTO " + TABLE_NAME_LOG +
                    " ( " + COLUMN_CONTENTS + ", "
                    + COLUMN_PASSINGTIME + ", "
                    + COLUMN_LOG_KEY + ", "
                    + COLUMN_LOG_TYPE + ", "
                    + COLUMN_IS_NXLOG_TYPE +
                    ") " +
                    "VALUES ( ?, ?, ?, ?, ? );";


    /**
     * Has no ORDER BY, so which rows come back is up to SQLite.
     */
    private final String QUERY_SELECT_LOG_TO_DELETE =
            "SELECT " + COLUMN_LOGID + ", " +
                    COLUMN_LOG_TYPE + ", " +
                    COLUMN_IS_NXLOG_TYPE +
                    " FROM " + TABLE_NAME_LOG + " LIMIT %d;";


    /**
     * Picks up to the given count of rows for one log_key in ascending log_id, each carrying the
     * base time and sync flag of its session.
     */
    private final String QUERY_SELECT_LOG =
            "SELECT " +
                    TABLE_NAME_LOG + "." + COLUMN_LOGID + ", " +
                    TABLE_NAME_LOG + "." + COLUMN_CONTENTS + ", " +
                    TABLE_NAME_LOG + "." + COLUMN_PASSINGTIME + ", " +
                    TABLE_NAME_LOG + "." + COLUMN_LOG_TYPE + ", " +
                    TABLE_NAME_LOG + "." + COLUMN_IS_NXLOG_TYPE + ", " +
                    TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_BASETIME + ", " +
                    TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIMESYNC + " " +
                    "FROM " + TABLE_NAME_LOG + " " +
                    "INNER JOIN " + TABLE_NAME_LOG_COMMON_INFO + " ON "
                    + TABLE_NAME_LOG + "." + COLUMN_LOG_KEY + " = "
                    + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_LOG_KEY + " "
                    + "WHERE " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_LOG_KEY + " = %d "
                    + "ORDER BY " + TABLE_NAME_LOG + "." + COLUMN_LOGID + " ASC "
                    + "LIMIT %d ;";

    private final String QUERY_SELECT_BASETIME =
            "SELECT " + COLUMN_BASETIME +
                    " FROM " + TABLE_NAME_LOG_COMMON_INFO + " WHERE " +
                    COLUMN_LOG_KEY + " = " + "%d ";


    private final String QUERY_UPDATE_BASETIME_TIMESYNC =
            "UPDATE " + TABLE_NAME_LOG_COMMON_INFO + " SET "
                    + COLUMN_BASETIME + " = %d, "
                    + COLUMN_TIMESYNC + " = %d "
                    + " WHERE " + COLUMN_LOG_KEY + " = %d;";

    /**
     * Used as the WHERE argument of SQLiteDatabase.delete, which adds the WHERE keyword itself.
     */
    private final String QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY =
            COLUMN_LOG_KEY + " = %d";

    /**
     * Filled with a comma-separated id list; for ids 5 and 6 the result is "log_id IN ( 5,6  );".
     */
    private final String QUERY_DELETE_BULK_LOG_IN_LOGID =
            "log_id IN ( %s );";
    
    private final String QUERY_DELETE_LOG_WHERE_SELECTED_LOGID =
            COLUMN_LOGID + " IN ( %s )";


    /**
     * Defaults to 1000 and is exposed through getStorageLimitCount.
     */
    private int storageLimitCount;

    /**
     * Comma-separated ids of the rows in the current batch; emptied by getLogIds.
     */
    private StringBuilder logIdCounterBuilder;
    /**
     * Bracketed batch text built by loadNxLogInfo; it is only emptied by getBulkLog, so getBulkLog
     * must run before the next load.
     */
    private StringBuilder logContentBuilder;

    /**
     * Log types of the rows in the last batch whose flag was IS_NXLOG.
     */
    private ArrayList<String> loadedNxLogType;


    private NxDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        storageLimitCount = 1000;
        // Starting capacities of 2K and 40K characters; both grow if a batch needs more.
        logIdCounterBuilder = new StringBuilder(1024 * 2);
        logContentBuilder = new StringBuilder(1024 * 40);

        loadedNxLogType = new ArrayList<>();
    }

    /**
     * Returns null and logs a warning when create has not been called yet, so callers must check
     * for null.
     */
    static NxDatabase getInstance() {

        if (database == null) {
            NxLogcat.w("You must create Nxdatabase!");
            return null;
        }

        return database;
    }

    public static void create(Context context) {
        database = new NxDatabase(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // log_common_info is created first because the log table's foreign key names it. An
        // SQLException is only logged, so any tables already created stay in place.
        try {
            db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
            db.execSQL(QUERY_CREATE_LOG_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
            db.execSQL(QUERY_CREATE_FUNNELS_TABLE);

        } catch (SQLException sqlE) {
            NxLogcat.e("NxDatabase onCreate : " + sqlE.getMessage());
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        setDatabaseMode(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.d("Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);

        // Guards against downgrades or equal versions, where there is nothing to add.
        if (oldVersion >= DATABASE_VERSION) {
            return;
        }

        // Cases fall through by hand: from version 1 both the summary tables and funnels are
        // added, from version 2 only funnels.
        switch (oldVersion) {
            case 1:
                addSummaryDB(db);
                addFunnelDB(db);
                break;
            case 2:
                addFunnelDB(db);
                break;
        }
    }

    public void addSummaryDB(SQLiteDatabase db) {
        // Looks the table up in sqlite_master so the ALTERs and CREATEs are skipped when
        // summary_info already exists; running ALTER ADD COLUMN twice would fail on duplicate
        // columns.
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name ='summary_info'";
        Cursor cursor = db.rawQuery(query, null);

        String tableName;

        try {
            if ( !(cursor.moveToFirst() && ((tableName = cursor.getString(0)) != null) && tableName.equals("summary_info")) ) {

                // Older log rows get NULL in both new columns, so they are never counted as
                // IS_NXLOG.
                db.execSQL("ALTER TABLE " + TABLE_NAME_LOG + " ADD COLUMN "+ COLUMN_LOG_TYPE + " TEXT ");
                db.execSQL("ALTER TABLE " + TABLE_NAME_LOG + " ADD COLUMN "+ COLUMN_IS_NXLOG_TYPE + " INTEGER ");

                db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
                db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
            }

        } finally {
            cursor.close();
        }
    }

    public void addFunnelDB(SQLiteDatabase db) {
        db.execSQL(QUERY_CREATE_FUNNELS_TABLE);
    }

    /**
     * @param count storage limit count. 0 keeps the current value (default : 1000)
     */
    public void setStorageLimitCount(int count) {
        if (count != 0) {
            storageLimitCount = count;
        }
    }

    public int getStorageLimitCount() {
        return storageLimitCount;
    }

    public void setDatabaseMode(SQLiteDatabase db) {
        // Turns off rollback journaling and fsync waits, which speeds up writes but gives up crash
        // durability.
        setJournalMode(db, JournalMode.OFF);
        setSynchronous(db, SyncLevel.OFF);
    }

    public void setJournalMode(SQLiteDatabase db, String mode) {
        Cursor cursor = db.rawQuery(QUERY_PRAGMA_JOURNA + mode, null);

        cursor.moveToNext();
        NxLogcat.i("Database journal mode : " + mode);
        cursor.close();
    }

    public void setSynchronous(SQLiteDatabase db, int level) {
        if (level > SyncLevel.EXTRA || level < SyncLevel.OFF) {
            NxLogcat.w("Sqlite Sync level Out of range.");
        }

        Cursor cursor = db.rawQuery(QUERY_PRAGMA_SYNC + level, null);

        cursor.moveToNext();
        NxLogcat.i("Sqlite Sync level : " + level);
        cursor.close();
    }

    public void insertBaseTime(long time) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The time is formatted into the SQL with %d; the new row gets the next autoincrement
        // log_key and time_sync defaults to 0.
        String query = String.format(QUERY_INSERT_COMMON_BASE_TIME_VALUE, time);

        try {
            db.execSQL(query);

        } catch (SQLException sqlE) {
            NxLogcat.e("insertBaseTime : " + sqlE.getMessage());
        }
    }

    public void updateBaseTimeAndTimeSync(long time, int isSync, long logKey) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Argument order matches the format: base time, sync flag, then the key in the WHERE
        // clause. An unknown key updates nothing and raises no error.
        String query = String.format(QUERY_UPDATE_BASETIME_TIMESYNC, time, isSync, logKey);

        try {
            db.execSQL(query);

        } catch (SQLException sqlE) {
            NxLogcat.e("updateBaseTimeAndTimeSync : " + sqlE.getMessage());
        }
    }

    public long getBaseTime(long logKey) {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = String.format(QUERY_SELECT_BASETIME, logKey);
        long baseTime;

        // The key must exist: with no row, moveToFirst fails and getLong throws.
        Cursor cursor = db.rawQuery(query, null);

        try {
            cursor.moveToFirst();
            baseTime = cursor.getLong(0);

        } finally {
            cursor.close();
        }

        return baseTime;
    }

    /**
     * Only gives the new session key when called right after insertBaseTime; any insert between
     * them, such as insertLog, would change the value returned.
     */
    public long getLatestLogKey() {
        SQLiteDatabase db = this.getReadableDatabase();

        long logKey = 0L;

        Cursor cursor = db.rawQuery(QUERY_SELECT_LAST_INSERT_ROWID, null);

        try {
            cursor.moveToFirst();
            logKey = cursor.getLong(0);

        } finally {
            cursor.close();
        }

        return logKey;
    }

    /**
     * Synchronized so concurrent writers do not interleave on this helper. String.valueOf turns a
     * null contents or type into the text "null", and the boolean is stored as 1 or 0.
     */
    public synchronized void insertLog(final String contents,
                                       final long logKey,
                                       final long nowTime,
                                       final String nxLogTypeValue,
                                       final boolean isNxLog) {

        SQLiteDatabase db = this.getWritableDatabase();

        Object[] bindArgs = new Object[] {
            String.valueOf(contents), nowTime, logKey, String.valueOf(nxLogTypeValue), (isNxLog ? IS_NXLOG : IS_NOT_NXLOG)};

        try {
            db.execSQL(QUERY_INSERT_LOG, bindArgs);

        } catch (SQLException sqlE) {
            NxLogcat.e("insertLog : " + sqlE.getMessage());
        }
    }

    public long getOldestLogKey() {
        SQLiteDatabase db = this.getReadableDatabase();

        long logKey = 0;

        Cursor cursor = db.rawQuery(QUERY_SELECT_LOG_KEY, null);

        try {
            cursor.moveToFirst();
            // Returns 0 when no session row exists.
            if (!cursor.isAfterLast()) {
                logKey = cursor.getInt(0);
            }

        } finally {
            cursor.close();
        }

        return logKey;
    }

    /**
     * Counts log rows across all sessions, not only the oldest one.
     */
    public int getLogCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        int count;

        Cursor cursor = db.rawQuery(QUERY_SELECT_COUNT, null);
        cursor.moveToFirst();
        count = cursor.getInt(0);

        cursor.close();

        return count;
    }

    /**
     * Returns the number of rows read, up to sendCount. Each row's text is completed by
     * NxUtils.completeLog with the absolute time baseTime + passingTime and its sync flag.
     */
    public int loadNxLogInfo(long logKey, int sendCount) {
        SQLiteDatabase db = this.getReadableDatabase();
        int readCount = 0;

        String query = String.format(QUERY_SELECT_LOG, logKey, sendCount);
        Cursor cursor = db.rawQuery(query, null);

        readCount = cursor.getCount();

        try {
            cursor.moveToFirst();

            // An empty result returns before the builders and type list are touched, so they keep
            // what an earlier load left in them.
            if (readCount == 0) {
                return 0;
            }

            loadedNxLogType.clear();
            logIdCounterBuilder.setLength(0);
            // Appended, not reset, onto whatever getBulkLog has not yet taken.
            logContentBuilder.append("[");

            while (!cursor.isAfterLast()) {
                long logId = cursor.getLong(0);

                String nxContent = cursor.getString(1);
                long passingTime = cursor.getLong(2);

                String logType = cursor.getString(3);
                int isNxLog = cursor.getInt(4);

                long baseTime = cursor.getLong(5);
                int isSync = cursor.getInt(6);

                // Marks where this entry starts so completeLog only edits this entry; its returned
                // builder replaces the field.
                int beforeIdx = logContentBuilder.length();
                logContentBuilder.append(nxContent);
                logContentBuilder = NxUtils.completeLog(logContentBuilder, beforeIdx, baseTime + passingTime, isSync);
                logContentBuilder.append(",");
                logIdCounterBuilder.append(logId + ",");

                if (isNxLog == IS_NXLOG) {
                    loadedNxLogType.add(logType);
                }
                cursor.moveToNext();
            }

            // The trailing commas become spaces: for ids 5 and 6 this gives "5,6 " and "[c5,c6 ]".
            logIdCounterBuilder.setCharAt(logIdCounterBuilder.length()-1, ' ');

            logContentBuilder.setCharAt(logContentBuilder.length()-1, ' ');
            logContentBuilder.append("]");

        } finally {
            cursor.close();
        }

        return readCount;
    }

    /**
     * Returns the batch built by loadNxLogInfo and empties the builder for the next load.
     */
    public String getBulkLog() {

        String str = logContentBuilder.toString();
        logContentBuilder.setLength(0);
        return str;
    }

    /**
     * Returns the live list, which the next non-empty load clears.
     */
    public List<String> getBulkNxLogType() {
        return loadedNxLogType;
    }

    /**
     * Returns the id list in the form deleteLog(String) expects and empties the builder.
     */
    public String getLogIds() {

        String str = logIdCounterBuilder.toString();
        logIdCounterBuilder.setLength(0);
        return str;
    }

    /**
     * Removes only the log_common_info row for the key; log rows are deleted separately. Returns
     * true when a row matched.
     */
    public boolean deleteLogKey(long logKey) {
        SQLiteDatabase db = this.getWritableDatabase();

        NxLogcat.d("delete logKey Number : " + logKey);

        String query = String.format(QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, logKey);
        long count = db.delete(TABLE_NAME_LOG_COMMON_INFO, query, null);


        return (count > 0);
    }

    /**
     * Reads only the id in slot 0 of each entry, as built by selectLogToDelete. The list must not
     * be empty: setCharAt would then index -1 and throw.
     */
    public long deleteLog( List<Object []> delLogInfos ) {

        SQLiteDatabase db = this.getWritableDatabase();
        long deleteCount = 0;

        StringBuilder builder = new StringBuilder();

        for (Object [] logInfo : delLogInfos) {
            builder.append(logInfo[0]).append(",");
        }
        builder.setCharAt(builder.length()-1, ' ');

        String query = String.format(QUERY_DELETE_BULK_LOG_IN_LOGID, builder.toString());

        deleteCount = db.delete(TABLE_NAME_LOG, query, null);

        return deleteCount;
    }

    /**
     * Takes a comma-separated id list such as the output of getLogIds and returns how many log
     * rows were removed.
     */
    public long deleteLog( String deleteQuery ) {

        SQLiteDatabase db = this.getWritableDatabase();
        long deleteCount = 0;

        String query = String.format(QUERY_DELETE_LOG_WHERE_SELECTED_LOGID, deleteQuery);
        deleteCount = db.delete(TABLE_NAME_LOG, query, null);

        return deleteCount;
    }
    
    public void insertSummaryInfo( String logType, int summary_type ) {

        SQLiteDatabase db = this.getWritableDatabase();

        Object[] bindArgs = new Object[] { String.valueOf(logType), summary_type };

        try {
            db.execSQL(QUERY_INSERT_SUMMARY_INFO, bindArgs);

        } catch (SQLException sqlE) {
            NxLogcat.e("insertSummaryInfo : " + sqlE.getMessage());
        }

    }

    /**
     * Each entry is {Long log_id, String log_type, Integer is_nxlog_type}, the shape
     * deleteLog(List) and insertBulkSummaryInfo read.
     */
    public List<Object []> selectLogToDelete(int selectCount) {

        SQLiteDatabase db = this.getWritableDatabase();
        String query = String.format(QUERY_SELECT_LOG_TO_DELETE, selectCount);

        Cursor cursor = db.rawQuery(query, null);

        List<Object []> logInfos = new ArrayList<>();

        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                long logID= cursor.getLong(0);
                String logType= cursor.getString(1);
                int isNxLog= cursor.getInt(2);
                
                Object [] logInfo = new Object[3];
                logInfo[0] = logID;
                logInfo[1] = logType;
                logInfo[2] = isNxLog;
                
                cursor.moveToNext();
                logInfos.add(logInfo);
            }

        } finally {
            cursor.close();
        }

        return logInfos;
    }

    /**
     * Returns 0 when no begin time has been inserted yet.
     */
    public long getSummaryBeginTime() {
        SQLiteDatabase db = this.getReadableDatabase();

        long beginTime = 0L;
        Cursor cursor = db.rawQuery(QUERY_SELECT_SUMMARY_BEGIN_TIME, null);

        try {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                beginTime = cursor.getLong(0);
            }

        } finally {
            cursor.close();
        }

        return beginTime;
    }

    /**
     * Each stored name is handed to NxLogInfo.checkAndSetFunnelName; nothing is returned here.
     */
    public void loadFunnelNames() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(QUERY_SELECT_FUNNEL_NAMES, null);

        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                NxLogInfo.checkAndSetFunnelName(cursor.getString(0));
                cursor.moveToNext();
            }

        } finally {
            cursor.close();
        }

    }

    /**
     * Changes only row 1, so insertSummaryBeginTime must have run once first or nothing is
     * updated.
     */
    public void updateSummaryBeginTime( long beginTime ) {

        SQLiteDatabase db = this.getWritableDatabase();

        String query = String.format(QUERY_UPDATE_SUMMARY_BEGIN_TIME, beginTime);

        try {
            db.execSQL(query);

        } catch (SQLException sqlE) {
            NxLogcat.e("updateSummaryBeginTime : " + sqlE.getMessage());
        }

    }

    /**
     * Returns true whenever execSQL does not throw.
     */
    public boolean insertFunnelName( String funnelName ) {

        SQLiteDatabase db = this.getWritableDatabase();
        boolean isInsert = false;

        Object[] bindArgs = new Object[] { String.valueOf(funnelName) };

        try {

            db.execSQL(QUERY_INSERT_FUNNEL_NAME, bindArgs);
            isInsert = true;

        } catch (SQLException sqlE) {
            NxLogcat.e("insert FunnelName : " + sqlE.getMessage());
        }

        return isInsert;
    }

    public void insertSummaryBeginTime(long beginTime) {
        SQLiteDatabase db = this.getWritableDatabase();

        String query = String.format(QUERY_INSERT_SUMMARY_BEGIN_TIME, beginTime);

        try {
            db.execSQL(query);

        } catch (SQLException sqlE) {
            NxLogcat.e("insertSummaryBeginTime : " + sqlE.getMessage());
        }

    }

    /**
     * Accepts either entries from selectLogToDelete, keeping only those flagged IS_NXLOG, or plain
     * type strings, which are all kept. Any other element is stored as the text 'null'.
     */
    public <T> void insertBulkSummaryInfo( List<T> dataList, int summary_type ) {

        if (dataList.size() == 0) return;

        SQLiteDatabase db = this.getWritableDatabase();

        StringBuilder sb = new StringBuilder();
        String logType = null;
        int validLogCount = 0;
        boolean isObjectTypeArray = false;


        for (T value : dataList) {
            if (value instanceof Object[]) {
                isObjectTypeArray = true;

                // The flag is unboxed from slot 2 and the type read from slot 1, matching
                // selectLogToDelete's layout.
                if ((int) (((Object[]) value)[2]) != IS_NXLOG) {
                    continue;

                } else {
                    validLogCount++;
                }

                logType = (String) ((Object[]) value)[1];

            } else if (value instanceof String) {
                isObjectTypeArray = false;
                logType = (String) value;
            } else {
                logType = null;
            }
            // Each tuple is escaped by sqlEscapeString; entries {7,"login",1} and {8,"x",0} with
            // code 4 leave "('login',4),".
            sb.append("(").append(DatabaseUtils.sqlEscapeString(String.valueOf(logType))).append(",").append(summary_type).append("),");
        }

        // nothing to insert when no entry is an nxlog type
        if (isObjectTypeArray && validLogCount == 0) {
            return;
        }

        // Replaces the trailing comma, giving "INSERT INTO summary_info VALUES ('login',4) ;".
        sb.setCharAt(sb.length() - 1, ' ');

        String query = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, sb.toString());

        try {
            db.execSQL(query);

        } catch (SQLException sqlE) {
            NxLogcat.e("insertBulkSummaryInfo : " + sqlE.getMessage());
        }

    }

    /**
     * Reads every summary row, counts them per code and per log type, and deletes them all within
     * one transaction. Returns null when the table is empty.
     */
    public Map<String, Object> popSummaryInfo() {

        SQLiteDatabase db = this.getWritableDatabase();
        Map<String, Object> entitySummary = null;

        Map<String, Integer> failedLogSummary = new HashMap<>();
        Map<String, Integer> requestedLogSummary = new HashMap<>();
        Map<String, Integer> sentLogSummary = new HashMap<>();
        Map<String, Integer> deletedLogSummary = new HashMap<>();

        int totalFailed = 0;
        int totalRequested = 0;
        int totalSent = 0;
        int totalDeleted = 0;
        Cursor cursor = null;

        Map<String, Integer> summaryCount;

        db.beginTransaction();

        try {
            cursor = db.rawQuery(QUERY_SELECT_SUMMARY_INFO, null);
            int summaryType = 0;
            String logType = "";

            cursor.moveToFirst();

            // The early return still passes through finally, which closes the cursor and ends the
            // transaction.
            if (cursor.isAfterLast()) {
                return entitySummary;
            }

            while (!cursor.isAfterLast()) {

                logType = cursor.getString(0);
                summaryType = cursor.getInt(1);

                // Codes other than 1 to 4 are skipped and not counted in any total.
                switch (summaryType) {
                    case 3:
                        summaryCount = sentLogSummary;
                        totalSent++;
                        break;

                    case 4:
                        summaryCount = deletedLogSummary;
                        totalDeleted++;
                        break;

                    case 2:
                        summaryCount = requestedLogSummary;
                        totalRequested++;
                        break;

                    case 1:
                        summaryCount = failedLogSummary;
                        totalFailed++;
                        break;

                    default:
                        summaryCount = null;
                }

                if (summaryCount != null) {
                    int count = 0;

                    if (summaryCount.containsKey(logType)) {
                        count = summaryCount.get(logType);
                    }
                    count++;
                    summaryCount.put(logType, count);
                }
                cursor.moveToNext();
            }
            // Deleting inside the same transaction means rows counted here are not counted again
            // on the next call.
            db.execSQL(QUERY_DELETE_SUMMARY_INFO);

        } catch (SQLException sqlE) {
            NxLogcat.e("popSummaryInfo : " + sqlE.getMessage());

        } finally {
            cursor.close();
            // Marked successful in every case, so anything done before an SQLException is
            // committed as well.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // Rows (login,3), (login,3) and (buy,1) give sent_messages [{login,2},{total,2}] and
        // failed_messages [{buy,1},{total,1}].
        entitySummary = new HashMap<>();
        checkAndSetSummary(failedLogSummary, entitySummary, "failed_messages", totalFailed);
        checkAndSetSummary(requestedLogSummary, entitySummary, "requested_messages", totalRequested);
        checkAndSetSummary(sentLogSummary, entitySummary, "sent_messages", totalSent);
        checkAndSetSummary(deletedLogSummary, entitySummary, "deleted_messages", totalDeleted);

        return entitySummary;
    }

    /**
     * Adds nothing for a category with no rows; otherwise it stores one {typename, count} map per
     * type followed by a "total" entry under the given key.
     */
    public void checkAndSetSummary(Map<String, Integer> checkSummary,
                                   Map<String, Object> entitySummary,
                                   String entityType, int total) {
        List<Map<String, Object>> logSummaryList;

        if (checkSummary.isEmpty()) return;

        logSummaryList = new ArrayList<>();

        for ( String summaryLogType : checkSummary.keySet() ) {
            // Per-type entries follow HashMap key order, which is unspecified; only the total
            // entry is always last.
            int logCount = checkSummary.get(summaryLogType);

            Map<String, Object> obj = new HashMap<>();
            obj.put("typename", summaryLogType);
            obj.put("count", logCount);
            logSummaryList.add(obj);
        }

        Map<String, Object> logTotalCount = new HashMap<>();
        logTotalCount.put("typename", "total");
        logTotalCount.put("count", total);
        logSummaryList.add(logTotalCount);

        entitySummary.put(entityType, logSummaryList);
    }

}
