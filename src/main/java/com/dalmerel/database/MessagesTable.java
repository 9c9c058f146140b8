/*
 * Persists Messages models in the messages table of the response database, storing the time stamp
 * as text and converting it back through Utils.getTimestampfromTime when a row is read. Rows come
 * from a model or a five-element array. hydrateNewObject does not read _id, so a rebuilt message
 * carries no row number.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.Messages;
import com.dalmerel.utils.Utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * class for the message
 * 
 * 
 */
public class MessagesTable extends TableHelper {
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "messageText TEXT, messageType INTEGER, messageTypeInternal INTEGER, timeStamp TEXT, userId TEXT);";

	static final String DROP_TABLE = "DROP TABLE messages";

	public MessagesTable(Context context) {
		super(context, SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
		TABLE = "messages";
		COLUMNS = new String[] { "_id", "messageText",
				"messageType",
				"messageTypeInternal", "timeStamp",
				"userId" };
	}

	@Override
	public void insert(BaseModel item) {
		Messages messageObj = (Messages) item;
		ContentValues val = new ContentValues();
		val.put("messageText", messageObj.messageText);
		val.put("messageType", messageObj.messageType);
		val.put("messageTypeInternal", messageObj.messageTypeInternal);
		// When the model has no time stamp, the text of a fresh Calendar for the default locale is
		// stored instead, so this method never leaves the column null.
		if (messageObj.timeStamp != null)
			val.put("timeStamp", messageObj.timeStamp.toString());
		else
			val.put("timeStamp", Calendar.getInstance(Locale.getDefault())
					.toString());

		val.put("userId", messageObj.userId);

		db.insert(getTableName(), null, val);
	}

	@Override
	protected void insert(Object[] item) {
		ContentValues val = new ContentValues();
		// Expects messageText, messageType, messageTypeInternal, timeStamp and userId at indexes 0
		// to 4; the time stamp is stored as given, with no fallback for null.
		val.put("messageText", (String) item[0]);
		val.put("messageType", (Integer) item[1]);
		val.put("messageTypeInternal", (Integer) item[2]);
		val.put("timeStamp", (String) item[3]);
		val.put("userId", (String) item[4]);
		db.insert(getTableName(), null, val);
	}

	@Override
	public String getTableName() {

		return TABLE;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		Messages messages = new Messages();
		messages.messageText = c.getString(c
				.getColumnIndex("messageText"));
		messages.messageType = c.getInt(c.getColumnIndex("messageType"));
		messages.messageTypeInternal = c.getInt(c
				.getColumnIndex("messageTypeInternal"));
		String timeStamp = c.getString(c.getColumnIndex("timeStamp"));
		messages.timeStamp = Utils.getTimestampfromTime(ctx, timeStamp);
		messages.userId = c.getString(c.getColumnIndex("userId"));

		return messages;
	}
}
