/*
 * Stores survey answers in the question_response table of the response database, one row per
 * answer, tagged with the session, section and question it belongs to. Rows are written by the two
 * insert overloads and turned back into QuestionResponse objects by hydrateNewObject, which every
 * list query shares. Most finders open and close the database around their query, but
 * findBySectionIDForSession, getUniqueSectionIDsForSession, getRespondedSectionCount and both
 * inserts use db as they find it, so the caller must have called open(). The delete methods prune
 * answers by section or by session, including sections skipped while moving through a session.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.Question;
import com.dalmerel.model.QuestionResponse;
import com.dalmerel.model.SurveySession;

import java.util.ArrayList;
import java.util.List;

public class QuestionResponseTable extends TableHelper {

	static final String DROP_TABLE = "DROP TABLE question_response";
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS question_response ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "sectionID INT, "
			+ "sessionID INT, "
			+ "questionID INT, "
			+ "answerID INT, "
			+ "answer TEXT,"
			+ " qType TEXT,"
			+ " dynamicText TEXT,"
			+ " excludeRandomize TEXT,"
			+ " sourceAnswerID INT,"
			+ "extraData TEXT"
			+ ");";


	public QuestionResponseTable(Context ctx) {
		super(ctx, SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
		
		this.TABLE = "question_response";
		this.COLUMNS = new String[] { "_id", "sectionID", "sessionID", "questionID", "answerID", "answer", "qType", "dynamicText", "excludeRandomize", "sourceAnswerID", "extraData" };
		this.PKEY = "_id";
	}
	
	/**
	 * Same filter as findBySession, but with an int id and rows ordered by sectionID, so answers
	 * come back grouped section by section.
	 */
	public List<QuestionResponse> findBySessionId(int sessionID) {
		open();
		String whereClause = "sessionID=?";
		String[] whereArgs = { String.valueOf(sessionID) };

		Cursor c = db.query(TABLE, COLUMNS, whereClause, whereArgs, null, null, "sectionID");
		List<QuestionResponse> list = new ArrayList<QuestionResponse>();

		if (c.moveToFirst()) {
			do {				
				QuestionResponse questionResponse = (QuestionResponse) hydrateNewObject(c);
				list.add(questionResponse);
				
			} while (c.moveToNext());
		}
		c.close();
		close();
		return list;
	}
	
	
	public List<QuestionResponse> findByQuestion(Question question, SurveySession currentSession){
        open();
        String whereClause = "sessionID=? AND questionID=?";
        // Matches on the session's id and the question's id, so it returns every stored answer row
        // for that question in that session, which can be several.
        String[] whereArgs = {String.valueOf(currentSession.id), String.valueOf(question.id)};
        Cursor c = db.query(TABLE, COLUMNS, whereClause, whereArgs, null, null, null);
        List<QuestionResponse> list = new ArrayList<QuestionResponse>();        

        if(c.moveToFirst()) {
            do {
                QuestionResponse questionResponse = (QuestionResponse) hydrateNewObject(c);
                list.add(questionResponse);
            } while (c.moveToNext());
        }
        c.close();
        close();
        return list;

    }
	
	/***
	 * Return questionResponse records by sessionID
	 * @param sessionID
	 * @return
	 */
	public List<QuestionResponse> findBySession(long sessionID){
		open();
		String whereClause = "sessionID=?";
		String args[] = new String[] {String.valueOf(sessionID)};
		// No ORDER BY is given, so rows come in whatever order SQLite returns them.
		Cursor c = db.query(TABLE, COLUMNS, whereClause, args, null, null, null);
		
		List<QuestionResponse> list = new ArrayList<QuestionResponse>();
        if(c.moveToFirst()){
        	do{
        		
        		 QuestionResponse obj = (QuestionResponse) hydrateNewObject(c); 
                 list.add(obj);
        		
        	}while(c.moveToNext());
        }
        c.close();
        close();
        return list;
	}
	
	/***
	 * Return all question response records
	 * @return
	 */
	public ArrayList<QuestionResponse> getAllQuestionResponses() {
		open();
		
		Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, null);
		
		ArrayList<QuestionResponse> list = new ArrayList<QuestionResponse>();
		if (c.moveToFirst()) {
			do {

				QuestionResponse obj = (QuestionResponse) hydrateNewObject(c);
				list.add(obj);

			} while (c.moveToNext());
		}
		c.close();
		close();
		return list;
	}
	
	/***
	 * Return question response records of a section within a session
	 * @param sectionID
	 * @param sessionID
	 * @return
	 */
	public List<QuestionResponse> findBySectionIDForSession(int sectionID, long sessionID){
		
		// This method neither opens nor closes the database; it runs on the connection the caller
		// already opened.
		String whereClause = "sessionID = ? AND sectionID = ? ";
		String[] args = new String[] {String.valueOf(sessionID), String.valueOf(sectionID)};
		Cursor c = db.query(TABLE, COLUMNS, whereClause, args, null, null, null);		
		List<QuestionResponse> list = new ArrayList<QuestionResponse>();
        if(c.moveToFirst()){
        	do{
        		
        		QuestionResponse questionResponse = (QuestionResponse) hydrateNewObject(c); 
        		list.add(questionResponse);
        		
        	}while(c.moveToNext());
        }
        c.close();
        
        return list;
	}
	
	/***
	 * Return all distinct sectionIDs by sessionID
	 * @param sessionID
	 * @return
	 */
	public List<Integer> getUniqueSectionIDsForSession(long sessionID){
		List<Integer> sectionIds = new ArrayList<Integer>();
		// The session id is bound as a parameter and each distinct sectionID is read from column
		// 0, so a session with rows in sections 2, 2 and 5 yields 2 and 5.
		Cursor c = db.rawQuery("Select distinct(sectionID) from " + TABLE + " where sessionID= ?", new String[]{String.valueOf(sessionID)});
		if (c.moveToFirst()) {
			do {
				
		        sectionIds.add(c.getInt(0));
			}while (c.moveToNext());
		}
		c.close();
		return sectionIds;
	}
	
	/***
	 * Inserts a response row from positional arguments.
	 * @param args
	 */
	@Override
	public void insert(Object[] args) {
		// Arguments are positional: 0 sessionID, 1 sectionID, 2 questionID, 3 answerID, 4 qType, 5
		// answer, 6 dynamicText, 7 excludeRandomize, 8 sourceAnswerID, 9 extraData. Elements 0 to
		// 3 must be Integer, 8 must be Long and the rest String, or the casts throw
		// ClassCastException; fewer than ten elements throw ArrayIndexOutOfBoundsException.
		ContentValues newRow = new ContentValues();
		newRow.put("sessionID", (Integer) args[0]);
		newRow.put("sectionID", (Integer) args[1]);
		newRow.put("questionID", (Integer) args[2]);
		newRow.put("answerID", (Integer) args[3]);
		newRow.put("qType", (String) args[4]);
		newRow.put("answer", (String) args[5]);
		newRow.put("dynamicText", (String) args[6]);
		newRow.put("excludeRandomize", (String) args[7]);
		newRow.put("sourceAnswerID", (Long) args[8]);
		newRow.put("extraData", (String) args[9]);
		db.insert(TABLE, null, newRow);

	}
	
	@Override
	public void insert(BaseModel model) {
		// _id is left out so SQLite assigns it; hydrateNewObject later reads it back into id.
		QuestionResponse questionResponse = (QuestionResponse) model;
		ContentValues newRow = new ContentValues();
		newRow.put("sessionID", questionResponse.sessionID);
		newRow.put("sectionID", questionResponse.sectionID);
		newRow.put("questionID", questionResponse.questionID);
		newRow.put("answerID", questionResponse.answerID);
		newRow.put("qType", questionResponse.qType);
		newRow.put("answer", questionResponse.answer);
		newRow.put("dynamicText", questionResponse.dynamicText);
		newRow.put("excludeRandomize", questionResponse.excludeRandomize);
		newRow.put("sourceAnswerID", questionResponse.sourceAnswerID);
		newRow.put("extraData", questionResponse.extraData);
		db.insert(TABLE, null, newRow);
	}
	
	public void deleteLastResponse(long sessionID, String sectionId) {

		// Both guards must pass: sessionID above 0 and sectionId parsing to a value above 0. A
		// non-numeric sectionId makes Integer.parseInt throw NumberFormatException.
		if (sessionID > 0) {
			if (Integer.parseInt(sectionId) > 0) {
				// Removes every answer of that section in that session, not just one row; for
				// example sessionID 5 and sectionId "3" deletes all rows with sessionID 5 and
				// sectionID 3.
				String whereClause = "sessionID=? AND sectionID=?";
				String[] args = new String[] { String.valueOf(sessionID), sectionId };
				open();
				db.delete(TABLE, whereClause, args);
				close();
			}
		}
	}
	
	/***
	 * Method that helps to delete abandoned responses: responses stored for sections
	 * below the current section ID that are not in the session's visited list
	 * @param session is SurveySession 
	 */
	public void deleteAbandonedResponse(SurveySession session){
		// Passing -1 takes the branch with no lower bound in the two-argument overload.
		deleteAbandonedResponse(session, -1);
	}
	
	/***
	 * Refer to <code>public void deleteAbandonedResponse(SurveySession session)</code>
	 * @param session is SurveySession
	 * @param oldSectionID is long
	 */
	public void deleteAbandonedResponse(SurveySession session, long oldSectionID){
		String whereClause = "sessionID = ? AND ";
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(session.id));
		// With a positive oldSectionID only sections strictly between it and the session's current
		// section are candidates; otherwise every section below the current one is.
		if(oldSectionID > 0){
			whereClause += "sectionID > ? AND sectionID < ?";
			args.add(String.valueOf(oldSectionID));
			args.add(String.valueOf(session.sectionID));
		}else{
			whereClause += "sectionID < ?";
			args.add(String.valueOf(session.sectionID));
		}
		
		// Visited sections are written into the SQL text rather than bound. Example: session 9 at
		// section 7, oldSectionID 3 and visited [4, 6] binds 9, 3 and 7 and deletes the answers in
		// section 5 only.
		whereClause += "AND sectionID NOT IN " + argsArrayToString(session.visited.toArray());
		Log.d("ResponseDebug", "deleteAbandonedResponse where clause:"+ whereClause);
		open();
		int count = db.delete(TABLE, whereClause, args.toArray(new String[0]));
		Log.d("ResponseDebug", "deleteAbandonedResponse count:"+ count);
		close();
	}
	
	private String argsArrayToString(Object[] argsArray) {
		// Joins the elements with commas inside parentheses using their string forms, so [4, 6]
		// becomes "(4,6)" and an empty array becomes "()".
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for(int i=0, size = argsArray.length;i < size; i++){
			// Each visited entry is a section id, as stored in the responses' sectionID.
			sb.append(argsArray[i]);
			if(i < (size-1))
				sb.append(",");
		}
		sb.append(")");
		return sb.toString();
	}
	
	@Override
	BaseModel hydrateNewObject(Cursor c) {
		QuestionResponse questionResponse = new QuestionResponse();
        // _id is read into id so each object carries its row key; the other columns are read by
        // name.
        questionResponse.id = c.getInt(c.getColumnIndex("_id"));
        questionResponse.sessionID = c.getLong(c.getColumnIndex("sessionID"));
        questionResponse.sectionID = c.getLong(c.getColumnIndex("sectionID"));
        questionResponse.questionID = c.getInt(c.getColumnIndex("questionID"));
        questionResponse.answerID = c.getInt(c.getColumnIndex("answerID"));
        questionResponse.qType = c.getInt(c.getColumnIndex("qType"));
        questionResponse.answer = c.getString(c.getColumnIndex("answer"));
        questionResponse.dynamicText = c.getString(c.getColumnIndex("dynamicText"));
        questionResponse.excludeRandomize = c.getString(c.getColumnIndex("excludeRandomize"));
        questionResponse.sourceAnswerID = c.getLong(c.getColumnIndex("sourceAnswerID"));
        questionResponse.extraData = c.getString(c.getColumnIndex("extraData"));
		return questionResponse;
	}	
	
	
	public List<QuestionResponse> findBySessionSection(SurveySession session) {
		open();
		String whereClause = "sessionID=? AND sectionID=?";
		
		// Uses the session's current sectionID, so this returns the answers of the section the
		// session is on.
		String[] whereArgs = { String.valueOf(session.id), String.valueOf(session.sectionID) };
		Cursor c = db.query(TABLE, COLUMNS, whereClause, whereArgs, null, null, null);
		List<QuestionResponse> list = new ArrayList<QuestionResponse>();

		if (c.moveToFirst()) {
			do {				
				QuestionResponse questionResponse = (QuestionResponse) hydrateNewObject(c);
				list.add(questionResponse);
				
			} while (c.moveToNext());
		}
		c.close();
		close();
		return list;

	}

	public String getTableName() {
		return TABLE;
	}
	
	public int getRespondedSectionCount(SurveySession s) {
		int count = 0;
		// Returns 0 without querying when the connection is not open.
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select distinct sectionID from "+ TABLE	+ " where sessionID = " + s.id +";", null);
			if(c!=null){
				// Each row is one distinct sectionID, so the row count is the number of sections
				// with at least one answer; the session id is concatenated into the SQL.
				count = c.getCount();
			}
		}
		return count;
	}

	public int deleteResponseWithSessionIDRange(long[] array) {
		int count = 0;
		open();
		// array[0] and array[1] are the inclusive bounds of BETWEEN, so [10, 20] targets sessions
		// 10 through 20; the array needs at least two elements and any further ones are ignored.
		Cursor c = db.rawQuery("Delete from "+ TABLE + " where sessionID BETWEEN "+ array[0] + " AND "+array[1]+";", null);
		if(c!= null){
			count = c.getCount();
			c.close();
		}
		close();
		return count;
	}
	
	public void deleteResponseWithSessionID(long sessionID){
		open();
		try{			
			   // The session id is concatenated into the statement, and the catch rethrows
			   // unchanged, so any failure from execSQL reaches the caller.
			   db.execSQL("Delete from "+ TABLE + " where sessionID = "+ sessionID + ";");
		}catch(Throwable e){
			throw (e);
		}
	}
}
