/*
 * Records which survey and question each SMS sender is on, in the sms_state table of the response
 * database. Both insert overloads stamp the row with the current time as locale-formatted text.
 * hydrateNewObject turns that text back into a timestamp through Utils.getTimestampfromTime.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.SMSState;
import com.dalmerel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSStateTable extends TableHelper
{
	/**
	 * Because sender is UNIQUE, a second insert for the same sender violates the constraint;
	 * SQLiteDatabase.insert then returns -1 and adds no row.
	 */
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS sms_state " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "timestamp TEXT, " + "survey_id INT, " + "question_id INT, " + "sender CHAR(32) UNIQUE);";

	static final String DROP_TABLE = "DROP TABLE sms_state";

	public SMSStateTable(Context ctx)
	{
		super(ctx, SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
		TABLE = "sms_state";
		// The first entry is one string covering _id and timestamp. As a result, indexes 1 to 3
		// name survey_id, question_id and sender, and the insert methods use those indexes as
		// column keys.
		COLUMNS = new String[] { "_id, timestamp", "survey_id", "question_id", "sender" };
	}

	/**
	 * Inserts a state from survey id, question id and sender, stamped with the current time.
	 */
	@Override
    protected void insert(Object[] args) {
		ContentValues values = new ContentValues();

		// The stored time uses the default locale format, so hydrateNewObject must parse
		// that locale form.
		values.put("timestamp", SimpleDateFormat.getDateTimeInstance().format(new Date()));
		// Slots 0 to 2 are survey id, question id and sender, typed Integer, Integer and String.
		values.put(COLUMNS[1], (Integer) args[0]);
		values.put(COLUMNS[2], (Integer) args[1]);
		values.put(COLUMNS[3], (String) args[2]);

		db.insert(getTableName(), null, values);

    }

	@Override
	public void insert(BaseModel model) {
		SMSState state = (SMSState) model;
		ContentValues values = new ContentValues();
		// Builds the same row as the array form, but from the model. Any timestamp already on the
		// state is replaced with the current time.
		values.put(COLUMNS[2], state.questionID);
		values.put(COLUMNS[1], state.surveyID);
		values.put(COLUMNS[3], state.sender);
		values.put("timestamp", SimpleDateFormat.getDateTimeInstance().format(new Date()));
		db.insert(TABLE, null, values);
	}

	@Override
	public String getTableName()
	{
		return TABLE;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c)
	{
		SMSState state = new SMSState();
		// _id is the autoincrement key that SQLite assigned; neither insert method sets it.
		state._id = c.getInt(c.getColumnIndex("_id"));
		state.timestamp = Utils.getTimestampfromTime(ctx, c.getString(c.getColumnIndex("timestamp")));
		state.surveyID = c.getInt(c.getColumnIndex("survey_id"));
		state.questionID = c.getInt(c.getColumnIndex("question_id"));
		state.sender = c.getString(c.getColumnIndex("sender"));


		return state;
	}

}
