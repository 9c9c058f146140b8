/*
 * Keeps per-language survey text in the language_content table of the survey database, one row per
 * piece of content tied to a survey, a survey language, a question and an answer. Rows go in from
 * a seven-element array or a LanguageContent model. getLanguageContentBySurveyIdAndLanguageId
 * reads back the rows matching one survey and language, building each model through
 * hydrateNewObject.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.LanguageContent;

import java.util.ArrayList;

/**
 * The Class LanguageContentTable.
 * 
 */
public class LanguageContentTable extends TableHelper {

	/** The constant create table. */
	static final String CREATE_TABLE = "create table IF NOT EXISTS language_content(_id INTEGER primary key autoincrement, id INTEGER, surveyID INTEGER, surveyLanguageID INTEGER,questionID INTEGER, answerID INTEGER, type TEXT, content TEXT);";

	/** The Constant DROP_TABLE. */
	static final String DROP_TABLE = "drop table if exists language_content";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmerel.database.TableHelper#getTableName()
	 */
	@Override
	public String getTableName() {
		return TABLE;
	}

	@Override
	protected void insert(Object[] item) {
		// Expects id, surveyID, surveyLanguageID, questionID and answerID as Integers at indexes 0
		// to 4, then type and content as Strings; a null Integer fails on unboxing.
		int id = (Integer) item[0];
		int surveyId = (Integer) item[1];
		int surveyLanguageId = (Integer) item[2];
		int questionId = (Integer) item[3];
		int answerId = (Integer) item[4];
		String type = (String) item[5];
		String content = (String) item[6];

		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("surveyID", surveyId);
		cv.put("surveyLanguageID", surveyLanguageId);
		cv.put("questionID", questionId);
		cv.put("answerID", answerId);
		cv.put("type", type);
		cv.put("content", content);

		db.insert(TABLE, null, cv);
	}

	/**
	 * Sets PKEY to the id column rather than the autoincrement _id, which neither insert fills in.
	 */
	public LanguageContentTable(Context context) {
		super(context, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		TABLE = "language_content";
		PKEY = "id";
		COLUMNS = new String[] { "_id", "id", "surveyID",
				"surveyLanguageID", "questionID", "answerID", "type",
				"content" };
	}

	@Override
	public void insert(BaseModel item) {
		LanguageContent content = (LanguageContent) item;
		ContentValues cv = new ContentValues();
		cv.put("id", content.id);
		cv.put("surveyID", content.surveyId);
		cv.put("surveyLanguageID", content.surveyLanguageId);
		cv.put("questionID", content.questionId);
		cv.put("answerID", content.answerId);
		cv.put("type", content.type);
		cv.put("content", content.content);

		db.insert(TABLE, null, cv);
	}

	public ArrayList<LanguageContent> getLanguageContentBySurveyIdAndLanguageId(
			int surveyID, int languageID) {
		ArrayList<LanguageContent> contents = new ArrayList<LanguageContent>();
		open();
		// Both values are bound as strings, and the INTEGER affinity of the columns makes SQLite
		// compare them as numbers, so surveyID 12 and language 3 become args {"12", "3"} and match
		// rows holding 12 and 3.
		String whereClause = "surveyID = ? AND surveyLanguageID = ? ";
		String[] whereArgs = { String.valueOf(surveyID),
				String.valueOf(languageID) };
		// No orderBy is given, so the list follows whatever row order SQLite returns; no matches
		// yield an empty list.
		Cursor c = db.query(TABLE, COLUMNS, whereClause, whereArgs, null, null,
				null);
		if (c.moveToFirst()) {
			do {
				LanguageContent content = (LanguageContent) hydrateNewObject(c);
				contents.add(content);
			} while (c.moveToNext());
		}
		c.close();
		return contents;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		LanguageContent content = new LanguageContent();
		content.id = c.getInt(c.getColumnIndex("id"));
		content.surveyId = c.getInt(c.getColumnIndex("surveyID"));
		content.surveyLanguageId = c
				.getInt(c.getColumnIndex("surveyLanguageID"));
		content.questionId = c.getInt(c.getColumnIndex("questionID"));
		content.answerId = c.getInt(c.getColumnIndex("answerID"));
		content.type = c.getString(c.getColumnIndex("type"));
		content.content = c.getString(c.getColumnIndex("content"));
		return content;
	}
}
