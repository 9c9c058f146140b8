/*
 * Base type for a unit of SQL work that runs against a supplied SQLiteDatabase and returns any
 * object.
 */
package com.dalmerel.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class SQLExecuter
{
	abstract Object runSQL( SQLiteDatabase db);
}
