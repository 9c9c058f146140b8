/*
 * Holds validation values per language in the language_validation table of the survey database and
 * answers three lookups over them. These are the distinct languageID values, the distinct status
 * values starting with application.takesurvey, and every row for one language. Rows are written
 * from a seven-element array or a LanguageValidation model. Each public getter takes a cursor from
 * a private query method, copies its rows into a list and closes the cursor.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.LanguageValidation;

import java.util.ArrayList;

/**
 * The Class LanguageValidationTable.
 *
 */
public class LanguageValidationTable extends TableHelper {

	/** The constant create table. */
	static final String CREATE_TABLE = "create table IF NOT EXISTS language_validation(_id INTEGER primary key autoincrement, id INTEGER, languageID INTEGER, languageName TEXT,alternateValue TEXT, status TEXT, value TEXT, orderNum INTEGER);";

	/** The Constant DROP_TABLE. */
	static final String DROP_TABLE = "drop table if exists language_validation";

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
		// Expects id, languageID, languageName, alternateValue, status, value and orderNum at
		// indexes 0 to 6; id, languageID and orderNum must be non-null Integers to unbox.
		int id = (Integer) item[0];
		int languageId = (Integer) item[1];
		String languageName = (String) item[2];
		String alternateValue = (String) item[3];
		String status = (String) item[4];
		String value = (String) item[5];
		int orderNum = (Integer) item[6];

		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("languageID", languageId);
		cv.put("languageName", languageName);
		cv.put("alternateValue", alternateValue);
		cv.put("status", status);
		cv.put("value", value);
		cv.put("orderNum", orderNum);

		db.insert(TABLE, null, cv);
	}

	public LanguageValidationTable(Context context) {
		super(context, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		TABLE = "language_validation";
		PKEY = "id";
		COLUMNS = new String[] { "_id", "id", "languageID", "languageName",
				"alternateValue", "status", "value", "orderNum" };
	}

	@Override
	public void insert(BaseModel item) {
		LanguageValidation languageValidation = (LanguageValidation) item;
		ContentValues cv = new ContentValues();
		cv.put("id", languageValidation.id);
		cv.put("languageID", languageValidation.languageId);
		cv.put("languageName", languageValidation.languageName);
		cv.put("alternateValue", languageValidation.alternateValue);
		cv.put("status", languageValidation.status);
		cv.put("value", languageValidation.value);
		cv.put("orderNum", languageValidation.orderNum);
		db.insert(TABLE, null, cv);
	}

	/**
	 * DISTINCT collapses repeats, so rows with languageID 2, 2 and 5 give two rows, 2 and 5, in no
	 * set order.
	 */
	private Cursor queryUniqueLanguageIds() {
		open();
		String sql = "select distinct languageID from " + TABLE;
		return db.rawQuery(sql, null);
	}

	private Cursor queryForLanguage(int languageId) {
		open();
		String whereClause = "languageID=?";
		String[] whereArgs = { String.valueOf(languageId) };
		return db.query(TABLE, COLUMNS, whereClause, whereArgs, null, null,
				null);
	}

	/**
	 * Unlike the other two queries it does not call open(), so db must already be open when
	 * getAllUniqueStatusValues runs. The LIKE pattern with a trailing % is a prefix match, and
	 * SQLite's LIKE ignores ASCII case by default.
	 */
	private Cursor queryDBForUniqueStatuses() {

		String sql = "Select distinct status from " + TABLE
				+ " where status like 'application.takesurvey%'";
		return db.rawQuery(sql, null);

	}

	public ArrayList<String> getAllUniqueStatusValues() {
		ArrayList<String> statusList = new ArrayList<String>();
		Cursor c = queryDBForUniqueStatuses();
		if (c.moveToFirst()) {
			do {
				// The query selects a single column, so index 0 is the status value.
				String status = c.getString(0);
				statusList.add(status);
			} while (c.moveToNext());
		}
		c.close();
		return statusList;
	}

	public ArrayList<Integer> getUniqueLanguageIds() {
		ArrayList<Integer> languageIdList = new ArrayList<Integer>();
		Cursor c = queryUniqueLanguageIds();
		if (c.moveToFirst()) {
			do {
				// Index 0 is the only selected column, languageID.
				int languageId = c.getInt(0);
				languageIdList.add(languageId);
			} while (c.moveToNext());
		}
		c.close();
		return languageIdList;
	}

	public ArrayList<LanguageValidation> getAllLanguageValidationByLanguageId(
			int languageId) {
		ArrayList<LanguageValidation> languageValidations = new ArrayList<LanguageValidation>();
		Cursor c = queryForLanguage(languageId);
		// An empty result skips the loop and returns an empty list; rows come back in no specified
		// order since the query has no orderBy.
		if (c.moveToFirst()) {
			do {
				LanguageValidation languageValidation = (LanguageValidation) hydrateNewObject(c);
				languageValidations.add(languageValidation);
			} while (c.moveToNext());
		}
		c.close();
		return languageValidations;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		// Fills every field but never reads the row's _id, so the model carries the value of
		// column id.
		LanguageValidation languageValidation = new LanguageValidation();
		languageValidation.id = c.getInt(c.getColumnIndex("id"));
		languageValidation.languageId = c.getInt(c
				.getColumnIndex("languageID"));
		languageValidation.languageName = c.getString(c
				.getColumnIndex("languageName"));
		languageValidation.alternateValue = c.getString(c
				.getColumnIndex("alternateValue"));
		languageValidation.status = c.getString(c.getColumnIndex("status"));
		languageValidation.value = c.getString(c.getColumnIndex("value"));
		languageValidation.orderNum = c.getInt(c.getColumnIndex("orderNum"));
		return languageValidation;
	}
}
