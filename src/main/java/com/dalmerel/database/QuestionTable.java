/*
 * Maps Question models to and from rows of the question table in the survey database. Rows go in
 * through two insert overloads: one takes a positional Object array and the other takes a
 * Question. Rows come back out through hydrateNewObject, which getAllQuestionBySectionId uses to
 * rebuild Question objects. The db handle, TABLE, COLUMNS and PKEY are TableHelper state that the
 * constructor fills in. getAllQuestionBySectionId opens the database itself, but both insert
 * methods use db as it stands, so a caller must open it before inserting. Boolean flags are stored
 * as SQLite integers and read back as true when greater than zero.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.Question;
import com.dalmerel.utils.FileUtilities;

import java.util.ArrayList;

/** The Class QuestionTable. */
public class QuestionTable extends TableHelper
{

	/**
	 * _id is a local autoincrement key, while the id column holds the question's own id, which the
	 * constructor sets as PKEY. Columns declared BOOLEAN are stored by SQLite as integers.
	 */
	static final String CREATE_TABLE = "create table IF NOT EXISTS question"
			+ "(_id INTEGER primary key autoincrement, "
			+ "sectionID INTEGER, "
			+ "surveyID INTEGER, "
			+ "id INTEGER, "
			+ "qText TEXT, "
			+ "extra TEXT, "
			+ "hasExtra BOOLEAN, "
			+ "dynamicExplodeText TEXT, "
			+ "required BOOLEAN, "
			+ "subType TEXT, "
			+ "url TEXT, "
			+ "numTasks INTEGER, "
			+ "naChoice BOOLEAN, "
			+ "naChoiceText TEXT, "
			+ "maxAnswers INTEGER, "
			+ "minAnswers INTEGER, "
			+ "orderNumber INTEGER, "
			+ "validationType INTEGER, "
			+ "format INTEGER, "
			+ "hasAnswerAdvancedRandomization BOOLEAN, "
			+ "hasQuestionAdvancedRandomization BOOLEAN, "
			+ "surveyPartRandomizationType INTEGER, "
			+ "randomOptionCount INTEGER, "
			+ "randomizationType INTEGER, "
			+ "randomQuestionCount INTEGER, "
			+ "displayOrder INTEGER,"
			+ "regex TEXT,"
			+ "customValidationMessage TEXT)";

	static final String DROP_TABLE = "drop table if exists question";

	/**
	 * Instantiates a new question table.
	 * 
	 * @param ctx
	 *            the ctx
	 */
	public QuestionTable(Context ctx)
	{
		// Questions live in the survey database, whereas SMSStateTable, SPFileTable and
		// ScoreStateTable use the response database.
		super(ctx, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		TABLE = "question";
		// This is the projection that getAllQuestionBySectionId passes to db.query.
		// hydrateNewObject looks each column up by name, so the order of entries here does not
		// matter to it.
		COLUMNS = new String[] { "_id", "sectionID", "surveyID", "id", "qText", "extra", "hasExtra", "dynamicExplodeText", "required",
				"subType", "url", "numTasks", "naChoice", "naChoiceText", "maxAnswers", "minAnswers", "orderNumber", "validationType",
				"format", "hasAnswerAdvancedRandomization", "hasQuestionAdvancedRandomization", "surveyPartRandomizationType",
				"randomOptionCount", "randomizationType", "randomQuestionCount", "displayOrder,regex","customValidationMessage" };
		// Lookups key on the question's own id rather than the autoincrement _id.
		PKEY = "id";
	}

	/**
	 * Slots are read by position: sectionID, surveyID, id, text, extra, hasExtra,
	 * dynamicExplodeText, required, subType, url, numTasks, naChoice, naChoiceText, maxAnswers,
	 * minAnswers, orderNumber, format, the two advanced-randomization flags as Integers,
	 * surveyPartRandomizationType, randomOptionCount, randomizationType, randomQuestionCount,
	 * displayOrder, regex and customValidationMessage. A slot of the wrong type throws
	 * ClassCastException, and a null Integer slot throws NullPointerException at intValue.
	 */
	@Override
	public void insert(Object[] args)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("sectionID", ((Integer) args[0]).intValue());
		initialValues.put("surveyID", ((Integer) args[1]).intValue());
		initialValues.put("id", ((Integer) args[2]).intValue());
		initialValues.put("qText", (String) args[3]);
		// The hasExtra flag in slot 5 is read before slot 4, so extra is stored only when the flag
		// is set. Otherwise the column gets an empty string, which matches what hydrateNewObject
		// returns for rows without an extra.
		boolean hasExtra = (Boolean) args[5];
		if (hasExtra) {
			initialValues.put("extra", (String) args[4]);
		} else {
			initialValues.put("extra", "");
		}
		initialValues.put("hasExtra", (Boolean) args[5]);
		initialValues.put("dynamicExplodeText", (String) args[6]);
		initialValues.put("required", (Boolean) args[7]);
		initialValues.put("subType", (String) args[8]);
		initialValues.put("url", (String) args[9]);
		initialValues.put("numTasks", ((Integer) args[10]).intValue());
		initialValues.put("naChoice", (Boolean) args[11]);
		initialValues.put("naChoiceText", (String) args[12]);
		initialValues.put("maxAnswers", ((Integer) args[13]).intValue());
		initialValues.put("minAnswers", ((Integer) args[14]).intValue());
		initialValues.put("orderNumber", ((Integer) args[15]).intValue());
		initialValues.put("format", ((Integer) args[16]).intValue());
		// Here the randomization flags arrive as Integers and are stored unchanged;
		// hydrateNewObject treats any value above zero as true.
		initialValues.put("hasAnswerAdvancedRandomization", ((Integer) args[17]).intValue());
		initialValues.put("hasQuestionAdvancedRandomization", ((Integer) args[18]).intValue());
		initialValues.put("surveyPartRandomizationType", ((Integer) args[19]).intValue());
		initialValues.put("randomOptionCount", ((Integer) args[20]).intValue());
		initialValues.put("randomizationType", ((Integer) args[21]).intValue());
		initialValues.put("randomQuestionCount", ((Integer) args[22]).intValue());
		initialValues.put("displayOrder", ((Integer) args[23]).intValue());
		initialValues.put("regex", (String) args[24]);
		initialValues.put("customValidationMessage", (String) args[25]);
		db.insert(TABLE, null, initialValues);
	}

	/**
	 * Model form of insert; unlike the array form, it also writes validationType.
	 */
	@Override
	public void insert(BaseModel model)
	{
		Question q = (Question) model;
		ContentValues initialValues = new ContentValues();
		initialValues.put("sectionID", q.sectionID);
		initialValues.put("surveyID", q.surveyID);
		initialValues.put("id", q.id);
		initialValues.put("qText", q.text);
		// Only the value returned by FileUtilities.getFileNameFromURL is kept. If that call yields
		// "pic.png", the row holds "pic.png", and hydrateNewObject rebuilds extra as imageLocation
		// followed by "pic.png".
		if (q.hasExtra) {
			initialValues.put("extra", FileUtilities.getFileNameFromURL(q.extra));
		} else {
			initialValues.put("extra", "");
		}
		initialValues.put("hasExtra", q.hasExtra);
		initialValues.put("dynamicExplodeText", q.dynamicExplodeText);
		initialValues.put("required", q.required);
		initialValues.put("subType", q.subType);
		initialValues.put("url", q.url);
		initialValues.put("numTasks", q.numTasks);
		initialValues.put("naChoice", q.naChoice);
		initialValues.put("naChoiceText", q.naChoiceText);
		initialValues.put("maxAnswers", q.maxAnswers);
		initialValues.put("minAnswers", q.minAnswers);
		initialValues.put("orderNumber", q.orderNumber);
		initialValues.put("format", q.format);
		initialValues.put("validationType", q.validationType);
		initialValues.put("hasAnswerAdvancedRandomization", q.hasAnswerAdvancedRandomization);
		initialValues.put("hasQuestionAdvancedRandomization", q.hasQuestionAdvancedRandomization);
		initialValues.put("surveyPartRandomizationType", q.surveyPartRandomizationType);
		initialValues.put("randomOptionCount", q.randomOptionCount);
		initialValues.put("randomizationType", q.randomizationType);
		initialValues.put("randomQuestionCount", q.randomQuestionCount);
		initialValues.put("displayOrder", q.displayOrder);
		initialValues.put("regex", q.regex);
		initialValues.put("customValidationMessage", q.customValidationMessage);
		db.insert(TABLE, null, initialValues);
	}

	/**
	 * Gets the all question by section id.
	 * 
	 * @param sid
	 *            the sid
	 * @return the all question by section id
	 */
	public ArrayList<Question> getAllQuestionBySectionId(long sid)
	{
		ArrayList<Question> qlist = new ArrayList<Question>();

		// open() makes db usable before the query, and sid is bound as a selection argument.
		open();
		String[] selectionArgs = { String.valueOf(sid) };

		// This query is not ordered by order number.
		Cursor allQuestions = db.query(TABLE, COLUMNS, "sectionID = ? ", selectionArgs, null, null, null);

		// moveToFirst returns false on an empty result, so a section with no questions yields an
		// empty list and the loop body never runs.
		if (allQuestions.moveToFirst()) {
			do {
				Question q1 = (Question) hydrateNewObject(allQuestions);
				qlist.add(q1);

			} while (allQuestions.moveToNext());
		}
		allQuestions.close();
		return qlist;
	}

	@Override
	public String getTableName()
	{
		return TABLE;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c)
	{
		// Builds a Question from the cursor's current row without moving the cursor, so the caller
		// drives iteration.
		Question q = new Question();
		q.sectionID = c.getLong(c.getColumnIndex("sectionID"));
		q.surveyID = c.getInt(c.getColumnIndex("surveyID"));
		q.id = c.getInt(c.getColumnIndex("id"));
		q.text = c.getString(c.getColumnIndex("qText"));
		// Any stored value above zero reads as true, so both 1 and a larger integer mean set.
		q.hasExtra = c.getInt(c.getColumnIndex("hasExtra")) > 0;
		if (q.hasExtra) {
			// Prefixing imageLocation turns the stored file name back into a full location. Rows
			// without an extra get an empty string rather than null.
			q.extra = imageLocation + c.getString(c.getColumnIndex("extra"));
		} else {
			q.extra = "";
		}
		q.dynamicExplodeText = c.getString(c.getColumnIndex("dynamicExplodeText"));
		q.required = c.getInt(c.getColumnIndex("required")) > 0;
		q.subType = c.getString(c.getColumnIndex("subType"));
		q.url = c.getString(c.getColumnIndex("url"));
		q.numTasks = c.getInt(c.getColumnIndex("numTasks"));
		q.naChoice = c.getInt(c.getColumnIndex("naChoice")) > 0;
		q.naChoiceText = c.getString(c.getColumnIndex("naChoiceText"));
		q.maxAnswers = c.getInt(c.getColumnIndex("maxAnswers"));
		q.minAnswers = c.getInt(c.getColumnIndex("minAnswers"));
		q.orderNumber = c.getInt(c.getColumnIndex("orderNumber"));
		q.format = c.getInt(c.getColumnIndex("format"));
		q.validationType = c.getInt(c.getColumnIndex("validationType"));
		q.hasAnswerAdvancedRandomization = c.getInt(c.getColumnIndex("hasAnswerAdvancedRandomization")) > 0;
		q.hasQuestionAdvancedRandomization = c.getInt(c.getColumnIndex("hasQuestionAdvancedRandomization")) > 0;
		q.surveyPartRandomizationType = c.getInt(c.getColumnIndex("surveyPartRandomizationType"));
		q.randomOptionCount = c.getInt(c.getColumnIndex("randomOptionCount"));
		q.randomizationType = c.getInt(c.getColumnIndex("randomizationType"));
		q.randomQuestionCount = c.getInt(c.getColumnIndex("randomQuestionCount"));
		q.displayOrder = c.getInt(c.getColumnIndex("displayOrder"));
		q.regex = c.getString(c.getColumnIndex("regex"));
		q.customValidationMessage = c.getString(c.getColumnIndex("customValidationMessage"));
		return q;
	}

	@Override
	public Question getByID(final int id)
	{
		// Narrows the return type to Question by casting what TableHelper.getByID returns.
		return (Question) super.getByID(id);
	}
}
