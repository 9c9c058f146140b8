/*
 * Stores SurveyPart rows in the survey_part table and reads back all parts of one survey. Both
 * inserts write the nine columns after _id. The query calls open(), selects rows by surveyID and
 * hydrates each into a SurveyPart. The table keeps its own id column alongside the AUTOINCREMENT
 * _id, and only id is copied back onto the model.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.SurveyPart;

import java.util.ArrayList;

public class SurveyPartTable extends TableHelper {
	static final String CREATE_TABLE = "create table IF NOT EXISTS survey_part(_id INTEGER primary key autoincrement, id INTEGER, surveyID INTEGER, randomSectionCount INTEGER, hasRandomization BOOLEAN,randomizationOrder INTEGER,orderNumber INTEGER,settingJSON TEXT,title TEXT,randomizerID INTEGER);";
	
	static final String DROP_TABLE = "drop table if exists survey_part";

	public SurveyPartTable(Context context) {
		super(context, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		TABLE = "survey_part";
		COLUMNS = new String[] {"_id","id","surveyID","randomSectionCount","hasRandomization","randomizationOrder","orderNumber","settingJSON", "title", "randomizerID" };
	}

	/**
	 * The model must be a SurveyPart or the cast throws ClassCastException. Its randomizerId field
	 * goes to the randomizerID column; this is the only pair here whose names differ in case.
	 */
	@Override
	public void insert(BaseModel model) {
		SurveyPart surveyPart = (SurveyPart) model;
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", surveyPart.id);
		initialValues.put("surveyID", surveyPart.surveyID);
		initialValues.put("randomSectionCount", surveyPart.randomSectionCount);
		initialValues.put("hasRandomization", surveyPart.hasRandomization);
		initialValues.put("randomizationOrder", surveyPart.randomizationOrder);
		initialValues.put("orderNumber", surveyPart.orderNumber);
		initialValues.put("settingJSON", surveyPart.settingJSON);
		initialValues.put("title", surveyPart.title);
		initialValues.put("randomizerID", surveyPart.randomizerId);
		
		db.insert(TABLE, null, initialValues);
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	/**
	 * Unlike the other Object[] inserts here, reading starts at values[1]. The array lines up with
	 * COLUMNS index for index, so slot 0 stands for _id and is never read. For example, values[2]
	 * is surveyID and values[9] is randomizerID. Slots 1 to 6 and 9 are unboxed into int or
	 * boolean, so a null in any of them throws NullPointerException.
	 */
	@Override
	protected void insert(Object[] values) {
		int partId = (Integer) values[1];
		int surveyId = (Integer) values[2];
		int randomSectionCount = (Integer) values[3];
		boolean hasRandomization = (Boolean) values[4];
		int randomizationOrder = (Integer) values[5];
		int orderNumber = (Integer) values[6];
		String settingJSON = (String) values[7];
		String title = (String) values[8];
		int randomizerID = (Integer) values[9];
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", partId);
		initialValues.put("surveyID", surveyId);
		// The put order differs from COLUMNS, which has no effect because ContentValues is keyed
		// by column name.
		initialValues.put("hasRandomization", hasRandomization);
		initialValues.put("randomSectionCount", randomSectionCount);
		initialValues.put("randomizationOrder", randomizationOrder);
		initialValues.put("orderNumber", orderNumber);
		initialValues.put("settingJSON", settingJSON);
		initialValues.put("title", title);
		initialValues.put("randomizerID", randomizerID);

		db.insert(TABLE, null, initialValues);
	}	
	
	/**
	 * Returns every part of the survey, or an empty list when there are none. No ORDER BY is
	 * given, so a caller that needs parts in orderNumber or randomizationOrder must sort the list
	 * itself.
	 */
	public ArrayList<SurveyPart> getSurveyPartBySurveyId(int surveyId)
	{
		ArrayList<SurveyPart> surveyPartList = new ArrayList<SurveyPart>();
		open();
		
		String[] whereArgs = { String.valueOf(surveyId)};
		Cursor cursor = db.query(TABLE, COLUMNS, "surveyID = ? ", whereArgs,
				null, null, null);
		if (cursor.moveToFirst()) {
			do {
				SurveyPart part = (SurveyPart) hydrateNewObject(cursor);
				surveyPartList.add(part);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return surveyPartList;
	}

	/**
	 * Columns are read by name, so their order in COLUMNS does not matter. _id is not read, and
	 * hasRandomization becomes true only when its stored integer is above zero.
	 */
	@Override
	BaseModel hydrateNewObject(Cursor cursor) {
		SurveyPart surveyPart = new SurveyPart();
		surveyPart.id = cursor.getInt(cursor.getColumnIndex("id"));
		surveyPart.surveyID = cursor.getInt(cursor.getColumnIndex("surveyID"));		
		surveyPart.randomSectionCount = cursor.getInt(cursor.getColumnIndex("randomSectionCount"));
		surveyPart.hasRandomization = (cursor.getInt(cursor.getColumnIndex("hasRandomization"))) > 0 ? true
				: false;
		surveyPart.randomizationOrder = cursor
				.getInt(cursor.getColumnIndex("randomizationOrder"));
		surveyPart.orderNumber = cursor.getInt(cursor
				.getColumnIndex("orderNumber"));
		surveyPart.settingJSON = cursor.getString(cursor
				.getColumnIndex("settingJSON"));
		surveyPart.title = cursor.getString(cursor
				.getColumnIndex("title"));
		
		surveyPart.randomizerId = cursor
				.getInt(cursor.getColumnIndex("randomizerID"));
		return surveyPart;
	}

}
