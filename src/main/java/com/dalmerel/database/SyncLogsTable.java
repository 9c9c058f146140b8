/*
 * Keeps a log of synchronization attempts in the response database, one row per attempt, keyed by
 * survey, session and response set with a text status, timestamp, device key and message. Rows are
 * written through insert, normally reached from the base class's insertRecord, which opens the
 * connection before the write and closes it after. The query methods call open(), which reuses an
 * already open connection, then turn each cursor row into a SyncLogs object through
 * hydrateNewObject. updateSyncStatus is the only method here that changes existing rows, and it
 * closes the connection itself.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.SyncLogs;
import com.dalmerel.utils.Utils;

import java.util.ArrayList;

public class SyncLogsTable extends TableHelper {

    /**
     * Used by the database helper to rebuild the table; CREATE_TABLE uses IF NOT EXISTS so running
     * it again on an existing database does nothing.
     */
    static final String DROP_TABLE = "DROP TABLE sync_logs";
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS sync_logs ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "surveyId INT, " +
            "sessionId INT, " +
            "responseSetId INT, " +
            "syncStatus TEXT, " +
            "syncDateTime TEXT, " +
            "deviceKey TEXT, " +
            "message TEXT);"
            ;

    /**
     * Kept alongside the base class's ctx field but not read anywhere in this class.
     */
    private Context context;

    public SyncLogsTable(Context ctx) {
        // The sync log lives in the response database, so open() in the base class always asks for
        // a writable connection for this table.
        super(ctx, SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
        TABLE = "sync_logs";
        // The order here is the projection used by every query; hydrateNewObject looks columns up
        // by name, so reordering does not break reading.
        COLUMNS = new String[]{
                "_id",
                "surveyId",
                "sessionId",
                "responseSetId",
                "syncStatus",
                "syncDateTime",
                "deviceKey",
                "message"};

        PKEY = "_id";
        this.context = ctx;
    }

    @Override
    protected void insert(Object[] o) {

    }

    @Override
    public void insert(BaseModel model) {
        // Throws ClassCastException if handed any other model type.
        SyncLogs syncLog = (SyncLogs) model;
        ContentValues cv = new ContentValues();
        cv.put("surveyId", syncLog.surveyId);
        cv.put("sessionId", syncLog.sessionId);
        cv.put("responseSetId", syncLog.responseSetId);
        cv.put("syncStatus", syncLog.syncStatus);
        cv.put("syncDateTime", syncLog.syncDateTime);
        cv.put("deviceKey", syncLog.deviceKey);
        cv.put("message", syncLog.message);

        // Needs db already open; SQLiteDatabase.insert returns -1 instead of throwing when the row
        // cannot be written, and that value ends up in the log line below.
        long rowID = db.insert(TABLE, null, cv);
        Log.d("Datta", rowID + " Insert Sync log: " + syncLog.responseSetId);
    }

    @Override
    public String getTableName() {
        return TABLE;
    }

    public ArrayList<SyncLogs> getSyncLogByStatus(int status) {
        open();
        ArrayList<SyncLogs> syncLogs = new ArrayList<SyncLogs>();
        // The int is bound as text, and syncStatus is a TEXT column, so a status of 2 matches rows
        // whose stored value is "2".
        String[] whereArgs = new String[]{String.valueOf(status)};

        Cursor cursor = db.query(TABLE, COLUMNS, "syncStatus = ? ",
                whereArgs, null, null, null);
        // An empty result skips the loop and returns an empty list rather than null.
        if (cursor.moveToFirst()) {
            do {
                SyncLogs model = (SyncLogs) hydrateNewObject(cursor);
                syncLogs.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return syncLogs;
    }

    /**
     * Only the first matching row is returned, even when a session has several log entries;
     * callers that need all of them use getAllSyncLogBySessionId.
     */
    public SyncLogs getSyncLogBySessionId(String sessionId) {
        SyncLogs syncLogs = null;
        open();
        String[] whereArgs = new String[]{sessionId};
        Cursor cursor = db.query(TABLE, COLUMNS, "sessionId = ?", whereArgs, null, null, null);

        // The cursor is closed on both branches; null means no log exists for the session.
        if (cursor.moveToFirst()) {
            syncLogs = (SyncLogs) hydrateNewObject(cursor);
            cursor.close();
            return syncLogs;
        } else {
            cursor.close();
            return null;
        }
    }

    public ArrayList<SyncLogs> getAllSyncLogBySessionId(long sessionId) {
        open();
        ArrayList<SyncLogs> syncLogs = new ArrayList<SyncLogs>();
        String[] whereArgs = new String[]{String.valueOf(sessionId)};

        Cursor cursor = db.query(TABLE, COLUMNS, "sessionId = ? ",
                whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                SyncLogs model = (SyncLogs) hydrateNewObject(cursor);
                syncLogs.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return syncLogs;
    }

    public boolean isSyncFailedForSession(long sessionId) {
        open();
        // Both values are bound as strings, so FAILED is compared by its text form against the
        // stored status.
        String[] whereArgs = new String[]{String.valueOf(sessionId),String.valueOf(Utils.SyncStatus.FAILED.getValue())};
        Cursor cursor = db.query(TABLE, COLUMNS, "sessionId = ? AND syncStatus =? ", whereArgs, null, null, null);
        // Only existence matters, so any number of failed rows for the session gives true.
        boolean isSyncFailed = cursor.getCount() > 0;
        cursor.close();
        return isSyncFailed;
    }
    /**
     * Counts how many of the listed sessions have at least one failed log; for "3,5,7" with two
     * failed rows for 3 and one for 7, DISTINCT folds session 3 to one row and the result is 2.
     */
    public int getFailedResponsesCount(String sessionId) {
        int failedResponseCount = 0;
        Cursor cursor = null;
        try {

            open();
            // sessionId holds a comma-separated list of session ids for the IN clause
            String selectQuery = "Select distinct(sessionId) from " + TABLE + " where sessionId IN (" + sessionId + ") AND syncStatus = '" + Utils.SyncStatus.FAILED.getValue() + "'";
            cursor = db.rawQuery(selectQuery, null);
            failedResponseCount = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a malformed id list, is reported as zero failed responses.
            return 0;
        }
        return failedResponseCount;
    }


    public ArrayList<SyncLogs> getSyncLogBySurveyId(int surveyId) {
        open();
        ArrayList<SyncLogs> syncLogs = new ArrayList<SyncLogs>();
        String[] whereArgs = new String[]{String.valueOf(surveyId)};

        Cursor cursor = db.query(TABLE, COLUMNS, "surveyId = ? ",
                whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                SyncLogs model = (SyncLogs) hydrateNewObject(cursor);
                syncLogs.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return syncLogs;
    }


    /**
     * Every log row of the session gets the new status, not just the latest one.
     */
    public void updateSyncStatus(String sessionId, String status) {
        String[] whereArgs = new String[]{sessionId};
        ContentValues cv = new ContentValues();

        cv.put("syncStatus", status);

        open();
        db.update(TABLE, cv, "sessionId=?", whereArgs);
        // Closing here shuts the shared connection, so a caller that opened it earlier must reopen
        // before further queries.
        close();
    }

    @Override
    BaseModel hydrateNewObject(Cursor cursor) {
        SyncLogs syncLog = new SyncLogs();

        // Values are read by column name, so the cursor must come from a query projecting COLUMNS
        // or an equivalent set of names.
        syncLog.id = cursor.getInt(cursor.getColumnIndex("_id"));
        syncLog.surveyId = cursor.getInt(cursor.getColumnIndex("surveyId"));
        syncLog.sessionId = cursor.getLong(cursor.getColumnIndex("sessionId"));
        syncLog.responseSetId = cursor.getLong(cursor.getColumnIndex("responseSetId"));
        syncLog.syncStatus = cursor.getString(cursor.getColumnIndex("syncStatus"));
        syncLog.syncDateTime = cursor.getString(cursor.getColumnIndex("syncDateTime"));
        syncLog.deviceKey = cursor.getString(cursor.getColumnIndex("deviceKey"));
        syncLog.message= cursor.getString(cursor.getColumnIndex("message"));

        return syncLog;
    }
}
