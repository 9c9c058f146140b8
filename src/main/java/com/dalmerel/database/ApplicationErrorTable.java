/*
 * Records errors and messages as rows of the error table in the response database. The static
 * handleMessage and handleError build a fresh table helper per call and hand a module, message,
 * details array to the inherited insertRecord. The positional insert stamps the current time,
 * while the model insert keeps the model's own timestamp. hydrateNewObject turns a row back into
 * an ApplicationError.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.ApplicationError;
import com.dalmerel.model.BaseModel;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ApplicationErrorTable extends TableHelper {
	
	static final String CREATE_TABLE="create table IF NOT EXISTS error (_id integer primary key autoincrement, " +
			"timestamp datetime, module text, message text, details text);";
	
	static final String DROP_TABLE=
			"DROP TABLE error";
	
	private int _id;
	long timestamp;
	String message;
	String module;
	String details;

	public ApplicationErrorTable(Context ctx)
	{
		
		super(ctx, SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
		this.TABLE = "error";
		this.COLUMNS = new String[] {"_id", "timestamp", "module", "message", "details" };
		this.PKEY = "_id";
	}
	
	@Override
	protected void insert(Object[] args) {
		
		ContentValues initialValues = new ContentValues();
		// Milliseconds since the epoch from System.currentTimeMillis, stored as a number in the
		// datetime column and read back with getLong.
		initialValues.put("timestamp",System.currentTimeMillis());
		initialValues.put("module", (String) args[0]);
		initialValues.put("message", (String) args[1]);
		initialValues.put("details", (String) args[2]);
		db.insert(this.getTableName(), null, initialValues);
		
	}
	
	public void insert(BaseModel error) {
		ApplicationError localError = (ApplicationError) error;
		ContentValues initialValues = new ContentValues();
		initialValues.put("timestamp",localError.timestamp);
		initialValues.put("module", localError.module);
		initialValues.put("message", localError.message);
		initialValues.put("details", localError.details);
		db.insert(this.TABLE, null, initialValues);
	}

	@Override
	public String getTableName() {
		return TABLE;
	}
	
	
	public static void handleMessage(String module, String message, Context context){
		ApplicationErrorTable errorTable = new ApplicationErrorTable(context);
		// Plain messages carry no stack trace, so details is null.
		errorTable.insertRecord(new String[] {module, message, null});
	}
	
	/**
	 * Create an entry in the application error table for errors and exceptions
	 * 
	 * @param t
	 * @param context
	 */
	public static void handleError(Throwable t, Context context) {
		ApplicationErrorTable errorTable = new ApplicationErrorTable(context);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// printStackTrace writes into the StringWriter through the PrintWriter, so sw ends up
		// holding the full trace text used as details.
		t.printStackTrace(pw);
		
		// The module column gets the exception's class name, for example
		// java.lang.IllegalStateException; getMessage may be null.
		errorTable.insertRecord(new String[] {t.getClass().getName(), t.getMessage(), sw.toString()});
		
	}
	
	public String toDisplayString()
	{
		// Joins the five fields of this helper with " | " separators.
		return _id + " | " + timestamp + " | " + module + " | " + message + " | " + details;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		ApplicationError queryResult = new ApplicationError();
		queryResult.id = c.getInt(c.getColumnIndex("_id"));
		queryResult.timestamp = c.getLong(c.getColumnIndex("timestamp"));
		queryResult.module = c.getString(c.getColumnIndex("module"));
		queryResult.message = c.getString(c.getColumnIndex("message"));
		queryResult.details = c.getString(c.getColumnIndex("details"));
		return queryResult;
	}
}
