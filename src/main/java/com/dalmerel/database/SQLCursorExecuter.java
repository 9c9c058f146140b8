/*
 * Adapts SQLExecuter to queries that produce a Cursor: runSQL hands the database to runSQLCursor,
 * which subclasses implement.
 */
package com.dalmerel.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class SQLCursorExecuter extends SQLExecuter
{

	@Override
	public Object runSQL( SQLiteDatabase db)
	{
		return runSQLCursor(db);
	}

    public abstract Cursor runSQLCursor( SQLiteDatabase db);


}
