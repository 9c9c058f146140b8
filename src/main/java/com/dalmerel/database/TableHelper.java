/*
 * Gives each table class a shared way to find its database file, open and close the connection,
 * insert, count, delete and look up rows. Construction first moves old database files and images
 * out of the app cache into internal storage, then builds the database helper so it opens the
 * moved files. Subclasses set TABLE, COLUMNS and PKEY and supply insert, hydrateNewObject and
 * getTableName, which the generic queries here rely on. The isOpen flag makes open() idempotent,
 * and the insertRecord and executeSQL wrappers run open, the work, then close.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalmerel.model.BaseModel;
import com.dalmerel.utils.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class TableHelper {

    /**
     * Static, so every table instance overwrites it with the same path under the app's files
     * directory.
     */
    public static String imageLocation;
    String PKEY;
    Context ctx;
    /**
     * Only valid between open() and close(); methods that use it directly, such as getLastRowID
     * and the transaction methods, need the caller to open first.
     */
    SQLiteDatabase db;
    SurveyPocketDatabaseHelper DBHelper;
    String TABLE;
    String[] COLUMNS;

    private boolean isOpen = false;

    private FileLocationContext fileLocationContext = null;

    public TableHelper(Context ctx, String dbName) {
        this.ctx = ctx;
        fileLocationContext = new FileLocationContext(ctx);
        // Must be set before migration, because checkAndCopyMediaData uses it as the copy
        // destination.
        imageLocation = ctx.getApplicationContext().getFilesDir() + "/ImageList/";
        // Runs on every table construction; each step only acts when old cache data is present.
        checkAndMigrateDataIfNeeded(ctx);
        DBHelper = new SurveyPocketDatabaseHelper(fileLocationContext, dbName);
    }

    private void checkAndMigrateDataIfNeeded(Context ctx) {
        checkAndCopyDatabase(ctx);
        checkAndCopyMediaData(ctx);
    }

    private void checkAndCopyMediaData(Context ctx) {
        File srcMediaPath = new File(ctx.getApplicationContext().getCacheDir() + "/ImageList/");
        // The destination folder is created even when there is nothing to copy.
        File toDist = new File(imageLocation);
        if (!toDist.exists()) {
            toDist.mkdirs();
        }
        // Nothing happens when the cache holds no image folder.
        if (srcMediaPath.isDirectory()) {
            try {
                String[] children = srcMediaPath.list();
                // list() returns null on an I/O error; the resulting exception is caught by the
                // handler below, which keeps the cache so that the next table made copies again.
                for (String aChildren : children) {
                    File source = new File(srcMediaPath, aChildren);
                    File dest = new File(toDist, source.getName());
                    FileUtilities.copyFiles(source, dest);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Returning early skips the cache deletion, so the source images stay for another
                // attempt.
                return;
            }
            //Delete cache after moving files to the image location
            FileUtilities.deleteCache(ctx.getApplicationContext());
        }
    }

    /**
     * Copies a database from the cache only when the cache copy exists and the target is missing
     * or zero bytes, so an existing non-empty database is never overwritten.
     */
    private void checkAndCopyDatabase(Context ctx) {
        try {
            File oldDatabaseSurvey = new File(ctx.getCacheDir() + "/" + SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
            File newDatabaseSurvey = ctx.getDatabasePath(SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
            File oldDatabaseResponse = new File(ctx.getCacheDir() + "/" + SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
            File newDatabaseResponse = ctx.getDatabasePath(SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
            if (oldDatabaseSurvey.exists()) {
                if (!newDatabaseSurvey.exists() || newDatabaseSurvey.length() == 0) {
                    // If this copy throws, the catch below is reached before the response database
                    // is checked, so that copy waits for a later construction.
                    FileUtilities.copyFiles(oldDatabaseSurvey, newDatabaseSurvey);
                }
            }
            if (oldDatabaseResponse.exists()) {
                if (!newDatabaseResponse.exists() || newDatabaseResponse.length() == 0) {
                    FileUtilities.copyFiles(oldDatabaseResponse, newDatabaseResponse);
                }
            }
        } catch (IOException error) {
            error.printStackTrace();
        }
    }

    public TableHelper open() {
        if (!isOpen) {
            // A writable connection is used when no content path is set, when content lives at the
            // offload path, or for any database other than the survey one; only the survey
            // database at a separate content path is opened readable.
            if (fileLocationContext.getContentPath() == null || fileLocationContext.getContentPath().equals(fileLocationContext.getOffloadPath()) || !DBHelper.getDbName().equals(SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME)) {
                db = DBHelper.getWritableDatabase();
            } else {
                db = DBHelper.getReadableDatabase();
            }
            //Turn off synchronous writes
            db.execSQL("PRAGMA synchronous = OFF");
            isOpen = true;
        }
        return this;
    }

    public void close() {
        if (db != null && isOpen) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when closing threw, so the next open() gets a fresh connection.
        isOpen = false;
    }

    /**
     * Each insertRecord overload brackets the subclass insert with open and close, which is why
     * the insert implementations assume db is already open.
     */
    public void insertRecord(Object[] params) {
        open();
        insert(params);
        close();
    }

    public void insertRecord(BaseModel model) {
        open();
        insert(model);
        close();
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertRecord(ContentValues cv) {
        open();
        long rowID = insert(cv);
        close();
        return rowID;
    }

    Cursor queryDB() {
        return db.query(TABLE, COLUMNS,
                null, null, null, null, null);
    }

    public abstract void insert(BaseModel model);

    protected abstract void insert(Object[] objArray);

    abstract BaseModel hydrateNewObject(Cursor c);

    public abstract String getTableName();

    protected long insert(final ContentValues initialValues) {
        return executeInsertSQL(new SQLInsertExecuter() {
            @Override
            long runSQLInsert(SQLiteDatabase db) {
                return db.insert(TableHelper.this.getTableName(), null, initialValues);
            }
        });
    }

    /**
     * A null where clause deletes every row; failures are printed and swallowed.
     */
    public void deleteAll() {
        try {
            executeSQL(new SQLExecuter() {
                @Override
                public Object runSQL(SQLiteDatabase db) {
                    db.delete(TableHelper.this.getTableName(), null, null);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long executeInsertSQL(SQLInsertExecuter sqlExecuter) {
        return (Long) executeSQL(sqlExecuter);
    }

    /**
     * Bypasses open() and the isOpen flag, taking a readable database straight from the helper;
     * the caller owns and must close the returned cursor.
     */
    public Cursor executeCursorSQL(final SQLCursorExecuter sqlExecuter) {
        return (Cursor) sqlExecuter.runSQL(DBHelper.getReadableDatabase());
    }

    private Object executeSQL(SQLExecuter sqlExecuter) {
        open();
        // close() follows even if the connection was already open before this call, so a caller's
        // open connection is shut afterwards.
        Object result = sqlExecuter.runSQL(db);
        close();
        return result;
    }

    /**
     * Returns raw BaseModel objects in table order as queried; an empty table gives an empty list.
     */
    public List selectAll() {
        List returnList = new ArrayList();
        open();
        Cursor cursor = queryDB();
        if (cursor.moveToFirst()) {
            do {
                BaseModel model = hydrateNewObject(cursor);
                returnList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();

        return returnList;
    }

    public int count() {
        return count(null);
    }

    /**
     * The condition is appended as raw SQL; count("syncStatus = '1'") on sync_logs runs SELECT
     * COUNT(*) FROM sync_logs WHERE syncStatus = '1', and null counts every row.
     */
    public int count(String condition) {
        open();
        int result = DBHelper.rawCount(db, "SELECT COUNT(*) FROM " + TABLE
                + (condition != null ? " WHERE " + condition : ""));
        close();
        return result;
    }

    /**
     * The clause takes no bound arguments, so any values must already be in the string; null
     * removes all rows.
     */
    public void deleteWhere(final String whereClause) {
        executeSQL(new SQLExecuter() {
            @Override
            public Object runSQL(SQLiteDatabase db) {
                db.delete(TABLE, whereClause, null);
                return null;
            }
        });
    }
    public synchronized void beginTransaction(){
        // Non-exclusive mode lets readers continue while this connection writes; db must be open.
        db.beginTransactionNonExclusive();
    }
    /**
     * Always marks the transaction successful before ending it, so whatever ran since
     * beginTransaction is committed.
     */
    public synchronized void endTransaction(){
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * Returns the highest ROWID in the named table, or 0 when the table is empty; needs db already
     * open.
     */
    public long getLastRowID(String tableName) {

        String selectQuery = "SELECT ROWID FROM " + tableName + " ORDER BY ROWID DESC LIMIT 1";
        long rowId = 0;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            rowId = cursor.getLong(0);
        }
        cursor.close();
        return rowId;
    }

    /**
     * Matches on the subclass's PKEY with a limit of one row; returns null when nothing matches.
     */
    public BaseModel getByID(final int iId) {
        Cursor cursor = executeCursorSQL(new SQLCursorExecuter() {
            @Override
            public Cursor runSQLCursor(SQLiteDatabase db) {

                return db.query(TABLE, COLUMNS, PKEY + "=?", new String[]{String.valueOf(iId)}, null, null, null, "1");// setLimit
            }
        });
        BaseModel model = null;
        if (cursor.moveToFirst()) {
            model = hydrateNewObject(cursor);
        }
        cursor.close();
        return model;
    }

    /**
     * Unlike getByID and getBy_ID, this matches a column named id rather than PKEY or _id.
     */
    public BaseModel findObjectById(final long iId) {
        Cursor cursor = executeCursorSQL(new SQLCursorExecuter() {
            @Override
            public Cursor runSQLCursor(SQLiteDatabase db) {
                return db.query(TABLE, COLUMNS, "id=?", new String[]{String.valueOf(iId)}, null, null, null, "1");// setLimit
            }
        });
        BaseModel model = null;
        if (cursor.moveToFirst()) {
            model = hydrateNewObject(cursor);
        }
        cursor.close();
        return model;
    }

    public BaseModel getBy_ID(final int iId) {
        Cursor cursor = executeCursorSQL(new SQLCursorExecuter() {
            @Override
            public Cursor runSQLCursor(SQLiteDatabase db) {

                return db.query(TABLE, COLUMNS, "_id=?", new String[]{String.valueOf(iId)}, null, null, null, "1");// setLimit
            }
        });
        BaseModel model = null;
        if (cursor.moveToFirst()) {
            model = hydrateNewObject(cursor);
        }
        cursor.close();
        return model;
    }

    /**
     * Returns the array itself, so changes by the caller affect this helper's queries.
     */
    public String[] getColumns() {
        return COLUMNS;
    }
}
