/*
 * Stores the level and feature texts and ids attached to an answer of a question in the
 * cd_answer_level table of the survey database. Rows come in through a model insert or a
 * positional array insert, and both are plain inserts. Both getAllLevelsForAnswer overloads open
 * the connection, match on answer id and question id together, and sort by featureIndex ascending.
 * They hydrate each row with hydrateNewObject, then close the cursor and the connection.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.Answer;
import com.dalmerel.model.BaseModel;
import com.dalmerel.model.CDAnswerLevel;

import java.util.ArrayList;

public class CDAnswerLevelTable extends TableHelper{

	static final String CREATE_TABLE = "create table IF NOT EXISTS cd_answer_level(_id INTEGER primary key autoincrement, " +
			"questionId INTEGER, answerId INTEGER, levelText TEXT, featureText TEXT, " +
			"levelId INTEGER, featureId INTEGER, featureIndex INTEGER); ";
	static final String DROP_TABLE = "drop table if exists cd_answer_level";
	
	public CDAnswerLevelTable(Context ctx){
		super(ctx, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		this.TABLE = "cd_answer_level";
		this.COLUMNS = new String[] {"_id", "questionId", "answerId", "levelText", "featureText", "levelId", "featureId", "featureIndex"};
		this.PKEY = "_id";
	}
	
	public void insert(BaseModel cdAnswerLevel) {
		CDAnswerLevel level = (CDAnswerLevel) cdAnswerLevel;
		ContentValues values = new ContentValues();
		values.put("questionId", level.questionId);
		values.put("answerId", level.answerId);
		values.put("levelText", level.levelText);
		values.put("featureText", level.featureText);
		values.put("levelId", level.levelId);
		values.put("featureId", level.featureId);
		values.put("featureIndex", level.featureIndex);
		db.insert(TABLE,null,values);
	}
	
	@Override
	public String getTableName() {
		return this.TABLE;
	}

	@Override
	protected void insert(Object[] data) {
		ContentValues values = new ContentValues();
		// Slots 0 to 6 are questionId, answerId, levelText, featureText, levelId, featureId and
		// featureIndex. Integer slots are put boxed, so a null element stores NULL instead of
		// throwing.
		values.put("questionId", (Integer) data[0]);
		values.put("answerId", (Integer) data[1]);
		values.put("levelText", (String) data[2]);
		values.put("featureText", (String) data[3]);
		values.put("levelId", (Integer) data[4]);
		values.put("featureId", (Integer) data[5]);
		values.put("featureIndex", (Integer) data[6]);
		db.insert(TABLE, null, values);
		
	}

	@Override
	BaseModel hydrateNewObject(Cursor c) {
		CDAnswerLevel queryResult = new CDAnswerLevel();
		queryResult.questionId = c.getInt(c.getColumnIndex("questionId"));
		queryResult.answerId = c.getInt(c.getColumnIndex("answerId"));
		queryResult.levelId = c.getInt(c.getColumnIndex("levelId"));
		queryResult.featureId = c.getInt(c.getColumnIndex("featureId"));
		queryResult.levelText = c.getString(c.getColumnIndex("levelText"));
		queryResult.featureText = c.getString(c.getColumnIndex("featureText"));
		queryResult.featureIndex = c.getInt(c.getColumnIndex("featureIndex"));
		return queryResult;
	}

	public ArrayList<CDAnswerLevel> getAllLevelsForAnswer(Answer answer) {
		this.open();
		// Binds both ids as strings: answer 3 of question 7 gives {"3", "7"}, so levels of an
		// answer with the same id under another question are left out.
		Cursor result = db.query(TABLE, COLUMNS, "answerId= ? " +
				" AND questionId = ?", new String[] {answer.id + "", answer.questionID + ""}, null, null, "featureIndex Asc");
		ArrayList<CDAnswerLevel> cdAnswerLevels = new ArrayList<CDAnswerLevel>();
		if (result.moveToFirst()) {
			do{
				CDAnswerLevel level = (CDAnswerLevel) hydrateNewObject(result);
				cdAnswerLevels.add(level);
			}while(result.moveToNext());
		}
		result.close();
		this.close();
		return cdAnswerLevels;
	}
	
	/**
	 * Runs the same query as the public overload, taking the two ids directly instead of an
	 * Answer.
	 */
	private ArrayList<CDAnswerLevel> getAllLevelsForAnswer(int answerId, int questionId) {
		this.open();
		Cursor result = db.query(TABLE, COLUMNS, "answerId= ? " +
				" AND questionId = ?", new String[] {answerId + "", questionId + ""}, null, null, "featureIndex Asc");
		ArrayList<CDAnswerLevel> cdAnswerLevels = new ArrayList<CDAnswerLevel>();
		if (result.moveToFirst()) {
			do{
				CDAnswerLevel level = (CDAnswerLevel) hydrateNewObject(result);
				cdAnswerLevels.add(level);
			}while(result.moveToNext());
		}
		result.close();
		this.close();
		return cdAnswerLevels;
	}

	private Cursor queryUniqueAnswerIds() {
		// Returns one row per answerId and questionId pair. It does not call open(), so db must
		// already be open, and the caller owns the returned cursor.
		return db.rawQuery("select distinct answerId, questionId from cd_answer_level", null);
		
	}

	
 
}
