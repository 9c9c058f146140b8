/*
 * Writes PreferredLanguage rows, each an id and a value, into the preferred_language table of the
 * survey database. Only insert(BaseModel) stores data: hydrateNewObject returns null and the
 * Object[] insert does nothing.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.PreferredLanguage;

public class PreferredLanguageTable extends TableHelper{
	
	static final String DROP_TABLE = "drop table if exists language_validation";
	static final String CREATE_TABLE = "create table IF NOT EXISTS preferred_language(_id INTEGER primary key autoincrement, id INTEGER, value TEXT );";

	public PreferredLanguageTable(Context ctx) {
		super(ctx, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		TABLE = "preferred_language";
	}
	
	@Override
	public void insert(BaseModel model){
		PreferredLanguage newLangPref = (PreferredLanguage)model;
		ContentValues values = new ContentValues();
		values.put("id", newLangPref.id);
		values.put("value", newLangPref.value);
		// insert does not call open(), so the caller must have opened the database first.
		db.insert(TABLE, null, values);
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		return null;
	}
	
	/***
	 * Not in use. DO NOT REMOVE - Override method
	 * @param args
	 */
	@Override
	protected void insert(Object[] args) {
		// Not in use, Do not remove code
	}
	
}
