/*
 * Records per-session audit events in the device_audit_response table of the response database: an
 * audit type, timestamp, file reference and latitude/longitude. Rows are written from a positional
 * array or a DeviceAuditResponse model, and both inserts, like deleteExistingRecord, assume db is
 * already open. The lookups and deleteResponsesForSession open and close the database around their
 * own query. Timestamps are saved as their toString() text and turned back into a timestamp on
 * read through Utils, using the stored context. getDistinctSessionIds lists which sessions have
 * rows.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.DeviceAuditResponse;
import com.dalmerel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeviceAuditResponseTable extends TableHelper {

	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS device_audit_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveyID INT, sectionID INT, sessionID INT, startQuestionID INT, endQuestionID INT, audit_type TEXT, timestamp TEXT, fileName TEXT, latitude TEXT, longitude TEXT, file_location TEXT);";
	static final String DROP_TABLE = "DROP TABLE device_audit_response";
	
	/**
	 * Held only so hydrateNewObject can hand a context to Utils.getTimestampfromTime.
	 */
	private Context context;
	
	public DeviceAuditResponseTable(Context ctx) {
		super(ctx, SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
		TABLE = "device_audit_response";
		COLUMNS = new String[] {"_id", "surveyID", "sectionID", "sessionID", "startQuestionID", "endQuestionID", "audit_type", "timestamp", "fileName", "latitude", "longitude", "file_location"};
		PKEY = "_id";
		context=ctx;
	}
	
	@Override
	protected void insert(Object[] args) {
		ContentValues values = new ContentValues();
		values.put("surveyID", (Integer) args[0]);
		values.put("sessionID", (Integer) args[1]);
		values.put("sectionID", (Integer) args[2]);
		values.put("startQuestionID", (Integer) args[3]);
		values.put("endQuestionID", (Integer) args[4]);
		values.put("audit_type", (String) args[5]);
		values.put("timestamp", (String) args[6]);
		values.put("fileName", (String) args[7]);
		values.put("latitude", (String) args[8]);
		values.put("longitude", (String) args[9]);
		values.put("file_location", (String) args[10]);
		db.insert(TABLE, null, values);
	}
	
	/**
	 * Matches on startQuestionID only, not endQuestionID, and returns the number of rows removed.
	 * There is no open() here, so the caller must have the database open.
	 */
	public int deleteExistingRecord(long sessionId,long questionId,String responseType) {
		String[] args = {String.valueOf(sessionId),String.valueOf(questionId),responseType};
		return db.delete(TABLE, "sessionID=? and startQuestionID=? and audit_type=?", args);
	}
	
	/**
	 * Returns the count of deleted rows, or 0 when the session has none.
	 */
	public int deleteResponsesForSession(long sessionID) {
		String[] args = {String.valueOf(sessionID)};
		open();
		int value = db.delete(TABLE, "sessionID = ?", args);
		close();
		return value;
	}
	
	/**
	 * Rows come back in no particular order because no ordering is given; an empty list means the
	 * session has no rows.
	 */
	public List<DeviceAuditResponse> findBySessionId(String sessionID) {
		 open();
		 String[] args = {sessionID};		 
		 Cursor cursor = db.query(TABLE, COLUMNS, "sessionID=?", args, null, null, null);
		 List<DeviceAuditResponse> list = new ArrayList<DeviceAuditResponse>();
		 if(cursor.moveToFirst())
			do {	
				DeviceAuditResponse deviceAuditResponse = (DeviceAuditResponse) hydrateNewObject(cursor);
				list.add(deviceAuditResponse);
			} while (cursor.moveToNext());
		 cursor.close();
		 close();
		 return list;
	 }
	
	/**
	 * distinct=true together with GROUP BY sessionID yields one entry per session id, returned as
	 * strings, e.g. rows for sessions 5, 5 and 7 give "5" and "7".
	 */
	public List<String> getDistinctSessionIds() {
		 open();
		 List<String> sessionids = new ArrayList<String>();		 
		 Cursor cursor = db.query(true, TABLE, new String[]{"sessionID"}, null, null, "sessionID", null, null, null);
		 if(cursor.moveToFirst())
			do {	
				sessionids.add(cursor.getString(cursor.getColumnIndex("sessionID")));
			} while (cursor.moveToNext());
		 cursor.close();
		 close();
		 return sessionids;
	 }
	 
	@Override
	public void insert(BaseModel object) {
		DeviceAuditResponse deviceAuditResponse = (DeviceAuditResponse) object;
		ContentValues values = new ContentValues();
		values.put("surveyID", deviceAuditResponse.surveyId);
		values.put("sessionID", deviceAuditResponse.sessionID);
		values.put("sectionID", deviceAuditResponse.sectionID);
		values.put("startQuestionID", deviceAuditResponse.startQuestionID);
		values.put("endQuestionID", deviceAuditResponse.endQuestionID);
		values.put("audit_type", deviceAuditResponse.auditType);
		// A null timestamp leaves the column NULL, which hydrateNewObject reads back as no
		// timestamp.
		if (deviceAuditResponse.timestamp!=null)
		{
			values.put("timestamp", deviceAuditResponse.timestamp.toString());
		}
		values.put("fileName", deviceAuditResponse.fileName);
		values.put("latitude", deviceAuditResponse.latitude);
		values.put("longitude", deviceAuditResponse.longitude);
		values.put("file_location", deviceAuditResponse.fileLocation);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure; either result is only
		// logged here.
		long result =db.insert(TABLE, null, values);
		Log.d("DevTag", result + " Insert Device Audit: " + deviceAuditResponse.auditType);
	}	
	
	@Override
	BaseModel hydrateNewObject(Cursor c) {
		DeviceAuditResponse deviceAuditResponse = new DeviceAuditResponse();
		deviceAuditResponse.id = c.getInt(c.getColumnIndex("_id"));
		deviceAuditResponse.surveyId = c.getInt(c.getColumnIndex("surveyID"));
		deviceAuditResponse.sessionID = c.getLong(c.getColumnIndex("sessionID"));
		deviceAuditResponse.sectionID = c.getLong(c.getColumnIndex("sectionID"));
		deviceAuditResponse.startQuestionID = c.getInt(c.getColumnIndex("startQuestionID"));
		deviceAuditResponse.endQuestionID = c.getInt(c.getColumnIndex("endQuestionID"));
		deviceAuditResponse.auditType = c.getString(c.getColumnIndex("audit_type"));
		deviceAuditResponse.fileName = c.getString(c.getColumnIndex("fileName"));
		deviceAuditResponse.latitude = c.getString(c.getColumnIndex("latitude"));
		deviceAuditResponse.longitude = c.getString(c.getColumnIndex("longitude"));
		// Both NULL and empty text skip parsing, leaving the model's timestamp unset.
		String dateString = c.getString(c.getColumnIndex("timestamp"));
		if (dateString != null && !dateString.isEmpty())
		{
			deviceAuditResponse.timestamp = Utils.getTimestampfromTime(context,dateString);
		}
		
		deviceAuditResponse.fileLocation = c.getString(c.getColumnIndex("file_location"));
		return deviceAuditResponse;
	}

	@Override
	public String getTableName() {
		return TABLE;
	}
}
