/*
 * Stores survey themes, each a theme id, a name and a hex colour string, in the survey database.
 * Rows come in either as a Themes model or as an array of three strings, and they are read back
 * through the shared queryDB projection into Themes objects.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.Themes;

import java.util.ArrayList;
import java.util.Collection;

public class ThemesTable extends TableHelper {

    static final String DROP_TABLE = "DROP TABLE themes";
    /**
     * themeId has INTEGER affinity, so numeric text passed by the array insert is stored as an
     * integer.
     */
    static final String CREATE_TABLE = "create table IF NOT EXISTS "
            + "themes (_id integer primary key autoincrement, "
            + "themeId INTEGER, " +
            "name text, " +
            "hexColorValue text);";

    public ThemesTable(Context ctx) {
        super(ctx, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
        TABLE = "themes";
        COLUMNS = new String[]{
                "_id",
                "themeId",
                "name",
                "hexColorValue"};

        PKEY = "_id";
    }

    /**
     * Returns every theme in table order as queried, or an empty collection when there are none.
     */
    public Collection<Themes> getAllThemes() {
        open();
        Collection<Themes> settings = new ArrayList<Themes>();
        Cursor cursor = queryDB();
        if (cursor.moveToFirst()) {
            do {
                Themes model = (Themes) hydrateNewObject(cursor);
                settings.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return settings;
    }

    @Override
    protected void insert(Object[] objArray) {

        ContentValues cv = new ContentValues();

        cv.put("themeId", (String) objArray[0]);
        cv.put("name", (String) objArray[1]);
        cv.put("hexColorValue", (String) objArray[2]);

        db.insert(getTableName(), null, cv);

    }

    @Override
    public void insert(BaseModel model) {
        Themes theme = (Themes) model;
        ContentValues cv = new ContentValues();
        cv.put("themeId", theme.themeId);
        cv.put("name", theme.name);
        cv.put("hexColorValue", theme.hexColorValue);

        db.insert(TABLE, null, cv);
    }

    @Override
    BaseModel hydrateNewObject(Cursor cursor) {
        Themes theme = new Themes();

        theme.themeId = cursor.getInt(cursor.getColumnIndex("themeId"));
        theme.name = cursor.getString(cursor.getColumnIndex("name"));
        theme.hexColorValue = cursor.getString(cursor.getColumnIndex("hexColorValue"));

        return theme;
    }

    @Override
    public String getTableName() {
        return TABLE;
    }
}
