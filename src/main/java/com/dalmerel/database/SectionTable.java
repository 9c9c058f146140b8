/*
 * Stores survey sections in the SQLite table "section" and rebuilds Section objects from its rows.
 * Rows go in either from a Section through insert(BaseModel) or from a positional Object array
 * through insert(Object[]). Both write the same 38 columns and leave _id to AUTOINCREMENT. The two
 * query methods call open() from the base class and filter on surveyID. One counts the matching
 * rows; the other passes each row through hydrateNewObject to build a list. Adding a column means
 * changing CREATE_TABLE, COLUMNS, both inserts and hydrateNewObject together, since each lists the
 * columns by name.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.Section;

import java.util.ArrayList;

public class SectionTable extends TableHelper {

	/**
	 * SQLite treats the declared types only as affinities. IF NOT EXISTS makes running this
	 * against a database that already has the table do nothing.
	 */
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS section (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveyID INTEGER, id INTEGER, subtype TEXT, random BOOLEAN, required BOOLEAN, type TEXT, title TEXT, logicFunctions TEXT, logicType INT, minAnswers INT, exactMinAnswers BOOLEAN, maxAnswers INT, numTasks INT, logicShowHide TEXT, dynamicExplodeText TEXT, isBarcodeType BOOLEAN, randomSection BOOLEAN, addressType INT, preProcessor TEXT, hasPageBreak BOOLEAN, mdmTitle TEXT, code TEXT, is24HourFormat BOOLEAN, exactMinAnswers_mode INT, delimiter TEXT, mobileFriendly BOOLEAN, videoType INT, video TEXT, leftAnchor TEXT, rightAnchor TEXT, preFix TEXT, suffix TEXT, validationType INT, customVariableIndex INT,surveyPartID INT, displayOrder INT, enableRanking BOOLEAN, settings TEXT)";
	static final String DROP_TABLE = "DROP TABLE IF EXISTS SECTIONS";

	/**
	 * Sets the inherited table name, projection and key that the base class and the methods below
	 * read.
	 */
	public SectionTable(Context context) {
		super(context, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);

		TABLE = "section";

		// Every query here uses this projection. A column missing from it would make
		// getColumnIndex return -1 in hydrateNewObject, and the read on that index would fail.
		COLUMNS = new String[] { "_id", "surveyID", "id", "subtype", "random", "required", "type", "title", "logicFunctions", "logicType", "minAnswers", "exactMinAnswers", "maxAnswers", "numTasks", "logicShowHide", "dynamicExplodeText", "isBarcodeType", "randomSection", "addressType", "preProcessor", "hasPageBreak", "mdmTitle", "code", "is24HourFormat", "exactMinAnswers_mode", "delimiter", "mobileFriendly", "videoType", "video", "leftAnchor", "rightAnchor", "preFix", "suffix", "validationType", "customVariableIndex","surveyPartID", "displayOrder", "enableRanking", "settings" };

		PKEY = "_id";
	}

	/**
	 * Each slot is cast to the boxed type its put call expects, so the caller must pass exactly
	 * that type. Slots 1 and 34 must be Long and slots 9 and 11 must be Double; an Integer in slot
	 * 1 throws ClassCastException. A null slot casts without error and stores NULL. Unlike the
	 * query methods, this does not call open() before using db.
	 */
	@Override
	public void insert(Object[] values) {
		ContentValues initialValues = new ContentValues();

		// Slots 0 to 37 follow the column order of CREATE_TABLE with _id left out. For example,
		// slot 0 is surveyID and slot 1 is id.
		initialValues.put("surveyID", (Integer) values[0]);
		initialValues.put("id", (Long) values[1]);
		initialValues.put("subtype", (String) values[2]);
		initialValues.put("random", (Boolean) values[3]);
		initialValues.put("required", (Boolean) values[4]);
		initialValues.put("type", (String) values[5]);
		initialValues.put("title", (String) values[6]);
		initialValues.put("logicFunctions", (String) values[7]);
		initialValues.put("logicType", (Integer) values[8]);
		// minAnswers and maxAnswers are put as doubles although the column is declared INT, and
		// hydrateNewObject reads them back with getDouble. Under SQLite's INT affinity a
		// fractional value such as 2.5 stays REAL and round-trips unchanged.
		initialValues.put("minAnswers", (Double) values[9]);
		initialValues.put("exactMinAnswers", (Boolean) values[10]);
		initialValues.put("maxAnswers", (Double) values[11]);
		initialValues.put("numTasks", (Integer) values[12]);
		initialValues.put("logicShowHide", (String) values[13]);
		initialValues.put("dynamicExplodeText", (String) values[14]);
		initialValues.put("isBarcodeType", (Boolean) values[15]);
		initialValues.put("randomSection", (Boolean) values[16]);
		initialValues.put("addressType", (Integer) values[17]);
		initialValues.put("preProcessor", (String) values[18]);
		initialValues.put("hasPageBreak", (Boolean) values[19]);

		initialValues.put("mdmTitle", (String) values[20]);
		initialValues.put("code", (String) values[21]);
		initialValues.put("is24HourFormat", (Boolean) values[22]);
		initialValues.put("exactMinAnswers_mode", (Integer) values[23]);
		initialValues.put("delimiter", (String) values[24]);
		initialValues.put("mobileFriendly", (Boolean) values[25]);
		initialValues.put("videoType", (Integer) values[26]);
		initialValues.put("video", (String) values[27]);
		initialValues.put("leftAnchor", (String) values[28]);
		initialValues.put("rightAnchor", (String) values[29]);

		initialValues.put("preFix", (String) values[30]);
		initialValues.put("suffix", (String) values[31]);

		initialValues.put("validationType", (Integer) values[32]);
		initialValues.put("customVariableIndex", (Integer) values[33]);
		initialValues.put("surveyPartID", (Long) values[34]);
		
		initialValues.put("displayOrder", (Integer) values[35]);
		initialValues.put("enableRanking", (Boolean) values[36]);
		initialValues.put("settings", (String) values[37]);

		// The row id returned by db.insert is dropped, so callers cannot tell a failed insert
		// (which returns -1) from a successful one.
		db.insert(TABLE, null, initialValues);
	}

	/**
	 * Counts the sections stored for a survey.
	 */
	public int getSectionCountBySurveyId(int surveyId) {
		open();
		String[] whereArgs = { String.valueOf(surveyId) };

		// surveyId is bound as a string argument rather than joined into the where clause. The
		// count is the cursor's row count, so it is 0 when the survey has no sections.
		Cursor cursor = db.query(TABLE, COLUMNS, "surveyID = ? ", whereArgs, null, null, null);

		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * Returns one Section per matching row, or an empty list (never null). No ORDER BY is given,
	 * so rows come in SQLite's order; displayOrder is only copied onto each Section and is not
	 * used to sort.
	 */
	public ArrayList<Section> getAllSectionsBySurveyId(int surveyID) {
		ArrayList<Section> retList = new ArrayList<Section>();
		open();

		String[] whereArgs = { String.valueOf(surveyID) };
		Cursor cursor = db.query(TABLE, COLUMNS, "surveyID = ? ", whereArgs, null, null, null);

		// moveToFirst is false for an empty cursor, which skips the do-while so no row is hydrated
		// from an empty result.
		if (cursor.moveToFirst()) {
			do {
				Section section = (Section) hydrateNewObject(cursor);
				retList.add(section);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return retList;
	}

	@Override
	public String getTableName() {
		return TABLE;
	}

	/**
	 * Builds a new Section from the row the caller has already positioned the cursor on. Columns
	 * are found by name, so their order in COLUMNS does not matter. _id is not read back.
	 */
	@Override
	BaseModel hydrateNewObject(Cursor cursor) {
		Section section = new Section();

		section.surveyID = cursor.getInt(cursor.getColumnIndex("surveyID"));
		section.id = cursor.getLong(cursor.getColumnIndex("id"));
		section.subtype = cursor.getString(cursor.getColumnIndex("subtype"));
		// Flags go in as Booleans through ContentValues and are stored as integers. Each is read
		// with getInt and is true only above zero: 1 gives true, 0 gives false.
		section.random = (cursor.getInt(cursor.getColumnIndex("random"))) > 0 ? true : false;
		section.required = (cursor.getInt(cursor.getColumnIndex("required"))) > 0 ? true : false;
		section.type = cursor.getString(cursor.getColumnIndex("type"));
		section.title = cursor.getString(cursor.getColumnIndex("title"));
		section.logicFunctions = cursor.getString(cursor.getColumnIndex("logicFunctions"));
		section.logicType = cursor.getInt(cursor.getColumnIndex("logicType"));
		section.minAnswers = cursor.getDouble(cursor.getColumnIndex("minAnswers"));
		section.exactMinAnswers = (cursor.getInt(cursor.getColumnIndex("exactMinAnswers"))) > 0 ? true : false;
		section.maxAnswers = cursor.getDouble(cursor.getColumnIndex("maxAnswers"));
		section.numTasks = cursor.getInt(cursor.getColumnIndex("numTasks"));
		section.logicShowHide = cursor.getString(cursor.getColumnIndex("logicShowHide"));
		section.dynamicExplodeText = cursor.getString(cursor.getColumnIndex("dynamicExplodeText"));
		section.isBarcodeType = (cursor.getInt(cursor.getColumnIndex("isBarcodeType"))) > 0 ? true : false;
		section.randomSection = (cursor.getInt(cursor.getColumnIndex("randomSection"))) > 0 ? true : false;
		section.addressType = (cursor.getInt(cursor.getColumnIndex("addressType")));
		section.preProcessor = cursor.getString(cursor.getColumnIndex("preProcessor"));
		section.hasPageBreak = (cursor.getInt(cursor.getColumnIndex("hasPageBreak"))) > 0 ? true : false;
		section.mdmTitle = cursor.getString(cursor.getColumnIndex("mdmTitle"));
		section.code = cursor.getString(cursor.getColumnIndex("code"));
		section.is24HourFormat = (cursor.getInt(cursor.getColumnIndex("is24HourFormat"))) > 0 ? true : false;
		section.exactMinAnswers_mode = (cursor.getInt(cursor.getColumnIndex("exactMinAnswers_mode")));
		section.delimiter = cursor.getString(cursor.getColumnIndex("delimiter"));
		section.mobileFriendly = (cursor.getInt(cursor.getColumnIndex("mobileFriendly"))) > 0 ? true : false;
		section.videoType = (cursor.getInt(cursor.getColumnIndex("videoType")));
		section.video = cursor.getString(cursor.getColumnIndex("video"));
		section.leftAnchor = cursor.getString(cursor.getColumnIndex("leftAnchor"));
		section.rightAnchor = cursor.getString(cursor.getColumnIndex("rightAnchor"));
		section.preFix = cursor.getString(cursor.getColumnIndex("preFix"));
		section.suffix = cursor.getString(cursor.getColumnIndex("suffix"));
		
		section.validationType = (cursor.getInt(cursor.getColumnIndex("validationType")));
		section.customVariableIndex = (cursor.getInt(cursor.getColumnIndex("customVariableIndex")));
		// Read as a long to match the Long that insert(Object[]) casts for this column.
		section.surveyPartID = cursor.getLong(cursor.getColumnIndex("surveyPartID"));
		
		section.displayOrder = cursor.getInt(cursor.getColumnIndex("displayOrder"));
		section.enableRanking = (cursor.getInt(cursor.getColumnIndex("enableRanking"))) > 0 ? true : false;
		section.settings = cursor.getString(cursor.getColumnIndex("settings"));
		
		return section;
	}

	/**
	 * The model must be a Section or the cast throws ClassCastException. A column left out here
	 * stays NULL, because the table declares no defaults. A column left out of hydrateNewObject
	 * keeps whatever new Section() set.
	 */
	@Override
	public void insert(BaseModel model) {
		Section section = (Section) model;
		ContentValues initialValues = new ContentValues();

		initialValues.put("surveyID", section.surveyID);
		initialValues.put("id", section.id);
		initialValues.put("subtype", section.subtype);
		initialValues.put("random", section.random);
		initialValues.put("required", section.required);
		initialValues.put("type", section.type);
		initialValues.put("title", section.title);
		initialValues.put("logicFunctions", section.logicFunctions);
		initialValues.put("logicType", section.logicType);
		initialValues.put("minAnswers", section.minAnswers);
		initialValues.put("exactMinAnswers", section.exactMinAnswers);
		initialValues.put("maxAnswers", section.maxAnswers);
		initialValues.put("numTasks", section.numTasks);
		initialValues.put("logicShowHide", section.logicShowHide);
		initialValues.put("dynamicExplodeText", section.dynamicExplodeText);
		initialValues.put("isBarcodeType", section.isBarcodeType);
		initialValues.put("randomSection", section.randomSection);
		initialValues.put("addressType", section.addressType);
		initialValues.put("preProcessor", section.preProcessor);
		initialValues.put("hasPageBreak", section.hasPageBreak);
		initialValues.put("mdmTitle", section.mdmTitle);
		initialValues.put("code", section.code);
		initialValues.put("is24HourFormat", section.is24HourFormat);
		initialValues.put("exactMinAnswers_mode", section.exactMinAnswers_mode);
		initialValues.put("delimiter", section.delimiter);
		initialValues.put("mobileFriendly", section.mobileFriendly);
		initialValues.put("videoType", section.videoType);
		initialValues.put("video", section.video);
		initialValues.put("leftAnchor", section.leftAnchor);
		initialValues.put("rightAnchor", section.rightAnchor);
		initialValues.put("preFix", section.preFix);
		initialValues.put("suffix", section.suffix);
		
		initialValues.put("validationType", section.validationType);
		initialValues.put("customVariableIndex", section.customVariableIndex);
		initialValues.put("surveyPartID", section.surveyPartID);
		
		initialValues.put("displayOrder", section.displayOrder);
		initialValues.put("enableRanking", section.enableRanking);
		initialValues.put("settings", section.settings);

		db.insert(TABLE, null, initialValues);
	}

}
