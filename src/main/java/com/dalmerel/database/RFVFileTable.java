/*
 * Stores RFVFile records in the rfv_file table of the survey database, one row per record holding
 * its type, url, file name, version and limit. Rows are written by either insert overload and read
 * back by type through getRfvFileByType. isVersionUpdated compares a row's stored version against
 * a supplied number to report whether it is older.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.RFVFile;

public class RFVFileTable extends TableHelper
{
	/**
	 * "limit" is an SQL keyword, so the column is named in quotes.
	 */
	static final String LIMIT_COLUMN = "\"" + RFVFile.COLUMNS.LIMIT + "\"";

	/**
	 * _id is the only key, so nothing stops several rows from sharing a type, and lookups by type
	 * take whichever row the query returns first.
	 */
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS rfv_file(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "type INTEGER , " + "url TEXT, " + "fileName TEXT, " + "version INTEGER, " + LIMIT_COLUMN + " TEXT); ";

	static final String DROP_TABLE = "DROP TABLE rfv_file";

	public RFVFileTable(Context ctx)
	{
		super(ctx, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		TABLE = "rfv_file";
		// The quoted limit name lets the projection in getRfvFileByType parse even though limit is
		// a keyword.
		COLUMNS = new String[] { "_id", "type", "url", "fileName", "version", LIMIT_COLUMN };
	}

	@Override
	public void insert(BaseModel model)
	{
		RFVFile rfvFile = (RFVFile) model;
		ContentValues initialValues = new ContentValues();

		initialValues.put("type", rfvFile.type);
		initialValues.put("url", rfvFile.url);
		initialValues.put("fileName", rfvFile.filename);
		initialValues.put("version", rfvFile.version);
		initialValues.put(LIMIT_COLUMN, rfvFile.limit);
		db.insert(TABLE, null, initialValues);
	}

	/**
	 * Slots are type, url, fileName and version, typed Integer, String, String and Integer; this
	 * form writes no limit value.
	 */
	@Override
	protected void insert(Object[] values)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("type", (Integer) values[0]);
		contentValues.put("url", (String) values[1]);
		contentValues.put("fileName", (String) values[2]);
		contentValues.put("version", (Integer) values[3]);

		db.insert(TABLE, null, contentValues);
	}

	public RFVFile getRfvFileByType(int type)
	{
		open();
		String[] selectionArgs = { String.valueOf(type) };
		Cursor cursor = db.query(TABLE, COLUMNS, "type = ? ", selectionArgs, null, null, null);
		// When no row matches, the method returns a fresh RFVFile instead of null, so callers can
		// read fields without a null check.
		if (cursor.moveToFirst()) {
			return (RFVFile) hydrateNewObject(cursor);
		} else {
			return new RFVFile();
		}

	}

	@Override
	BaseModel hydrateNewObject(Cursor c)
	{
		RFVFile file = new RFVFile();
		file.type = c.getInt(c.getColumnIndex("type"));
		file.url = c.getString(c.getColumnIndex("url"));
		file.filename = c.getString(c.getColumnIndex("fileName"));
		file.version = c.getInt(c.getColumnIndex("version"));
		file.limit = c.getString(c.getColumnIndex(RFVFile.COLUMNS.LIMIT));
		return file;
	}

	public boolean isVersionUpdated(int type, int mVersion)
	{
		// The database is opened only when db is not already open.
		if (!this.db.isOpen()) {
			open();
		}

		Cursor query = this.db.rawQuery("select version from " + TABLE + " where type = ?", new String[] { String.valueOf(type) });

		// Returns true when no row exists for the type or when the stored version is below
		// mVersion. For example, a stored 3 with mVersion 4 gives true, while mVersion 3 gives
		// false.
		if (query != null && query.moveToFirst()) {
			return query.getInt(0) < mVersion;
		}

		return true;
	}

	@Override
	public String getTableName()
	{
		return "rfv_file";
	}

}
