/*
 * Tracks files by name in the spfiles table of the response database, along with each file's URL
 * and content length. Both insert overloads work as an upsert: count checks for a row with the
 * same fileName, and the method then updates that row or inserts a new one. isFileThere and
 * queryFileContentLength open and close the database around their own query. The insert methods,
 * count and updateFileContent use db as it stands, so it must already be open.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.SPFile;

public class SPFileTable extends TableHelper
{
	/**
	 * fileName has no UNIQUE constraint, so one row per name is kept only by the count check in
	 * the insert methods.
	 */
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS spfiles " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "fileName TEXT , " + "fileUrl TEXT, " + "contentLength INTEGER);";

	static final String DROP_TABLE = "DROP TABLE spfiles";

	public SPFileTable(Context ctx)
	{
		super(ctx, SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
		TABLE = "spfiles";
		COLUMNS = new String[] { "_id", "fileName", "fileUrl", "contentLength" };
		PKEY = "fileName"; // The fileName will be the primary key here
	}

	@Override
	public void insert(BaseModel model)
	{
		SPFile file = (SPFile) model;
		ContentValues values = new ContentValues();
		values.put("fileName", file.fileName);
		values.put("fileUrl", file.fileUrl);
		values.put("contentLength", file.contentLength);
		// Checking if the file already exists or not
		if (count(file.fileName) > 0) {
			db.update(getTableName(), values, "fileName= ?", new String[] { file.fileName });
		} else {
			// file not in the cursor, inserting
			db.insert(getTableName(), null, values);
		}

	}

	@Override
	public String getTableName()
	{
		return TABLE;
	}

	@Override
	protected void insert(Object[] params)
	{
		ContentValues values = new ContentValues();
		values.put("fileName", (String) params[0]);
		values.put("fileUrl", (String) params[1]);
		// contentLength must be an Integer, because a Long in that slot throws ClassCastException.
		values.put("contentLength", (Integer) params[2]);
		// Checking if file exists
		if (count((String) params[0]) > 0) {
			db.update(getTableName(), values, "fileName= ?", new String[] { (String) params[0] });
		} else {
			db.insert(getTableName(), null, values);
		}
	}

	@Override
	public int count(String fileName)
	{
		// Counts matching rows by fetching them and reading getCount, so an unknown name gives 0.
		Cursor c = db.rawQuery("Select * from " + getTableName() + " Where fileName = ?", new String[] { fileName });
		int count = c.getCount();
		c.close();
		return count;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c)
	{
		SPFile file = new SPFile();
		file.fileName = c.getString(c.getColumnIndex("fileName"));
		file.fileUrl = c.getString(c.getColumnIndex("fileUrl"));
		file.contentLength = c.getInt(c.getColumnIndex("contentLength"));
		return file;
	}

	public boolean isFileThere(String fileName)
	{
		open();
		Cursor cursor = db.rawQuery("Select Count(*) from " + getTableName() + " where fileName =?;", new String[] { fileName });
		// Count(*) always yields one row, so the count value itself is checked
		boolean response = (cursor.moveToFirst() && cursor.getInt(0) > 0);

		cursor.close();
		// The database is closed after the check, so it must be reopened before any method that
		// relies on db being open.
		close();

		return response;
	}

	public void updateFileContent(String fileName, int contentLength)
	{
		ContentValues values = new ContentValues();
		values.put("contentLength", contentLength);
		// Only contentLength changes. If no row has that name, nothing is updated and no row is
		// created.
		db.update(getTableName(), values, "fileName= ?", new String[] { fileName });
	}

	public int queryFileContentLength(String fileName)
	{
		// len stays 0 when no row matches, so a caller cannot tell an unknown file from a
		// zero-length one.
		int len = 0;
		open();
		Cursor cursor = db.rawQuery("Select * from " + getTableName() + " where fileName =?;", new String[] { fileName });

		if (cursor.moveToFirst())
			len = cursor.getInt(cursor.getColumnIndex("contentLength"));
		cursor.close();
		close();
		return len;
	}

}
