/*
 * Holds, in one shared instance, the currently selected TableHelper together with the
 * SQLCursorExecuter that produces its cursor and an Activity class stored beside them. Callers set
 * all three through setCurrentObject, read them through the getters and clear them with reset.
 * Nothing here synchronizes access to the shared fields.
 */
package com.dalmerel.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SurveyPocketDatabaseFactory {
	/**
	 * Fields
	 */
	private static SurveyPocketDatabaseFactory instance = new SurveyPocketDatabaseFactory();

	private TableHelper tableHelper;
	private SQLCursorExecuter cursorExecutor;
	private Class<? extends Activity> onBackActivity;

	/**
	 * Constructor
	 */
	private SurveyPocketDatabaseFactory() {

	}

	public static SurveyPocketDatabaseFactory getInstance() {
		return instance;
	}
	
	/**
	 * The default executor queries every row and every column of the captured helper's table, with
	 * no filter or ordering. It uses the helper's getTableName and getColumns.
	 */
	public void setCurrentObject(final TableHelper helper,Class<? extends Activity> onBackActivity) {
		setCurrentObject(helper, new SQLCursorExecuter() {
			@Override
			public Cursor runSQLCursor(SQLiteDatabase sqLiteDatabase) {
				return sqLiteDatabase.query(helper.getTableName(),
						helper.getColumns(), null, null, null, null, null);
			}
		},onBackActivity);
	}
	
	

	public void setCurrentObject(TableHelper helper,SQLCursorExecuter executor,Class<? extends Activity> onBackActivity) {
		this.tableHelper = helper;
		this.cursorExecutor = executor;
		this.onBackActivity = onBackActivity;
	}

	public TableHelper getCurrentObject() {
		return this.tableHelper;
	}

	public SQLCursorExecuter getCursorExecutor( ) {
		return this.cursorExecutor;
	}
	
	public Class<? extends Activity> getOnBackActivity() {
		return this.onBackActivity;
	}
	
	/**
	 * After reset every getter returns null until setCurrentObject runs again.
	 */
	public void reset() {
		tableHelper = null;
		cursorExecutor = null;
		onBackActivity = null;
	}

}
