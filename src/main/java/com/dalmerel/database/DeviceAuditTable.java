/*
 * Holds the survey database's device_audit definitions: an audit type for a survey, the question
 * range it spans, and a per-question time limit. Rows are written from a DeviceAudit or from a
 * positional array, with db already open. getAllDeviceAudits reads every row back through queryDB
 * and hydrateNewObject.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.DeviceAudit;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceAuditTable extends TableHelper {

	static final String CREATE_TABLE = "create table IF NOT EXISTS device_audit (_id integer primary key autoincrement, auditId INTEGER, auditType text, surveyId INTEGER, fromQuestionId INTEGER, toQuestionId INTEGER, maxTimePerQuestion INTEGER);";
	
	static final String DROP_TABLE = "DROP TABLE device_audit";
	
	public DeviceAuditTable(Context ctx) {
		super(ctx, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		TABLE = "device_audit";
		COLUMNS = new String[] {"_id", "auditId", "auditType", "surveyId", "fromQuestionId", "toQuestionId", "maxTimePerQuestion"};
		PKEY = "_id";
	}	
	/**
	 * args holds the six non-key columns in order, mapped onto COLUMNS[1] through COLUMNS[6]. Each
	 * element must be a String; SQLite's INTEGER column affinity stores numeric text in those
	 * columns as integers.
	 */
	protected void insert(Object[] args) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[1], (String) args[0]);// auditId
		values.put(COLUMNS[2], (String) args[1]); // auditType
		values.put(COLUMNS[3], (String) args[2]); // surveyId
		values.put(COLUMNS[4], (String) args[3]); //fromQuestionId
		values.put(COLUMNS[5], (String) args[4]);//toQuestionId
		values.put(COLUMNS[6], (String) args[5]);//maxTimePerQuestion
		db.insert(getTableName(), null, values);
	}
	
	/**
	 * Opens the database but closes only the cursor, so the connection stays open after the call.
	 * An empty table yields an empty collection.
	 */
	public Collection<DeviceAudit> getAllDeviceAudits() {
		open();
		Collection<DeviceAudit> deviceAudits = new ArrayList<DeviceAudit>();
		Cursor cursor = queryDB();
		if (cursor.moveToFirst()) {
			do {	
				DeviceAudit deviceAudit = (DeviceAudit) hydrateNewObject(cursor);
				deviceAudits.add(deviceAudit);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return deviceAudits;
	}
	@Override
	public void insert(BaseModel object) {
		DeviceAudit deviceAudit = (DeviceAudit) object;
		ContentValues values = new ContentValues();
		values.put("auditId", deviceAudit.auditId);
		values.put("auditType", deviceAudit.auditType);
		values.put("surveyId", deviceAudit.surveyId);
		values.put("fromQuestionId", deviceAudit.fromQuestionId);
		values.put("toQuestionId", deviceAudit.toQuestionId);
		values.put("maxTimePerQuestion", deviceAudit.maxTimePerQuestion);
		db.insert(TABLE, null, values);
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		DeviceAudit deviceAudit = new DeviceAudit();
		deviceAudit.auditId = c.getInt(c.getColumnIndex(COLUMNS[1]));// auditId
		deviceAudit.surveyId = c.getInt(c.getColumnIndex(COLUMNS[3]));// surveyId
		deviceAudit.auditType = c.getString(c.getColumnIndex(COLUMNS[2]));//auditType
		deviceAudit.fromQuestionId = c.getInt(c.getColumnIndex(COLUMNS[4]));//fromQuestionId	
		deviceAudit.toQuestionId = c.getInt(c.getColumnIndex(COLUMNS[5]));//toQuestionId
		deviceAudit.maxTimePerQuestion = c.getInt(c.getColumnIndex(COLUMNS[6]));//maxTimePerQuestion
		return deviceAudit;
	}

	@Override
	public String getTableName() {
		return TABLE;
	}
	
	
}
