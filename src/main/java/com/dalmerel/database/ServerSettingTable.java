/*
 * Keeps name/value pairs in the server_setting table and reads them back as ServerSetting objects,
 * either all together keyed by name or one at a time by name. Both inserts write only name and
 * value. The reads call open() and go through hydrateNewObject, which, unlike the other tables
 * here, also fills _id.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.ServerSetting;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ServerSettingTable extends TableHelper {

	 static final String CREATE_TABLE = "create table IF NOT EXISTS server_setting (_id integer primary key autoincrement, name text, value text);";
	 static final String DROP_TABLE = "DROP TABLE server_setting";
	
	public ServerSettingTable(Context context) {
		super(context,SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME );
		TABLE = "server_setting";
		COLUMNS = new String[] {"_id","name","value"};
		PKEY = "_id";
	}

	/**
	 * params[0] is the name and params[1] the value, both Strings. The table has no unique
	 * constraint, so nothing stops a second row with the same name.
	 */
	@Override
	protected void insert(Object[] params) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", (String) params[0]);
		initialValues.put("value", (String) params[1]);
		db.insert(getTableName(), null, initialValues);		
	}
	
	/**
	 * The LinkedHashMap keeps iteration in cursor order. When two rows share a name, the later row
	 * replaces the earlier one under that key.
	 */
	public HashMap<String, ServerSetting> getAllServerSettings(){
		HashMap<String, ServerSetting> retHashMap = new LinkedHashMap<String, ServerSetting>();	
		open();
		
		Cursor cursor = queryDB();

		if (cursor.moveToFirst()) {
			do {
				ServerSetting setting = (ServerSetting) hydrateNewObject(cursor);
				retHashMap.put(setting.name, setting);
			} while (cursor.moveToNext());

		}

		cursor.close();
		
		return retHashMap;
	}

	/**
	 * Returns the first matching row in cursor order. The result is never null, so callers must
	 * check the fields, not the reference, to learn whether a setting was found.
	 */
	public ServerSetting getServerSettingsByName(String name) {
		open();
		String[] whereArgs = { name };
		Cursor cursor = db.query(TABLE, COLUMNS, "name = ? ", whereArgs, null,
				null, null);
		ServerSetting setting;
		if (cursor.moveToFirst()) {
			setting = (ServerSetting) hydrateNewObject(cursor);
		}else{
			// empty setting when none is stored under this name
			setting = new ServerSetting();
		}
		cursor.close();
		return setting;
	}


	@Override
	public void insert(BaseModel model) {
		ServerSetting setting = (ServerSetting) model;
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", setting.name);
		initialValues.put("value", setting.value);
		db.insert(TABLE, null, initialValues);
	}

	@Override
	BaseModel hydrateNewObject(Cursor cursor) {
		ServerSetting setting = new ServerSetting();

		setting._id = cursor.getInt(cursor.getColumnIndex("_id"));
		setting.name = cursor.getString(cursor.getColumnIndex("name"));
		setting.value = cursor.getString(cursor.getColumnIndex("value"));

		return setting;
	}
	
	@Override
	public String getTableName() {
		return TABLE;
	}


}
