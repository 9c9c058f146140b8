/*
 * Stores global data center records in the global_data_centers table of the survey database and
 * turns them back into GlobalDataCenter models. Rows are written through ContentValues, either
 * from a positional Object array or from a model. getAllDataCenters reads them back by walking a
 * cursor and handing each row to hydrateNewObject. The model's _id travels in the ID column, while
 * the table's own autoincrement _id is never written or read here.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.GlobalDataCenter;

import java.util.ArrayList;

/**
 * The Class GlobalDataCentersTable.
 *
 */
public class GlobalDataCentersTable extends TableHelper {

	/** The Constant CREATE_TABLE. */
	static final String CREATE_TABLE = "create table IF NOT EXISTS global_data_centers(_id INTEGER primary key autoincrement, initialSignupUserID INTEGER, identifier TEXT, mobileApiKey TEXT,mobileApiUrl TEXT, baseUrl TEXT, apiAuthKey TEXT, ssoAuthKey TEXT, name TEXT, description TEXT, ID INTEGER, shortUrlDomain TEXT);";

	/** The Constant DROP_TABLE. */
	static final String DROP_TABLE = "drop table if exists global_data_centers";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmerel.database.TableHelper#insert(java.lang.Object[])
	 */
	@Override
	protected void insert(Object[] item) {
		// Expects eleven elements in column order, from initialSignupUserID at index 0 to
		// shortUrlDomain at index 10. The Integer casts unbox, so a null at index 0 or 9 throws
		// NullPointerException, and a value of another type throws ClassCastException.
		int initialSignupUserID = (Integer) item[0];
		String identifier = (String) item[1];
		String mobileApiKey = (String) item[2];
		String mobileApiUrl = (String) item[3];
		String baseUrl = (String) item[4];
		String apiAuthKey = (String) item[5];
		String ssoAuthKey = (String) item[6];
		String name = (String) item[7];
		String description = (String) item[8];
		int ID = (Integer) item[9];
		String shortUrlDomain = (String) item[10];
		ContentValues cv = new ContentValues();
		cv.put("initialSignupUserID", initialSignupUserID);
		cv.put("identifier", identifier);
		cv.put("mobileApiKey", mobileApiKey);
		cv.put("mobileApiUrl", mobileApiUrl);
		cv.put("baseUrl", baseUrl);
		cv.put("apiAuthKey", apiAuthKey);
		cv.put("ssoAuthKey", ssoAuthKey);
		cv.put("name", name);
		cv.put("description", description);
		cv.put("ID", ID);
		cv.put("shortUrlDomain", shortUrlDomain);

		// The autoincrement _id column is left out, so SQLite assigns it; ID holds the caller's
		// value.
		db.insert(TABLE, null, cv);
	}

	/**
	 * Points the inherited TABLE, COLUMNS and PKEY fields at this table; COLUMNS lists _id even
	 * though neither insert writes it.
	 */
	public GlobalDataCentersTable(Context context) {
		super(context, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		TABLE = "global_data_centers";
		COLUMNS = new String[] { "_id", "initialSignupUserID", "identifier",
				"mobileApiKey", "mobileApiUrl", "baseUrl",
				"apiAuthKey", "ssoAuthKey", "name", "description", "ID",
				"shortUrlDomain" };
		PKEY = "ID";
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public void insert(BaseModel item) {
		GlobalDataCenter dataCenter = (GlobalDataCenter) item;
		ContentValues cv = new ContentValues();
		cv.put("initialSignupUserID", dataCenter.initialSignupUserID);
		cv.put("identifier", dataCenter.identifier);
		cv.put("mobileApiKey", dataCenter.mobileApiKey);
		cv.put("mobileApiUrl", dataCenter.mobileApiUrl);
		cv.put("baseUrl", dataCenter.baseUrl);
		cv.put("apiAuthKey", dataCenter.apiAuthKey);
		cv.put("ssoAuthKey", dataCenter.ssoAuthKey);
		cv.put("name", dataCenter.name);
		cv.put("description", dataCenter.description);
		// The model's _id is stored in ID, not in the table's _id, and hydrateNewObject reads it
		// back from ID, so a model with _id 7 comes back as 7 whatever row number SQLite gave it.
		cv.put("ID", dataCenter._id);
		cv.put("shortUrlDomain", dataCenter.shortUrlDomain);

		db.insert(TABLE, null, cv);
	}

	public ArrayList<GlobalDataCenter> getAllDataCenters() {
		open();
		ArrayList<GlobalDataCenter> dataCenterList = new ArrayList<GlobalDataCenter>();
		Cursor c = queryDB();
		// moveToFirst is false for an empty table, so the loop is skipped and an empty list is
		// returned; otherwise the do-while visits each row once.
		if (c.moveToFirst()) {
			do {
				GlobalDataCenter gdc = (GlobalDataCenter) hydrateNewObject(c);
				dataCenterList.add(gdc);
			} while (c.moveToNext());
		}
		// Only the cursor is closed here; the database opened above stays open.
		c.close();
		return dataCenterList;
	}

	/**
	 * Hydrate new object(with out cursor opening & closing)
	 * 
	 * @param c
	 * @return the data center
	 */
	@Override
	BaseModel hydrateNewObject(Cursor c) {
		// Looks up each column by name, so the cursor must carry every column read here; it
		// neither moves nor closes the cursor, leaving that to the caller's loop.
		GlobalDataCenter dataCenter = new GlobalDataCenter();
		dataCenter.initialSignupUserID = (c.getInt(c
				.getColumnIndex("initialSignupUserID")));
		dataCenter.identifier = (c.getString(c.getColumnIndex("identifier")));
		dataCenter.mobileApiKey = (c.getString(c
				.getColumnIndex("mobileApiKey")));
		dataCenter.mobileApiUrl = (c.getString(c
				.getColumnIndex("mobileApiUrl")));
		dataCenter.baseUrl = (c.getString(c.getColumnIndex("baseUrl")));
		dataCenter.apiAuthKey = (c.getString(c.getColumnIndex("apiAuthKey")));
		dataCenter.ssoAuthKey = (c.getString(c.getColumnIndex("ssoAuthKey")));
		dataCenter.name = (c.getString(c.getColumnIndex("name")));
		dataCenter.description = (c.getString(c.getColumnIndex("description")));
		dataCenter._id = (c.getInt(c.getColumnIndex("ID")));
		dataCenter.shortUrlDomain = (c.getString(c
				.getColumnIndex("shortUrlDomain")));
		return dataCenter;
	}
}
