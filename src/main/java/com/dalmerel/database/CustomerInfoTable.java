/*
 * Keeps the customer's account and sync settings in the customer_info table of the survey database
 * and reads them back as a CustomerInfo. The model's id is written to the customerID column and
 * hydrated back from it, while _id stays an internal autoincrement key. insertUpdate replaces a
 * customer's rows by deleting by customerID and inserting afresh within one open/close.
 * getCustomerInfo returns the first row queryDB yields, and getDeviceKey reads device_key from the
 * last row.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.CustomerInfo;

public class CustomerInfoTable extends TableHelper {

	static final String CREATE_TABLE = "create table IF NOT EXISTS customer_info"
		+ " (_id integer primary key autoincrement, customerID integer,"
		+ " preferredLanguage text,syncService text, lastSync text, "
		+ "sms_survey_id integer, client_version text, server_version text,"
		+ "device_key text,preferredLangaugeId integer,emailAddress text);";
	static final String DROP_TABLE = "DROP TABLE IF EXISTS customer_info;";
	public CustomerInfoTable(Context ctx) {
		super(ctx, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		TABLE = "customer_info";
		COLUMNS = new String[] {"_id", "customerID", "preferredLanguage", "syncService", "lastSync", "sms_survey_id", "client_version", "server_version", "device_key", "preferredLangaugeId", "emailAddress"};
	}

	@Override
	public void insert(Object[] arg) {
		ContentValues values = new ContentValues();
		values.put("customerID", (Integer) arg[0]);
		values.put("preferredLanguage", (String) arg[1]);
		values.put("syncService", (String) arg[2]);
		values.put("lastSync", (String) arg[3]);
		values.put("sms_survey_id", (Long) arg[4]);
		values.put("client_version", (String) arg[5]);
		values.put("server_version", (String) arg[6]);
		values.put("device_key", (String) arg[7]);
		values.put("preferredLangaugeId", (Integer) arg[8]);
		values.put("emailAddress", (String) arg[9]);
		db.insert(TABLE, null, values);
	}
	
	/**
	 * Never returns null: if no row exists, or any exception occurs while querying or hydrating,
	 * it falls back to a freshly constructed CustomerInfo. Only the cursor is closed here; the
	 * database stays open.
	 */
	public CustomerInfo getCustomerInfo() {
		open();
		Cursor cursor = null;
		try {
			cursor = queryDB();
			if (cursor.moveToFirst()) {
				return (CustomerInfo) hydrateNewObject(cursor);
			}
		} catch (Exception e) {			
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}
		return new CustomerInfo();
	}

	@Override
	public String getTableName() {
		return TABLE;
	}
	
	@Override
	public void insert(BaseModel object) {
		CustomerInfo customerInfo = (CustomerInfo) object;
		ContentValues values = new ContentValues();
		values.put("customerID", customerInfo.id);
		values.put("preferredLanguage", customerInfo.preferredLanguage);
		values.put("syncService", customerInfo.syncService);
		values.put("lastSync", customerInfo.lastSync);
		values.put("sms_survey_id", customerInfo.smsSurveyID);
		values.put("client_version", customerInfo.clientVersion);
		values.put("server_version", customerInfo.serverVersion);
		values.put("device_key", customerInfo.deviceKey);
		values.put("preferredLangaugeId", customerInfo.preferredLangaugeId);
		values.put("emailAddress", customerInfo.emailAddress);
		db.insert(TABLE, null, values);
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		CustomerInfo customerInfo = new CustomerInfo();
		customerInfo.id = c.getInt(c.getColumnIndex("customerID"));
		customerInfo.preferredLanguage = c.getString(c.getColumnIndex("preferredLanguage"));
		customerInfo.syncService =  c.getString(c.getColumnIndex("syncService"));
		customerInfo.lastSync = c.getString(c.getColumnIndex("lastSync"));
		customerInfo.smsSurveyID = c.getLong(c.getColumnIndex("sms_survey_id"));
		customerInfo.clientVersion = c.getString(c.getColumnIndex("client_version"));
		customerInfo.serverVersion = c.getString(c.getColumnIndex("server_version"));
		customerInfo.deviceKey = c.getString(c.getColumnIndex("device_key"));
		customerInfo.preferredLangaugeId = c.getInt(c.getColumnIndex("preferredLangaugeId"));
		customerInfo.emailAddress = c.getString(c.getColumnIndex("emailAddress"));
		return customerInfo;
	}
	
	/**
	 * Deleting every row with this customerID first means repeated calls leave one row per
	 * customer instead of piling up. The delete and insert both run while the database is open,
	 * and it is closed afterwards.
	 */
	public void insertUpdate(BaseModel object) {
		CustomerInfo customerInfo = (CustomerInfo) object;
		open();		
		db.execSQL("DELETE from " + TABLE +" where customerID = " + customerInfo.id +";");
		insert(object);
		close();
	}

	/**
	 * moveToLast picks the final row the query returns, so when the table holds several rows only
	 * that row's key comes back; an empty table gives null. The finally block closes the cursor
	 * and the database even if the query throws.
	 */
	public String getDeviceKey() {
		String deviceKey = null;
		open();
		Cursor cursor = null;	
		try {
			cursor = db.query(TABLE, new String[] {"device_key"}, null, null, null, null, null);
			
			if (cursor.moveToLast()) {
				deviceKey = cursor.getString(0);
			}			
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
			close();
		}
		return deviceKey;
	}
}
