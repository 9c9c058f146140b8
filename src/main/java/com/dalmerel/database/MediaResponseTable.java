package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.MediaResponse;
import com.dalmerel.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The Class MediaResponseTable.
 */
public class MediaResponseTable extends TableHelper {

	/** The constant to create data table. */
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS media_response (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveyID, "
			+ "sectionID INT, sessionID INT, questionID INT, answerID INT, answer TEXT, qType TEXT);";

	/** The Constant DROP_TABLE. */
	static final String DROP_TABLE = "DROP TABLE media_response";

	/**
	 * Media responses live in the response database, not the survey database used by the content
	 * tables.
	 */
	public MediaResponseTable(final Context context) {
		super(context,
				SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);

		TABLE = "media_response";
		COLUMNS = new String[] { "_id", "surveyID", "sectionID",
				"sessionID", "questionID", "answerID", "answer", "qType" };

		PKEY = "_id";
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	public void insert(BaseModel item) {

		MediaResponse response = (MediaResponse) item;
		ContentValues cv = new ContentValues();

		// The id field is not written, so SQLite assigns _id; hydrateNewObject reads it back into
		// id.
		cv.put("surveyID", response.surveyID);
		cv.put("sessionID", response.sessionID);
		cv.put("sectionID", response.sectionID);
		cv.put("questionID", response.questionID);
		cv.put("answerID", response.answerID);
		cv.put("qType", response.qType);
		cv.put("answer", response.answer);
		db.insert(TABLE, null, cv);
	}

	/**
	 * Hydrate new object(with out cursor opening & closing)
	 * 
	 * @param c
	 *            the cursor
	 * @return response object
	 */
	@Override
	BaseModel hydrateNewObject(Cursor c) {
		MediaResponse response = new MediaResponse();
		response.id = c.getInt(c.getColumnIndex("_id"));
		response.surveyID = c.getInt(c.getColumnIndex("surveyID"));
		// sessionID and sectionID are read as long while the other ids are read as int.
		response.sessionID = c.getLong(c.getColumnIndex("sessionID"));
		response.sectionID = c.getLong(c.getColumnIndex("sectionID"));
		response.questionID = c.getInt(c.getColumnIndex("questionID"));
		response.answerID = c.getInt(c.getColumnIndex("answerID"));
		// qType is declared TEXT but read with getInt, so a non-numeric value reads back as 0
		// under SQLite's conversion.
		response.qType = c.getInt(c.getColumnIndex("qType"));
		response.answer = c.getString(c.getColumnIndex("answer"));
		return response;
	}

	/**
	 * Intentionally empty: positional inserts do nothing for this table.
	 */
	@Override
	protected void insert(Object[] item) {
	}

	/**
	 * Gets all media responses by session ID.
	 * 
	 * @param sessionID
	 *            the session id
	 * @return the all media responses for the session id
	 */
	public Collection<MediaResponse> getAllMediaResponsesBySessionId(
			final long sessionID) {

		open();
		final Collection<MediaResponse> allResponses = new ArrayList<MediaResponse>();

		final String where = "sessionID = ? ";

		// Binding the session id as an argument keeps it out of the SQL text.
		final String args[] = { String.valueOf(sessionID) };
		final Cursor c = db.query(TABLE, COLUMNS, where, args, null, null, null);
		if (c.moveToFirst()) {
			do {
				final MediaResponse response = (MediaResponse) hydrateNewObject(c);
				allResponses.add(response);
			} while (c.moveToNext());
		}
		c.close();
		return allResponses;
	}
	
	/**
	 * Delete the response with the given media file
	 * 
	 * @param fileName
	 *            the name of the media file
	 */
	public void deleteLastResponse(final String fileName) {
		// Null or empty file names delete nothing; otherwise every row whose answer equals the
		// name is removed, not just the latest.
		if (StringUtil.isNotEmpty(fileName)) {
			final String args[] = { fileName };
			open();
			db.delete(TABLE, "answer=?", args);
			// Closes the database after the delete, so later calls must open it again.
			close();
		}
	}
	
	/**
	 * Delete all responses with section id
	 * 
	 * @param sessionID
	 *            the session id
	 * @param sectionId
	 *            the unique id of a section
	 */
	public void deleteResponseWithSectionId(final long sessionID,
			final String sectionId) {
		if (sessionID > 0) {
			// Integer.parseInt throws NumberFormatException for a null or non-numeric sectionId;
			// values of 0 or below delete nothing.
			if (Integer.parseInt(sectionId) > 0) {
				final String args[] = { String.valueOf(sessionID), sectionId };
				open();
				db.delete(TABLE, "sessionID=? AND sectionID=?", args);
				close();
			}
		}
	}
	
	/**
	 * Gets the count for given sessionId.
	 * 
	 * @param sessionID
	 *            the session ID
	 * @return the count for given session id, or -1 for a non-positive id
	 */
	public int getCountForSessionId(final long sessionID) {
		// The id is concatenated into the selection; being a long, it can only contain digits and
		// a sign.
		if (sessionID > 0) {
			final String selection = "sessionID = "
					+ sessionID;
			return this.count(selection);
		}
		// -1 distinguishes an invalid id from a valid session that has 0 rows.
		return -1;
	}
}
