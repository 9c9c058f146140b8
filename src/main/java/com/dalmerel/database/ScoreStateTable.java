/*
 * Stores per-section score values for survey sessions in the score_state table of the response
 * database. Each row carries a section index, a session id and a real value. getBySession returns
 * a session's rows as ScoreState objects, and getBySessionID returns them as a section-to-value
 * map; both sort by sectionIDX and open and close the database themselves. The insert, update and
 * delete methods use db as it stands, so it must be open when they run.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.ScoreState;
import com.dalmerel.model.SurveySession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScoreStateTable extends TableHelper
{

	static final String CREATE_TABLE = "create table IF NOT EXISTS score_state " 
		+ "(_id integer primary key autoincrement, " 
		+ "sectionIDX int, " 
		+ "session_id int," 
		+ "value real" 
		+ ");";

	static final String DROP_TABLE = "DROP TABLE score_state";

	public ScoreStateTable(Context ctx)
	{
		super(ctx, SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
		TABLE = "score_state";
		COLUMNS = new String[] { "_id", "sectionIDX", "session_id", "value"};
		// PKEY is _id, which insert(BaseModel) writes and hydrateNewObject reads.
		PKEY = "_id";

	}

	/**
	 * Slots are _id, sectionIDX, session_id and value, typed Integer, Integer, Integer and Double
	 * and written by position through COLUMNS. A null _id lets SQLite assign the next key.
	 */
	@Override
	public void insert(Object[] params)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMNS[0], (Integer) params[0]);
		values.put(COLUMNS[1], (Integer) params[1]);
		values.put(COLUMNS[2], (Integer) params[2]);
		values.put(COLUMNS[3], (Double) params[3]);
		db.insert(TABLE, null, values);

	}

	@Override
	public void insert(BaseModel model)
	{
		ScoreState state = (ScoreState) model;
		ContentValues values = new ContentValues();
		// The model's id is written as _id. An id already present violates the primary key, so
		// insert returns -1 and adds no row.
		values.put(PKEY, state.id);

		values.put("sectionIDX", state.sectionIDX);
		values.put("session_id", state.sessionID);
		values.put("value", state.value);
		db.insert(TABLE, null, values);

	}

	public ArrayList<ScoreState> getBySession(SurveySession session)
	{
		open();
		String[] args = { String.valueOf(session.id) };
		// Sorting by sectionIDX puts the list in ascending section order.
		Cursor c = db.query(TABLE, COLUMNS, "session_id=?", args, null, null, "sectionIDX");
		ArrayList<ScoreState> states = new ArrayList<ScoreState>();

		if (c.moveToFirst())
		{
			do
			{
				ScoreState state = (ScoreState) hydrateNewObject(c);
				states.add(state);
			}
			while (c.moveToNext());
		}
		c.close();
		close();

		return states;
	}
	
	public Map<Integer, Double> getBySessionID(int sessionID)
	{
		open();
		String[] args = { String.valueOf(sessionID) };
		Cursor c = db.query(TABLE, COLUMNS, "session_id=?", args, null, null, "sectionIDX");
		// LinkedHashMap keeps the sectionIDX order of the query. If two rows share a section, the
		// later row's value replaces the earlier one and the key keeps its first position; for
		// example, rows (2, 1.5) then (2, 3.0) give {2=3.0}.
		Map<Integer, Double> scoresBySection = new LinkedHashMap<Integer, Double>();

		if (c.moveToFirst())
		{
			do
			{
				scoresBySection.put(c.getInt(c.getColumnIndex("sectionIDX")), c.getDouble(c.getColumnIndex("value")));
			}
			while (c.moveToNext());
		}
		c.close();
		close();

		return scoresBySection;
	}

	@Override
	public String getTableName()
	{
		return TABLE;
	}

	@Override
	BaseModel hydrateNewObject(Cursor c)
	{
		ScoreState model = new ScoreState();

		model.id = c.getInt(c.getColumnIndex(PKEY));

		model.sectionIDX = c.getInt(c.getColumnIndex("sectionIDX"));
		model.sessionID = c.getInt(c.getColumnIndex("session_id"));
		model.value = c.getDouble(c.getColumnIndex("value"));
		return model;
	}


	public void deleteAllBySessionID(long session_id)
	{
		String [] args={String.valueOf(session_id)};
		// Deletes every score row of the session, since COLUMNS[2] is session_id.
		db.delete(TABLE, COLUMNS[2]+" = ?", args);
	}
	
	public void update(ScoreState state)
	{
		ContentValues values = new ContentValues();
		values.put("sectionIDX", state.sectionIDX);
		values.put("session_id", state.sessionID);
		values.put("value", state.value);
		// Adds the state as a new row without _id, so SQLite assigns a fresh key and the state's
		// own id is not used.
		db.insert(TABLE, null, values);		
	}
	
}
