/*
 * Maps rows of the answer table in the survey database to Answer models and back. Rows come in
 * through either a positional Object[] insert or an Answer model insert. Both store only the file
 * name of an extra, or an empty string when there is none, and hydrateNewObject puts imageLocation
 * back in front on read. Reads go by question id (a list) or by answer id (the first match), and
 * findByID uses the inherited getByID with PKEY. The insert methods call no open() themselves and
 * use db directly, while getAllAnswersByQuestionId opens the connection without closing it.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.Answer;
import com.dalmerel.model.BaseModel;
import com.dalmerel.utils.FileUtilities;

import java.util.ArrayList;

public class AnswerTable extends TableHelper{

	/**
	 * _id is an autoincrement row key; id holds the answer's own id and has no unique constraint,
	 * so several rows may share it. score is stored as TEXT and parsed back to a float in
	 * hydrateNewObject.
	 */
	static final String CREATE_TABLE = "create table IF NOT EXISTS answer(_id INTEGER primary key autoincrement, questionID INTEGER, id INTEGER, aText TEXT, extra TEXT, hasExtra BOOLEAN, otherOption BOOLEAN, dynamicExplode BOOLEAN, parentOptionText TEXT,excludeRandomize TEXT,isDefault boolean, url TEXT, dynamicExplodeLabel TEXT, exclusiveOption Boolean, prefix TEXT,suffix TEXT,score TEXT,randomizationType INTEGER, answerGroupId INTEGER, orderNumber INTEGER);";
	
	static final String DROP_TABLE = "drop table if exists answer";

	public AnswerTable(Context ctx) {
		super(ctx, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		this.TABLE = "answer";
		this.COLUMNS = new String[] {"_id", "questionID", "id", "aText", "extra", "hasExtra", "otherOption" ,"dynamicExplode","parentOptionText","excludeRandomize","isDefault", "url", "dynamicExplodeLabel", "exclusiveOption", "prefix", "suffix", "score", "randomizationType", "answerGroupId", "orderNumber"};
		// Lookups through the inherited getByID match on the answer id column, not on the row key
		// _id.
		this.PKEY = "id";
	}

	
	/**
	 * Expects 18 elements in the order read below. A null in an Integer or Boolean slot throws on
	 * unboxing, and a wrong type throws ClassCastException. There is no slot for answerGroupId, so
	 * rows from this path leave that column unset.
	 */
	public void insert(Object[] answerData) {
		//Columns 
		int questionID = (Integer)answerData[0];
		int id = (Integer)answerData[1];
		String aText = (String)answerData[2];
		String extra = (String)answerData[3];
		boolean hasExtra = (Boolean)answerData[4];
		boolean otherOption = (Boolean)answerData[5];
		boolean dynamicExplode = (Boolean)answerData[6];
		String parentOptionText = (String)answerData[7];
		boolean excludeRandomize = (Boolean)answerData[8];
		boolean isDefault = (Boolean)answerData[9];
		String url = (String)answerData[10];
		String dynamicExplodeLabel = (String)answerData[11];
		boolean exclusiveOption = (Boolean)answerData[12];
		String prefix = (String)answerData[13];
		String suffix = (String)answerData[14];
		// Concatenation turns any element into text, so 2.5f becomes "2.5", which hydrateNewObject
		// parses back with Float.parseFloat.
		String score = "" + answerData[15];
		int randomizationType = (Integer)answerData[16];
		int orderNumber = (Integer)answerData[17];
		ContentValues newAnswerValues = new ContentValues();
		
		newAnswerValues.put("questionID", questionID);
		newAnswerValues.put("id", id);
		newAnswerValues.put("aText", aText);
		// Only the name returned by FileUtilities.getFileNameFromLocalPath is stored; the
		// directory is rebuilt from imageLocation when the row is read.
		if (hasExtra) {
			newAnswerValues.put("extra", FileUtilities.getFileNameFromLocalPath(extra));
		}
		else {
			newAnswerValues.put("extra", "");
		}
		newAnswerValues.put("hasExtra", hasExtra);
		newAnswerValues.put("otherOption", otherOption);
		newAnswerValues.put("dynamicExplode", dynamicExplode);
		newAnswerValues.put("parentOptionText", parentOptionText);
		newAnswerValues.put("excludeRandomize", excludeRandomize);
		newAnswerValues.put("isDefault", isDefault);
		newAnswerValues.put("url", url);
		newAnswerValues.put("dynamicExplodeLabel", dynamicExplodeLabel);
		newAnswerValues.put("exclusiveOption", exclusiveOption);
		newAnswerValues.put("suffix", suffix);
		newAnswerValues.put("prefix", prefix);
		newAnswerValues.put("score", score);
		newAnswerValues.put("randomizationType", randomizationType);
		newAnswerValues.put("orderNumber", orderNumber);
		// A plain insert, so calling this twice for the same answer id adds two rows.
		db.insert(TABLE,null,newAnswerValues);

	}
	/**
	 * Same mapping as the positional insert, except that answerGroupId is written and score is put
	 * as the model's own value.
	 */
	public void insert(BaseModel answer) {
			Answer ans = (Answer) answer;
			ContentValues newAnswerValues = new ContentValues();
			newAnswerValues.put("id", ans.id);
			newAnswerValues.put("questionID", ans.questionID);
			newAnswerValues.put("aText", ans.text);
			if (ans.hasExtra) {
				newAnswerValues.put("extra", FileUtilities.getFileNameFromLocalPath(ans.extra));
			}
			else {
				newAnswerValues.put("extra", "");
			}
			newAnswerValues.put("hasExtra", ans.hasExtra);
			newAnswerValues.put("otherOption", ans.otherOption);
			newAnswerValues.put("dynamicExplode", ans.dynamicExplode);
			newAnswerValues.put("parentOptionText", ans.parentOptionText);
			newAnswerValues.put("excludeRandomize", ans.excludeRandomize);
			newAnswerValues.put("isDefault", ans.isDefault);
			newAnswerValues.put("url", ans.url);
			newAnswerValues.put(Answer.Columns.DYNAMIC_EXPLODE_LABEL, ans.dynamicExplodeLabel);
			newAnswerValues.put(Answer.Columns.EXCLUSIVE_OPTION, ans.exclusiveOption);
			newAnswerValues.put("suffix", ans.suffix);
			newAnswerValues.put("prefix", ans.prefix);
			newAnswerValues.put("score", ans.score);
			newAnswerValues.put("randomizationType", ans.randomizationType);
			newAnswerValues.put("orderNumber", ans.orderNumber);
			newAnswerValues.put("answerGroupId", ans.answerGroupId);
			db.insert(TABLE,null,newAnswerValues);

	}
	/**
	 * Opens the connection and closes only the cursor, leaving the connection open. No ORDER BY is
	 * given, so rows come back in the order SQLite returns them. A question with no answers yields
	 * an empty list.
	 */
	public ArrayList<Answer> getAllAnswersByQuestionId(int qid) {
		ArrayList<Answer> queryResult = new ArrayList<Answer>();
		open();

		String whereClause = "questionID = ? ";
		String[] whereArgs = new String[] {String.valueOf(qid)};
		Cursor c = db.query(TABLE, COLUMNS, whereClause, whereArgs, null, null, null);
		// moveToFirst returns false on an empty result, which skips the do-while so no row is
		// hydrated.
		if (c.moveToFirst()) {
			do{
				Answer ans = (Answer) hydrateNewObject(c);
				queryResult.add(ans);

			}while(c.moveToNext());
		}
		c.close();
		return queryResult;
	}

	/**
	 * Returns the first row with this answer id, or null. The cursor and the connection are closed
	 * on both paths.
	 */
	public Answer getAnswerByAnswerId(int aid) {
		open();

		String whereClause = "id = ? ";
		String[] whereArgs = new String[] {String.valueOf(aid)};
		Cursor c = db.query(TABLE, COLUMNS, whereClause, whereArgs, null, null, null);
		Answer answer = null;
		if (c.moveToFirst()) {

			answer = (Answer) hydrateNewObject(c);
		}
		c.close();
		close();
		return answer;
	}
	@Override
	public String getTableName() {
		return this.TABLE;
	}


	/**
	 * Reads by column name, so it does not depend on the order of COLUMNS. Booleans are stored as
	 * 0 or 1 and read back as true when greater than zero.
	 */
	@Override
	BaseModel hydrateNewObject(Cursor c) {
		Answer queryResult = new Answer();
		queryResult.id = c.getInt(c.getColumnIndex("id"));
		queryResult.questionID = c.getInt(c.getColumnIndex("questionID"));
		queryResult.text = c.getString(c.getColumnIndex("aText"));
		int hasExtraInt = c.getInt(c.getColumnIndex("hasExtra"));
		queryResult.hasExtra = hasExtraInt > 0 ? true : false;
		// extra is only assigned when hasExtra is set; otherwise the Answer keeps its default
		// instead of imageLocation joined to the empty string stored by insert.
		if (queryResult.hasExtra) {
			queryResult.extra = imageLocation + c.getString(c.getColumnIndex("extra"));
		}
		int hasOtherOptionsInt = c.getInt(c.getColumnIndex("otherOption"));
		queryResult.otherOption = hasOtherOptionsInt > 0 ? true : false;
		int hasDynamicExplodeInt = c.getInt(c.getColumnIndex("dynamicExplode"));
		queryResult.dynamicExplode = hasDynamicExplodeInt > 0 ? true : false;
		queryResult.parentOptionText = c.getString(c.getColumnIndex("parentOptionText"));
		int excludeRandomizeInt = c.getInt(c.getColumnIndex("excludeRandomize"));
		queryResult.excludeRandomize = excludeRandomizeInt > 0 ? true : false;
		int isDefaultInt = c.getInt(c.getColumnIndex("isDefault"));
		queryResult.isDefault = isDefaultInt > 0 ? true : false;
		queryResult.url = c.getString(c.getColumnIndex("url"));
		queryResult.dynamicExplodeLabel = c.getString(c.getColumnIndex(Answer.Columns.DYNAMIC_EXPLODE_LABEL));
		int exclusiveOption = c.getInt(c.getColumnIndex(Answer.Columns.EXCLUSIVE_OPTION));
		queryResult.exclusiveOption = exclusiveOption > 0 ? true : false;
		queryResult.suffix = c.getString(c.getColumnIndex("suffix"));
		queryResult.prefix = c.getString(c.getColumnIndex("prefix"));
		queryResult.score = Float.parseFloat(c.getString(c.getColumnIndex("score")));
		queryResult.randomizationType = c.getInt(c.getColumnIndex("randomizationType"));
		queryResult.orderNumber = c.getInt(c.getColumnIndex("orderNumber"));
		queryResult.answerGroupId = c.getInt(c.getColumnIndex("answerGroupId"));
		return queryResult;
	}
	
	public Answer findByID(int answerId) {
		return (Answer)this.getByID(answerId);
	}
}
