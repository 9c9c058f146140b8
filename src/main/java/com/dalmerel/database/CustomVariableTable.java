/*
 * Stores and reads per-session indexed string values in the custom_variable table of the response
 * database. The two read methods open the database, fetch one session's rows ordered by idx, and
 * close it again. The delete methods and update open it and leave it open. The two insert methods
 * assume the caller has already opened db. update can first remove the existing row for the same
 * session and idx, which turns the insert into a replace by that pair.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.CustomVariable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomVariableTable extends TableHelper {

	/**
	 * idx and session_id carry no uniqueness constraint, so the same pair can sit in several rows
	 * unless update(cv, true) removes them first.
	 */
	static final String CREATE_TABLE = "create table IF NOT EXISTS custom_variable (_id integer primary key autoincrement, idx int, session_id int,value text);";
	
	static final String DROP_TABLE = "DROP TABLE custom_variable";
	
	public CustomVariableTable(Context ctx) {
		super(ctx, SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
		TABLE = "custom_variable";
		COLUMNS = new String[] {"_id", "idx", "session_id", "value"};
		PKEY = "_id";
	}	
	/**
	 * Expects four values in column order (id, idx, session id, value), each cast to Integer, so
	 * any other element type throws ClassCastException. Does not call open(), so db must already
	 * be open.
	 */
	public void insert(Object[] args) {
		ContentValues values = new ContentValues();
		values.put(COLUMNS[0], (Integer) args[0]);// id
		values.put(COLUMNS[1], (Integer) args[1]); // idx
		values.put(COLUMNS[2], (Integer) args[2]); // sessionId
		values.put(COLUMNS[3], (Integer) args[3]); //value
		db.insert(TABLE, null, values);
	}
	 /**
	  * Leaves out _id so the autoincrement key is assigned, and like the array form relies on db
	  * already being open.
	  */
	 public void insert(BaseModel model) {
		 CustomVariable cv = (CustomVariable) model;
		 ContentValues values = new ContentValues();
		 values.put("idx", cv.idx);
		 values.put("session_id", cv.sessionID);
		 values.put("value", cv.value);
		 db.insert(TABLE, null, values);
	 }

	public ArrayList<CustomVariable> getBySessionID(long sessionID) {
		open();
		String[] args = {String.valueOf(sessionID)};
		// Ordering by idx makes the returned list ascend by index.
		Cursor cursor = db.query(TABLE, COLUMNS, "session_id=?", args, null, null, "idx");
		ArrayList<CustomVariable> customVariables = new ArrayList<CustomVariable>();
		if (cursor.moveToFirst()) {
			do {	
				CustomVariable customVariable = (CustomVariable)hydrateNewObject(cursor);
				customVariables.add(customVariable);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return customVariables;
	}
	
	/**
	 * A LinkedHashMap keeps insertion order and the rows arrive sorted by idx, so iteration runs
	 * by ascending index. If two rows share an idx, whichever comes last in the cursor wins, e.g.
	 * rows (1,"a") then (1,"b") give {1="b"}.
	 */
	public Map<Integer, String> getBySessionIDMap(long sessionID) {
		open();
		String[] args = {String.valueOf(sessionID)};
		Cursor cursor = db.query(TABLE, COLUMNS, "session_id=?", args, null, null, "idx");
		Map<Integer, String> customVariablesMap = new LinkedHashMap<Integer, String>();
		if (cursor.moveToFirst()) {
			do {	
				customVariablesMap.put(cursor.getInt(cursor.getColumnIndex("idx")), cursor.getString(cursor.getColumnIndex("value")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return customVariablesMap;
	}

	@Override
	public String getTableName() {
		return TABLE;
	}
	
	@Override
	BaseModel hydrateNewObject(Cursor c) {
		CustomVariable customVariable = new CustomVariable();
		customVariable.id = c.getInt(c.getColumnIndex("_id"));
		customVariable.idx = c.getInt(c.getColumnIndex("idx"));
		customVariable.sessionID = c.getInt(c.getColumnIndex("session_id"));
		customVariable.value = c.getString(c.getColumnIndex("value"));
		return customVariable;
	}
	
	/**
	 * Removes every row that matches both the session and the index; the deleted count is printed
	 * rather than returned.
	 */
	public void deleteBySessionID(long sessionID, int index) {
		String[] args = {String.valueOf(sessionID), String.valueOf(index)};
		open();
		int value = db.delete(TABLE, "session_id = ? AND idx = ?", args);
		System.out.print(value);
	}
	
	/**
	 * Like the two-argument form, this leaves the database open after deleting.
	 */
	public void deleteBySessionID(long sessionID) {
		String[] args = {String.valueOf(sessionID)};
		open();
		int value = db.delete(TABLE, "session_id = ?", args);
		System.out.print(value);
	}
	public void update(CustomVariable cv) {
		update(cv, false);
	}
	/**
	 * With deleteExisting true, the rows for this session and idx are removed before the new row
	 * goes in, so the pair is left with just the new value. With false the insert simply adds
	 * another row beside any existing ones.
	 */
	public void update(CustomVariable cv, boolean deleteExisting) {
		if (deleteExisting) {
			deleteBySessionID(cv.sessionID, cv.idx);
		}
		ContentValues values = new ContentValues();
		values.put("idx", cv.idx);
		values.put("session_id", cv.sessionID);
		values.put("value", cv.value);
		// deleteBySessionID leaves the database open (and a caller's transaction running); open()
		// is for the call without it.
		open();
		db.insert(TABLE, null, values);
	}
}
