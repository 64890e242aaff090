/*
 * Checks NxDatabase under Robolectric: each test builds the singleton through open, and tearDown
 * closes whatever getInstance returns. Logs are stored against a key row that holds a base time.
 * Their reported time is that base plus the row's passing time, so a later server-synced base time
 * changes every log under the key. Summary rows are tallied per type and grouped by a summary
 * kind, then read and removed in one pop. The last test writes older schema files by hand and
 * opens them to check the upgrade path.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NxDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * create has to run before getInstance, and tearDown relies on every test having gone through
     * here.
     */
    private NxDatabase open() {
        NxDatabase.create(context);
        return NxDatabase.getInstance();
    }

    @After
    public void tearDown() {
        NxDatabase.getInstance().close();
    }

    @Test
    public void storesLogsAndDeletesTheSentBatch() throws Exception {
        NxDatabase db = open();
        db.insertBaseTime(1000);
        // The key of the base-time row just inserted; both logs below hang off it.
        long key = db.getLatestLogKey();
        db.insertLog("{\"event\":\"a\"}", key, 250, "login", true);
        db.insertLog("{\"event\":\"b\"}", key, 300, "custom", false);

        assertEquals(key, db.getOldestLogKey());
        assertEquals(2, db.getLogCount());
        assertEquals(2, db.loadNxLogInfo(key, 10));
        JSONArray logs = new JSONArray(db.getBulkLog());
        assertEquals(2, logs.length());
        assertEquals("a", logs.getJSONObject(0).getString("event"));
        // Reported time is base plus passing time: 1000 + 250 = 1250. time_sync is still 0 because
        // no server time has been applied yet.
        assertEquals(1250, logs.getJSONObject(0).getLong("time"));
        assertEquals(0, logs.getJSONObject(0).getInt("time_sync"));
        assertEquals(1300, logs.getJSONObject(1).getLong("time"));
        // Only rows inserted with the last flag true count as nx log types, so "custom" is left
        // out.
        assertEquals(Arrays.asList("login"), db.getBulkNxLogType());
        String ids = db.getLogIds();
        // The ids come back comma-joined with one trailing space, the form that deleteLog takes
        // below.
        assertTrue(ids, ids.matches("\\d+,\\d+ "));

        // the server time arrives: the batch is reloaded with the synced base time
        db.updateBaseTimeAndTimeSync(5000, 1, key);
        assertEquals(5000, db.getBaseTime(key));
        // The second argument caps the rows loaded. At one, only the first log is reread with the
        // new base: 5000 + 250 = 5250.
        assertEquals(1, db.loadNxLogInfo(key, 1));
        JSONObject first = new JSONArray(db.getBulkLog()).getJSONObject(0);
        assertEquals(5250, first.getLong("time"));
        assertEquals(1, first.getInt("time_sync"));

        // Deleting by the saved id string removes both rows and returns the count. The key row
        // stays until deleteLogKey, after which the oldest key reads as 0.
        assertEquals(2, db.deleteLog(ids));
        assertEquals(0, db.getLogCount());
        assertTrue(db.deleteLogKey(key));
        assertEquals(0, db.getOldestLogKey());
    }

    @Test
    public void summariesBeginTimeAndFunnels() {
        NxDatabase db = open();
        db.insertSummaryInfo("login", 3);
        db.insertSummaryInfo("login", 3);
        db.insertBulkSummaryInfo(Arrays.asList("buy", "buy", "login"), 1);

        // Summary kind 3 lands under sent_messages and kind 1 under failed_messages. Each list
        // holds one count per type plus a total row; for example, buy, buy, login gives buy 2,
        // login 1, total 3.
        Map<String, Object> summary = db.popSummaryInfo();
        assertEquals(Set.of("sent_messages", "failed_messages"), summary.keySet());
        assertEquals(Set.of(Map.of("typename", "login", "count", 2), Map.of("typename", "total", "count", 2)),
                new HashSet<>((List<?>) summary.get("sent_messages")));
        assertEquals(Set.of(Map.of("typename", "buy", "count", 2), Map.of("typename", "login", "count", 1),
                        Map.of("typename", "total", "count", 3)),
                new HashSet<>((List<?>) summary.get("failed_messages")));
        // popped rows are gone; an empty table gives null
        assertNull(db.popSummaryInfo());

        db.insertSummaryBeginTime(100);
        assertEquals(100, db.getSummaryBeginTime());
        db.updateSummaryBeginTime(200);
        assertEquals(200, db.getSummaryBeginTime());

        assertTrue(db.insertFunnelName("tutorial"));
        db.loadFunnelNames();
        // Once the name is stored and loaded, checkAndSetFunnelName reports it as already known.
        assertFalse(NxLogInfo.checkAndSetFunnelName("tutorial"));
    }

    @Test
    public void storageLimitDeletesOldestAndCountsOnlyNxLogs() {
        NxDatabase db = open();
        db.setStorageLimitCount(2);
        // A limit of 0 is not applied, so the earlier limit of 2 stays.
        db.setStorageLimitCount(0);
        assertEquals(2, db.getStorageLimitCount());
        db.insertBaseTime(0);
        long key = db.getLatestLogKey();
        db.insertLog("{}", key, 1, "login", true);
        db.insertLog("{}", key, 2, "custom", false);
        db.insertLog("{}", key, 3, "buy", true);
        db.insertLog("{}", key, 4, "buy", true);

        // Asks for the 4 - 2 = 2 oldest rows, here the login row and the non-nxlog custom row,
        // returned as Object arrays.
        List<Object[]> over = db.selectLogToDelete(db.getLogCount() - db.getStorageLimitCount());
        assertEquals(2, over.size());
        assertEquals(2, db.deleteLog(over));
        assertEquals(2, db.getLogCount());

        // the non-nxlog row is skipped; a list of skipped rows inserts nothing
        db.insertBulkSummaryInfo(over, 4);
        // This sublist holds only the custom row.
        db.insertBulkSummaryInfo(over.subList(1, 2), 4);
        // Kind 4 shows up as deleted_messages, and only the login row was counted.
        Map<String, Object> summary = db.popSummaryInfo();
        assertEquals(Set.of(Map.of("typename", "login", "count", 1), Map.of("typename", "total", "count", 1)),
                new HashSet<>((List<?>) summary.get("deleted_messages")));
        // Repeating the skipped-row insert with nothing else before it leaves the table empty, so
        // the pop gives null.
        db.insertBulkSummaryInfo(over.subList(1, 2), 4);
        assertNull(db.popSummaryInfo());
    }

    @Test
    public void upgradesVersionOneAndTwoFiles() {
        // Version 1 has only the log table without type columns. Version 2 adds them and two
        // summary tables but has no funnels table.
        String v1 = "CREATE TABLE log(log_id INTEGER PRIMARY KEY AUTOINCREMENT, contents TEXT,"
                + " passing_time INTEGER, log_key INTEGER)";
        String v2 = "CREATE TABLE log(log_id INTEGER PRIMARY KEY AUTOINCREMENT, contents TEXT,"
                + " passing_time INTEGER, log_key INTEGER, log_type TEXT, is_nxlog_type INTEGER);"
                + "CREATE TABLE summary_info(log_type TEXT, summary_type INTEGER);"
                + "CREATE TABLE summary_sub_info(summary_begin_time INTEGER)";
        String[] schemas = {v1, v2};
        for (int version = 1; version <= 2; version++) {
            // Drops the file left by the previous round so each version starts from its own
            // schema.
            context.deleteDatabase(NxDatabase.DATABASE_NAME);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                    context.getDatabasePath(NxDatabase.DATABASE_NAME), null);
            old.execSQL("CREATE TABLE log_common_info(log_key INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " base_time INTEGER, time_sync INTEGER DEFAULT 0)");
            // execSQL runs a single statement, so the version 2 script is split on semicolons.
            for (String sql : schemas[version - 1].split(";")) {
                old.execSQL(sql);
            }
            // The user_version written here is the version NxDatabase finds when it opens the
            // file.
            old.setVersion(version);
            old.close();

            NxDatabase db = open();
            Set<String> tables = new HashSet<>();
            Cursor c = db.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
            c.close();
            assertTrue("v" + version + " " + tables, tables.containsAll(
                    Set.of("log", "log_common_info", "summary_info", "summary_sub_info", "funnels")));

            // Writes and reads through the upgraded log table to show that the added type columns
            // work.
            db.insertBaseTime(10);
            long key = db.getLatestLogKey();
            db.insertLog("{}", key, 1, "login", true);
            assertEquals(1, db.loadNxLogInfo(key, 5));
            db.getBulkLog();
            assertEquals(Arrays.asList("login"), db.getBulkNxLogType());
            // Closed inside the loop so the next round can delete and recreate the file.
            db.close();
        }
    }
}
