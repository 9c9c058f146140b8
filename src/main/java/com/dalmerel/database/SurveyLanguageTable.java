/*
 * Maps SurveyLanguage objects to rows of the survey_language table and reads them back by survey.
 * Both inserts write languageID, surveyID, name and isDefault, and leave _id to AUTOINCREMENT.
 * getSurveyLanguageBySurveyId calls open() before querying, then hydrates each matching row into a
 * list.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.SurveyLanguage;

import java.util.ArrayList;

public class SurveyLanguageTable extends TableHelper {
	static final String CREATE_TABLE = "create table IF NOT EXISTS survey_language(_id INTEGER primary key autoincrement, languageID INTEGER, surveyID INTEGER, name TEXT, isDefault BOOLEAN);";

	static final String DROP_TABLE = "drop table if exists survey_language";

	public SurveyLanguageTable(Context context) {
		super(context, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);

		TABLE = "survey_language";

		COLUMNS = new String[] { "_id", "languageID", "surveyID", "name",
				"isDefault" };
	}

	/**
	 * The model must be a SurveyLanguage. Its languageId and surveyId fields go to the languageID
	 * and surveyID columns, whose names differ only in case.
	 */
	@Override
	public void insert(BaseModel model) {
		SurveyLanguage surveyLanguage = (SurveyLanguage) model;
		ContentValues initialValues = new ContentValues();

		initialValues.put("languageID", surveyLanguage.languageId);
		initialValues.put("surveyID", surveyLanguage.surveyId);
		initialValues.put("name", surveyLanguage.name);
		initialValues.put("isDefault", surveyLanguage.isDefault);
		db.insert(TABLE, null, initialValues);

	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	/**
	 * Each slot is unboxed into a primitive first, so slots 0 and 1 must be Integer, slot 2 String
	 * and slot 3 Boolean. A null in slot 0, 1 or 3 throws NullPointerException during unboxing,
	 * while a null name is stored as NULL.
	 */
	@Override
	protected void insert(Object[] values) {
		int languageId = (Integer) values[0];
		int surveyId = (Integer) values[1];
		String name = (String) values[2];
		boolean isDefault = (Boolean) values[3];

		ContentValues initialValues = new ContentValues();

		initialValues.put("languageID", languageId);
		initialValues.put("surveyID", surveyId);
		initialValues.put("name", name);
		initialValues.put("isDefault", isDefault);
		db.insert(TABLE, null, initialValues);
	}

	/**
	 * Returns an empty list when the survey has no languages. No ORDER BY is given, so the default
	 * language must be found from isDefault, not from its position.
	 */
	public ArrayList<SurveyLanguage> getSurveyLanguageBySurveyId(int surveyId) {
		ArrayList<SurveyLanguage> surveyLanguageList = new ArrayList<SurveyLanguage>();
		open();

		String[] whereArgs = { String.valueOf(surveyId) };

		Cursor cursor = db.query(TABLE, COLUMNS, "surveyID = ? ", whereArgs,
				null, null, null);
		if (cursor.moveToFirst()) {
			do {
				SurveyLanguage language = (SurveyLanguage) hydrateNewObject(cursor);
				surveyLanguageList.add(language);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return surveyLanguageList;
	}

	/**
	 * _id is not read back. isDefault is rebuilt from the integer SQLite stores for the Boolean
	 * and is true only when that integer is above zero.
	 */
	@Override
	BaseModel hydrateNewObject(Cursor cursor) {
		SurveyLanguage surveyLanguage = new SurveyLanguage();

		surveyLanguage.languageId = cursor
				.getInt(cursor.getColumnIndex("languageID"));
		surveyLanguage.surveyId = cursor.getInt(cursor
				.getColumnIndex("surveyID"));
		surveyLanguage.name = cursor.getString(cursor.getColumnIndex("name"));
		surveyLanguage.isDefault = (cursor.getInt(cursor
				.getColumnIndex("isDefault"))) > 0 ? true : false;
		return surveyLanguage;
	}

}
