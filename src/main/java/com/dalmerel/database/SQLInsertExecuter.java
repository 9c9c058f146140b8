package com.dalmerel.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * An executer for inserts: the new row id comes back boxed as a Long.
 */
public abstract class SQLInsertExecuter extends SQLExecuter
{

	@Override
	Object runSQL( SQLiteDatabase db)
	{
		return runSQLInsert(db);
	}

	abstract long runSQLInsert( SQLiteDatabase db);
}
