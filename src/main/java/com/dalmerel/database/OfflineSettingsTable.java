/*
 * Stores offline-mode settings as rows of the offline_settings table in the response database and
 * maps them to and from OfflineSettings objects. Constructing the table seeds ten default rows
 * when count() reports none, so readers see a populated table from first use. Reads go through
 * hydrateNewObject, which rebuilds an object by column name, and lookups key on the id column
 * rather than the autoincrement _id. insert(BaseModel) does not open the database itself, so it
 * depends on a caller such as insertDefault having called open() first. updateOfflineSettings
 * opens and closes around its own update.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.OfflineSettings;
import com.dalmerel.model.OfflineSettings.SettingIDs;
import com.dalmerel.model.OfflineSettings.SettingItemType;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * <code>OfflineSettingsTable</code> used to handle settings for offline mode
 *
 */
public class OfflineSettingsTable extends TableHelper {
	
	/**
	 * _id is the row key; id holds the setting identifier that getOfflineSettingById and
	 * updateOfflineSettings filter on and that getAllOfflineSettings uses as its map key.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "offline_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " id INT,"
			+ " value TEXT,"
			+ " parent_id INT,"
			+ " server_identifier TEXT,"
			+ " setting_item_type TEXT"
			+ ");";
	
	public static final String DROP_TABLE = "DROP TABLE offline_settings";
	
	/***
	 * <code>OfflineSettingsTable</code> constructor to handle the operations related to database.
	 *  
	 * @param ctx the context
	 */
	public OfflineSettingsTable(Context ctx) {
		super(ctx, SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
		
		// Table name, columns and key are assigned before the emptiness check below and before any
		// query method runs.
		this.TABLE = "offline_settings";
		this.COLUMNS = new String[] { "_id", "id", "value", "parent_id", "server_identifier", "setting_item_type" };
		this.PKEY = "_id";
		
		/*Insert default settings on creation of this class*/
		if (count() == 0) {
			// Seeding only when the table is empty keeps repeated construction from adding a
			// second set of default rows.
			insertDefault();
		}
	}

	/**
	 * Default settings for offline mode, e.g. loop survey, back button
	 * dashboard etc.
	 */
	public void insertDefault() {
		// One open() covers all ten inserts, because insert(BaseModel) writes through db without
		// opening it.
		open();
		
		// The heading row has id 0 and an empty value; every row seeded here uses parent_id -1.
		insert(new OfflineSettings(0, "", -1, "", SettingItemType.HEADING, "false"));
		insert(new OfflineSettings(SettingIDs.ONLINE_CONNECT, "false", -1, "onlineConnect", SettingItemType.SWITCH, "false"));
		insert(new OfflineSettings(SettingIDs.CAPTURE_LOCATION, "false", -1, "captureLocationData", SettingItemType.SWITCH, "false"));
		insert(new OfflineSettings(SettingIDs.LOOP_SURVEY, "false", -1, "loopSurvey", SettingItemType.SWITCH, "false"));
		insert(new OfflineSettings(SettingIDs.DISABLE_DASHBOARD, "false", -1, "disableDashboard", SettingItemType.SWITCH, "false"));
		insert(new OfflineSettings(SettingIDs.DISABLE_BACK_BUTTON, "false", -1, "disableBackButton", SettingItemType.SWITCH, "false"));
		// The response viewer is the only switch seeded with value "true"; the other switches
		// start as "false".
		insert(new OfflineSettings(SettingIDs.RESPONSE_VIEWER, "true", -1, "responseViewer", SettingItemType.SWITCH, "true"));
		insert(new OfflineSettings(SettingIDs.REVIEW_RESPONSE, "false", -1, "reviewResponses", SettingItemType.SWITCH, "true"));
		insert(new OfflineSettings(SettingIDs.EDIT_RESPONSE, "false", -1, "editResponses", SettingItemType.SWITCH, "true"));
		insert(new OfflineSettings(SettingIDs.EXPORT_AS_PDF, "false", -1, "exportAsResponsesPdf", SettingItemType.SWITCH, "true"));

		close();
	}

	@Override
	public String getTableName() {
		return TABLE;
	}
	
	/***
	 * Method to fetch all records of OfflineSettings model
	 * 
	 * @return <code>HashMap<Integer, OfflineSettings></code>
	 */
	public HashMap<Integer, OfflineSettings> getAllOfflineSettings() {
		// A LinkedHashMap keeps rows in cursor order; if two rows share an id, the later one
		// replaces the earlier under that key.
		HashMap<Integer, OfflineSettings> offlineSettingsHashMap = new LinkedHashMap<Integer, OfflineSettings>();

		open();
		Cursor c = queryDB();
		if (c.moveToFirst()) {
			do {
				OfflineSettings offlineSettings = (OfflineSettings) hydrateNewObject(c);
				offlineSettingsHashMap.put(offlineSettings.id, offlineSettings);

			} while (c.moveToNext());
		}
		c.close();
		return offlineSettingsHashMap;
	}
	
	/***
	 * Method to fetch particular record of OfflineSettings model
	 * 
	 * @param settingID
	 * @return <code>OfflineSettings</code>
	 */
	public OfflineSettings getOfflineSettingById(int settingID) {
		open();
		String whereClause = "id = ? ";
		String[] whereArgs = { String.valueOf(settingID) };

		Cursor c = db.query(TABLE, COLUMNS, whereClause, whereArgs, null, null,
				null);
		
		// Only the first matching row is used.
		if (c.moveToFirst()) {
			return (OfflineSettings) hydrateNewObject(c);
		}
		// With no match an empty OfflineSettings is returned instead of null, so callers must
		// inspect its fields rather than test for null.
		return new OfflineSettings();
	}
	
	@Override
	public void insert(Object[] args) {
		// Not in use, Do not remove code
	}
	
	/***
	 * Method to insert <code>OfflineSettings</code> model into database
	 * 
	 * @param model the OfflineSettings to insert
	 */
	@Override
	public void insert(BaseModel model) {
		// The model must be an OfflineSettings, or the cast throws ClassCastException.
		OfflineSettings offlineSettings = (OfflineSettings) model;		
		ContentValues newRow = new ContentValues();
		newRow.put("id", offlineSettings.id);
		newRow.put("value", offlineSettings.value);
		newRow.put("parent_id", offlineSettings.parentId);
		newRow.put("server_identifier", offlineSettings.serverIdentifier);
		// The item type is stored through getValue() and read back in hydrateNewObject through
		// SettingItemType.resolve.
		newRow.put("setting_item_type", offlineSettings.settingItemType.getValue());
		db.insert(TABLE, null, newRow);
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		OfflineSettings offlineSettings = new OfflineSettings();
		// Columns are looked up by name, so the order of COLUMNS does not affect hydration.
		offlineSettings.id = c.getInt(c.getColumnIndex("id"));
		offlineSettings.value = c.getString(c.getColumnIndex("value"));
		offlineSettings.parentId = c.getInt(c.getColumnIndex("parent_id"));
		offlineSettings.serverIdentifier = c.getString(c.getColumnIndex("server_identifier"));
		offlineSettings.settingItemType = SettingItemType.resolve(c.getInt(c.getColumnIndex("setting_item_type")));
		
		return offlineSettings;
	}
	
	public void updateOfflineSettings(int id, String value){
		
		ContentValues values = new ContentValues();
	    values.put("value", value);

	    String[] args = new String[] {String.valueOf(id)};
	    
	    open();
	    // Every row whose id column matches gets the new value; _id plays no part here.
	    db.update(TABLE, values, "id=?", args);
	    close();
		
	}
}
