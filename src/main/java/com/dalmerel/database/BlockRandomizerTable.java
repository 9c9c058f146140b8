/*
 * Persists BlockRandomizer models in the block_randomizer table of the survey database and reads
 * them back per survey. The model insert goes through replace and the positional insert through a
 * plain insert. getBlockRandomizerBySurveyId turns each matching row into a model with
 * hydrateNewObject. The constructor sets TABLE and COLUMNS but leaves PKEY as TableHelper sets it.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.BlockRandomizer;

import java.util.ArrayList;

public class BlockRandomizerTable extends TableHelper {

	/**
	 * ID is the randomizer's own id and carries no unique constraint; only _id is a key.
	 */
	static final String CREATE_TABLE = "create table IF NOT EXISTS block_randomizer(_id INTEGER primary key autoincrement, ID INTEGER, orderNumber INTEGER, randomSurveyPartCount INTEGER, evenlyPresent BOOLEAN,evenlyPresentCurrentIndex INTEGER,abTestingEnabled BOOLEAN,lastUpdatedOn TEXT,surveyId INTEGER);";

	static final String DROP_TABLE = "drop table if exists block_randomizer";
	
	public BlockRandomizerTable(Context ctx) {
		super(ctx, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		this.TABLE = "block_randomizer";
		this.COLUMNS = new String[] { "_id", "ID", "orderNumber",
				"randomSurveyPartCount", "evenlyPresent","evenlyPresentCurrentIndex","abTestingEnabled","lastUpdatedOn","surveyId" };

	}

	public void insert(BaseModel blockRandomizer) {
		BlockRandomizer br = (BlockRandomizer) blockRandomizer;
		ContentValues newBlockRandomizerValues = new ContentValues();
		newBlockRandomizerValues.put("ID", br.id);
		newBlockRandomizerValues.put("orderNumber", br.orderNumber);
		newBlockRandomizerValues.put("randomSurveyPartCount",
				br.randomSurveyPartCount);
		newBlockRandomizerValues.put("evenlyPresent", br.evenlyPresent);
		newBlockRandomizerValues
				.put("evenlyPresentCurrentIndex", br.evenlyPresentCurrentIndex);
		newBlockRandomizerValues.put("abTestingEnabled", br.abTestingEnabled);
		newBlockRandomizerValues.put("lastUpdatedOn", br.lastUpdatedOn);
		newBlockRandomizerValues.put("surveyId", br.surveyId);
		// No _id is put, and _id is the table's only unique column, so replace finds no conflict
		// and adds a new row, just as insert does.
		db.replace(TABLE, null, newBlockRandomizerValues);
	}

	public String getTableName() {
		return this.TABLE;
	}
	



	/**
	 * Positional insert starts at index 1; data[0] is ignored. data[6] is the flag as text
	 * ("true" or "false"); it is stored as a boolean, which hydrateNewObject reads back as an int.
	 */
	@Override
	protected void insert(Object[] data) {
		// Slots 1 to 8 map in order to ID, orderNumber, randomSurveyPartCount, evenlyPresent,
		// evenlyPresentCurrentIndex, abTestingEnabled, lastUpdatedOn and surveyId. A null in any
		// Integer or Boolean slot throws on unboxing.
		int id = (Integer) data[1];
		int orderNumber = (Integer) data[2];
		int randomSurveyPartCount = (Integer) data[3];
		boolean evenlyPresent = (Boolean) data[4];
		int evenlyPresentCurrentIndex = (Integer) data[5];
		// parseBoolean gives true only for "true" in any letter case, so "TRUE" yields true while
		// "yes", "1" or null yield false.
		boolean abTestingEnabled = Boolean.parseBoolean((String) data[6]);
		String lastUpdatedOn = (String) data[7];
		int surveyId = (Integer) data[8];
		ContentValues newBlockRandomizerValues = new ContentValues();
		newBlockRandomizerValues.put("ID", id);
		newBlockRandomizerValues.put("orderNumber", orderNumber);
		newBlockRandomizerValues.put("randomSurveyPartCount",
				randomSurveyPartCount);
		newBlockRandomizerValues.put("evenlyPresent", evenlyPresent);
		newBlockRandomizerValues
				.put("evenlyPresentCurrentIndex", evenlyPresentCurrentIndex);
		newBlockRandomizerValues.put("abTestingEnabled", abTestingEnabled);
		newBlockRandomizerValues.put("lastUpdatedOn", lastUpdatedOn);
		newBlockRandomizerValues.put("surveyId", surveyId);
		db.insert(TABLE, null, newBlockRandomizerValues);
		
	}

	/**
	 * Opens the connection and closes the cursor but not the connection. A survey with no
	 * randomizers yields an empty list.
	 */
	public ArrayList<BlockRandomizer> getBlockRandomizerBySurveyId(int sid) {
		ArrayList<BlockRandomizer> queryResult = new ArrayList<BlockRandomizer>();
		open();

		String whereClause = "surveyId = ? ";
		String[] whereArgs = new String[] {String.valueOf(sid)};
		Cursor c = db.query(TABLE, COLUMNS, whereClause, whereArgs, null, null, null);
		if (c.moveToFirst()) {
			do{
				BlockRandomizer blockRandomizer = (BlockRandomizer) hydrateNewObject(c);
				queryResult.add(blockRandomizer);

			}while(c.moveToNext());
		}
		c.close();
		return queryResult;
	}

	/**
	 * The _id row key is not read; booleans come back true for any stored value above zero.
	 */
	@Override
	BaseModel hydrateNewObject(Cursor c) {
		BlockRandomizer blockRandomizer = new BlockRandomizer();

		blockRandomizer.id = c.getInt(c.getColumnIndex("ID"));
		blockRandomizer.orderNumber = c.getInt(c.getColumnIndex("orderNumber"));
		blockRandomizer.randomSurveyPartCount = c.getInt(c.getColumnIndex("randomSurveyPartCount"));
		int evenlyPresentInt = c.getInt(c.getColumnIndex("evenlyPresent"));
		blockRandomizer.evenlyPresent = evenlyPresentInt > 0 ? true : false;
		blockRandomizer.evenlyPresentCurrentIndex = c.getInt(c.getColumnIndex("evenlyPresentCurrentIndex"));
		int abTestingEnabledInt = c.getInt(c.getColumnIndex("abTestingEnabled"));
		blockRandomizer.abTestingEnabled = abTestingEnabledInt > 0 ? true : false;
		blockRandomizer.lastUpdatedOn = c.getString(c.getColumnIndex("lastUpdatedOn"));
		blockRandomizer.surveyId = c.getInt(c.getColumnIndex("surveyId"));
		return blockRandomizer;
	}

	/**
	 * Because * includes the unique _id column, DISTINCT removes no rows and every row of the
	 * table is returned. It does not call open(), so db must already be open.
	 */
	private Cursor queryUniqueRandomizerIds() {
		return db.rawQuery("select distinct * from block_randomizer", null);
		
	}

}
