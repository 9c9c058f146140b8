/*
 * Keeps Category rows (id, text, question id and survey id) in the category table of the survey
 * database. The model insert uses replace and the positional insert a plain insert.
 * getAllCategories reads every row through the inherited queryDB and hydrateNewObject.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.Category;

import java.util.ArrayList;
import java.util.Collection;

public class CategoryTable extends TableHelper{
	
	static final String CREATE_TABLE = "create table IF NOT EXISTS category(_id INTEGER primary key autoincrement, id INTEGER, text TEXT, questionId INTEGER, surveyId INTEGER);";
	static final String DROP_TABLE = "drop table if exists category";
	
	public CategoryTable(Context ctx){
		super(ctx, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
		this.TABLE = "category";
		this.COLUMNS = new String[] {"_id","id", "text", "questionId", "surveyId"};
	}
	
	@Override
	public void insert(BaseModel model) {
		Category category = (Category) model;
		ContentValues values = new ContentValues();
		values.put("id", category.id);
		values.put("questionId", category.questionId);
		values.put("text", category.text);
		values.put("surveyId", category.surveyId);
		// No _id is put and no other column is unique, so replace adds a new row every time.
		db.replace(TABLE, null, values);
		
	}

	@Override
	public String getTableName() {
		return this.TABLE;
	}
	
	@Override
	protected void insert(Object[] data) {
		// data[0] is skipped; slots 1 to 4 are id, questionId, text and surveyId, and a null in an
		// Integer slot throws on unboxing.
		int id = (Integer) data[1];
		int questionId = (Integer) data[2];
		String text = (String) data[3];
		int surveyId = (Integer) data[4];
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("text", text);
		values.put("questionId", questionId);
		values.put("surveyId", surveyId);
		db.insert(TABLE, null, values);
	}
	
	public Collection<Category> getAllCategories() {
		// Opens the connection and closes only the cursor; an empty table gives an empty
		// collection.
		this.open();
		Collection<Category> queryResult = new ArrayList<Category>();
		Cursor c = queryDB();
		if (c.moveToFirst()) {
			do {
				queryResult.add((Category)hydrateNewObject(c));
			} while (c.moveToNext());
		}
		c.close();
		return queryResult;
	}
	
	@Override
	BaseModel hydrateNewObject(Cursor c) {
		Category result = new Category();
		result.id = c.getInt(c.getColumnIndex("id"));
		result.questionId = c.getInt(c.getColumnIndex("questionId"));
		result.text = c.getString(c.getColumnIndex("text"));
		result.surveyId = c.getInt(c.getColumnIndex("surveyId"));
		return result;
	}

}
