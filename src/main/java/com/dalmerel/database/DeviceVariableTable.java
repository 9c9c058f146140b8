/*
 * Stores device-level custom variables (index, type, value) in the device_variables table of the
 * survey database and reads them all back. The inserts assume db is open. getAllDeviceVariable
 * opens it and closes only its cursor.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.DeviceVariable;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceVariableTable extends TableHelper {
	static final String CREATE_TABLE = "create table IF NOT EXISTS device_variables (_id INTEGER primary key autoincrement, customVarIndex INTEGER, type INTEGER, customValue TEXT);";

	static final String DROP_TABLE = "drop table if exists device_variables";

	public DeviceVariableTable(Context ctx) {
		super(ctx, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		TABLE = "device_variables";
		COLUMNS = new String[] { "_id", "customVarIndex", "type", "customValue" };
	}

	@Override
	public void insert(BaseModel object) {
		DeviceVariable deviceVariable = (DeviceVariable) object;
		ContentValues values = new ContentValues();
		values.put("customVarIndex", deviceVariable.index);
		values.put("type", deviceVariable.type);
		values.put("customValue", deviceVariable.customValue);
		db.insert(TABLE, null, values);
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	protected void insert(Object[] args) {
		int index = (Integer) args[1];
		int type = (Integer) args[2];
		String value = (String) args[3];
		ContentValues values = new ContentValues();
		values.put("customVarIndex", index);
		values.put("type", type);
		values.put("customValue", value);
		db.insert(TABLE, null, values);
		
	}

	/**
	 * Returns every row in the order queryDB yields them; an empty table gives an empty
	 * collection.
	 */
	public Collection<DeviceVariable> getAllDeviceVariable() {
		open();
		Collection<DeviceVariable> deviceVariables = new ArrayList<DeviceVariable>();
		Cursor cursor = queryDB();
		if (cursor.moveToFirst()) {
			do {
				DeviceVariable var = (DeviceVariable) hydrateNewObject(cursor);
				deviceVariables.add(var);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return deviceVariables;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		DeviceVariable var = new DeviceVariable();
		var.index = c.getInt(c.getColumnIndex("customVarIndex"));
		var.type = c.getInt(c.getColumnIndex("type"));
		var.customValue = c.getString(c.getColumnIndex("customValue"));
		return var;
	}

}
