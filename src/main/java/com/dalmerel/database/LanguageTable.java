/*
 * Maps Language answer options to the language table of the survey database, where the flag fields
 * are kept in boolean-declared columns. The model insert writes a Language's fields, and
 * hydrateNewObject rebuilds one from a cursor row. That rebuild includes the autoincrement _id,
 * which here is also the PKEY.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.Language;

/**
 * The Class LanguageTable.
 *
 */
public class LanguageTable extends TableHelper {
	static final String CREATE_TABLE = "create table IF NOT EXISTS language"
			+ "(_id integer primary key autoincrement, questionID integer, id integer, aText text, extra blob, hasExtra boolean, otherOption boolean, dynamicExplode boolean, parentOptionText text"
			+ ",excludeRandomize text);";

	/** The Constant DROP_TABLE. */
	static final String DROP_TABLE = "drop table if exists language";

	/**
	 * The model insert and hydrateNewObject write and read a Language's fields; the extra blob is
	 * not written.
	 */
	public LanguageTable(Context context) {

		super(context, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		TABLE = "language";

		COLUMNS = new String[] { "_id", "questionID", "id",
				"aText", "extra",
				"hasExtra", "otherOption",
				"dynamicExplode",
				"parentOptionText", "excludeRandomize" };
		PKEY = "_id";
	}

	@Override
	public void insert(Object[] values) {
		ContentValues cv = new ContentValues();

		db.insert(TABLE, null, cv);
	}

	@Override
	public void insert(BaseModel item) {
		Language lang = (Language) item;
		ContentValues cv = new ContentValues();
		cv.put("questionID", lang.questionID);
		cv.put("id", lang.id);
		cv.put("aText", lang.text);
		// ContentValues stores a boolean as 1 or 0, which hydrateNewObject turns back into true or
		// false with getInt > 0.
		cv.put("hasExtra", lang.hasExtra);
		cv.put("otherOption", lang.otherOption);
		cv.put("dynamicExplode", lang.dynamicExplode);
		cv.put("parentOptionText", lang.parentOptionText);
		cv.put("excludeRandomize", lang.excludeRandomize);

		db.insert(TABLE, null, cv);
	}

	@Override
	public String getTableName() {

		return TABLE;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		Language lang = new Language();
		// The row's own _id is read back, so a hydrated Language carries the number SQLite
		// assigned on insert.
		lang._id = c.getInt(c.getColumnIndex("_id"));
		lang.questionID = c.getInt(c.getColumnIndex("questionID"));
		lang.id = c.getInt(c.getColumnIndex("id"));
		lang.text = c.getString(c.getColumnIndex("aText"));
		lang.hasExtra = c.getInt(c.getColumnIndex("hasExtra")) > 0;
		lang.otherOption = c.getInt(c.getColumnIndex("otherOption")) > 0;
		lang.dynamicExplode = c.getInt(c.getColumnIndex("dynamicExplode")) > 0;
		lang.parentOptionText = c.getString(c.getColumnIndex("parentOptionText"));
		// excludeRandomize is declared text but is read with getInt > 0 like the boolean columns,
		// so only a value SQLite reads as a positive number gives true.
		lang.excludeRandomize = c.getInt(c.getColumnIndex("excludeRandomize")) > 0;

		return lang;
	}
}
