package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.Answer;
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
	 * Its insert and hydrate methods store and return empty records, so rows hold only the
	 * generated _id and NULLs.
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

		// An empty ContentValues with a null nullColumnHack makes SQLite reject the insert, and
		// the values argument is ignored.
		db.insert(TABLE, null, cv);
	}

	@Override
	public void insert(BaseModel item) {
		// The cast throws ClassCastException for any item that is not an Answer, even though
		// nothing from it is written.
		Answer ans = (Answer) item;
		ContentValues cv = new ContentValues();

		db.insert(TABLE, null, cv);
	}

	@Override
	public String getTableName() {

		return TABLE;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		// Returns a Language with default fields regardless of the cursor's row.
		Language lang = new Language();

		return lang;
	}
}
