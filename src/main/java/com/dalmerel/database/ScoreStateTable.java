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
		PKEY = "_id";

	}

	@Override
	public void insert(Object[] arg0)
	{
		ContentValues values = new ContentValues();
		// Slot 0 goes into _id, so a given id replaces autoincrement and a duplicate id makes the
		// insert fail.
		values.put(COLUMNS[0], (Integer) arg0[0]);
		values.put(COLUMNS[1], (Integer) arg0[1]);
		values.put(COLUMNS[2], (Integer) arg0[2]);
		values.put(COLUMNS[3], (Double) arg0[3]);
		db.insert(TABLE, null, values);

	}

	@Override
	public void insert(BaseModel m1)
	{
		ScoreState m = (ScoreState) m1;
		ContentValues values = new ContentValues();
		values.put(PKEY, m.id);

		values.put("sectionIDX", m.sectionIDX);
		values.put("session_id", m.sessionID);
		values.put("value", m.value);
		db.insert(TABLE, null, values);

	}

	public ArrayList<ScoreState> getBySession(SurveySession session)
	{
		open();
		String[] args = { String.valueOf(session.id) };
		// Rows come ordered by sectionIDX.
		Cursor c = db.query(TABLE, COLUMNS, "session_id=?", args, null, null, "sectionIDX");
		ArrayList<ScoreState> changes = new ArrayList<ScoreState>();

		if (c.moveToFirst())
		{
			do
			{
				ScoreState u = (ScoreState) hydrateNewObject(c);
				changes.add(u);
			}
			while (c.moveToNext());
		}
		c.close();
		close();

		return changes;
	}
	
	public Map<Integer, Double> getBySessionID(int sessionID)
	{
		open();
		String[] args = { String.valueOf(sessionID) };
		Cursor c = db.query(TABLE, COLUMNS, "session_id=?", args, null, null, "sectionIDX");
		// LinkedHashMap keeps the sectionIDX order; if two rows share a sectionIDX the later value
		// overwrites the earlier one.
		Map<Integer, Double> stateQueque = new LinkedHashMap<Integer, Double>();

		if (c.moveToFirst())
		{
			do
			{
				stateQueque.put(c.getInt(c.getColumnIndex("sectionIDX")), c.getDouble(c.getColumnIndex("value")));
			}
			while (c.moveToNext());
		}
		c.close();
		close();

		return stateQueque;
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
		String [] s={String.valueOf(session_id)};
		// Deletes without calling open, so the database must already be open.
		db.delete(TABLE, COLUMNS[2]+" = ?", s);
	}
	
	public void update(ScoreState m)
	{
		ContentValues values = new ContentValues();
		values.put("sectionIDX", m.sectionIDX);
		values.put("session_id", m.sessionID);
		values.put("value", m.value);
		// This inserts a new row rather than changing one, so several rows may exist per section;
		// getBySessionID then keeps the last one read for each section.
		db.insert(TABLE, null, values);		
	}
	
}
