/*
 * Stores survey definitions in the survey table of the survey database and reads them back as
 * Survey objects. Inserts flatten a Survey, or a positional Object array, into ContentValues,
 * saving only the file name taken from a banner URL. hydrateNewObject rebuilds a Survey from a
 * cursor row and prefixes that file name with imageLocation to form the banner path. Rows are
 * keyed by the autoincrement _id, while lookups by the survey's own number go through the id
 * column.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.Survey;
import com.dalmerel.utils.FileUtilities;

import java.util.ArrayList;
import java.util.Collection;

public class SurveyTable extends TableHelper {

    /**
     * hasBanner, hasScoringLogic and surveyAutoSubmitMode hold 0 or 1, and hydrateNewObject reads
     * them back with "> 0".
     */
    static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS survey (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id INTEGER, title TEXT, subtitle TEXT, connectURL TEXT, frequency TEXT, banner TEXT, hasBanner BOOLEAN, nextButtonText TEXT, backButtonText TEXT, thankYouMessage TEXT, terminationMessage TEXT, startSurveyText TEXT, logoURL TEXT, logoAlignment TEXT, logic TEXT, hasScoringLogic BOOLEAN, screener_text TEXT, finish_button_text TEXT, " +
                    "surveyInteractiveMode INTEGER, surveyAutoSubmitMode BOOLEAN, startButtonText TEXT, surveyHeaderText TEXT); ";
    static final String DROP_TABLE = "DROP TABLE IF EXISTS surveys";

    public SurveyTable(Context context) {
        super(context, SurveyPocketDatabaseHelper.SURVEY_DATABASE_NAME);
        TABLE = "survey";
        COLUMNS = new String[]{"_id", "id", "title", "subtitle", "connectURL", "frequency",
                "banner", "hasBanner", "nextButtonText", "backButtonText", "thankYouMessage", "terminationMessage",
                "startSurveyText", "logoURL", "logoAlignment", "logic", "hasScoringLogic", "screener_text", "finish_button_text",
                "surveyInteractiveMode, surveyAutoSubmitMode, startButtonText, surveyHeaderText"};
        // update matches rows by this local autoincrement key, not by the id column.
        PKEY = "_id";
    }

    @Override
    public void insert(Object[] values) {
        // Positional insert over values[0] to values[15]: values[5] is the banner flag and
        // values[6] its URL, so from index 7 on the array index runs one ahead of the column it
        // fills. A null values[5] throws when it is unboxed.
        ContentValues cv = new ContentValues();
        cv.put("id", (String) values[0]);
        cv.put("title", (String) values[1]);
        cv.put("subtitle", (String) values[2]);
        cv.put("connectURL", (String) values[3]);
        cv.put("frequency", (String) values[4]);

        boolean hasBanner = (Boolean) values[5];
        // Only the file name of the banner URL is kept; without a banner, "" is stored, so the
        // column never holds NULL from this path.
        if (hasBanner) {
            String fileName = FileUtilities.getFileNameFromURL((String) values[6]);
            cv.put("banner", fileName);
        } else {
            cv.put("banner", "");
        }
        cv.put("hasBanner", hasBanner);
        cv.put("nextButtonText", (String) values[7]);
        cv.put("backButtonText", (String) values[8]);
        cv.put("thankYouMessage", (String) values[9]);
        cv.put("startSurveyText", (String) values[10]);
        cv.put("logoURL", (String) values[11]);
        cv.put("logic", (String) values[12]);
        cv.put("hasScoringLogic", (boolean) (Boolean) values[13]);
        cv.put("screener_text", (String) values[14]);
        cv.put("finish_button_text", (String) values[15]);
        db.insert(TABLE, null, cv);
    }

    public void update(int surveyId, int frequency) {
        // Changes only frequency, on the row whose _id equals surveyId, so surveyId here must be
        // the local row key rather than the survey's id.
        open();
        String id = String.valueOf(surveyId);
        ContentValues cv = new ContentValues();
        cv.put("frequency", frequency);
        db.update(TABLE, cv, PKEY + "=?", new String[]{id});
        close();
    }

    @Override
    public void insert(BaseModel model) {
        // Throws ClassCastException for any other model; the caller must have opened db first.
        Survey s = (Survey) model;

        ContentValues cv = new ContentValues();
        cv.put("id", s.id);
        cv.put("title", s.title);
        cv.put("subtitle", s.subtitle);
        cv.put("connectURL", s.connectURL);
        cv.put("frequency", s.frequency);

        if (s.hasBanner) {
            String fileName = FileUtilities.getFileNameFromURL(s.banner);
            cv.put("banner", fileName);
        } else {
            cv.put("banner", "");
        }

        cv.put("hasBanner", s.hasBanner);
        cv.put("nextButtonText", s.nextButtonText);
        cv.put("backButtonText", s.backButtonText);
        cv.put("thankYouMessage", s.thankYouMessage);
        cv.put("terminationMessage", s.terminationMessage);
        cv.put("startSurveyText", s.startSurveyText);
        cv.put("logoURL", s.logoURL);
        cv.put("logoAlignment", s.logoAlignment);
        cv.put("logic", s.logic);
        cv.put("hasScoringLogic", s.hasScoringLogic);
        cv.put("screener_text", s.screener_text);
        cv.put("finish_button_text", s.finishButtonText);
        cv.put("surveyInteractiveMode", s.surveyInteractiveMode);
        cv.put("surveyAutoSubmitMode", s.surveyAutoSubmitMode);
        cv.put("startButtonText", s.startButtonText);
        cv.put("surveyHeaderText", s.surveyHeaderText);
        db.insert(TABLE, null, cv);
    }

    @Override
    public String getTableName() {
        return TABLE;
    }

    @Override
    BaseModel hydrateNewObject(Cursor c) {
        Survey s = new Survey();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent from the
        // row's projection.
        s._id = c.getInt(c.getColumnIndexOrThrow("_id"));
        s.id = c.getInt(c.getColumnIndexOrThrow("id"));
        s.title = c.getString(c.getColumnIndexOrThrow("title"));
        s.subtitle = c.getString(c.getColumnIndexOrThrow("subtitle"));
        s.connectURL = c.getString(c.getColumnIndexOrThrow("connectURL"));
        s.frequency = c.getInt(c.getColumnIndexOrThrow("frequency"));

        int intHasBanner = c.getInt(c.getColumnIndexOrThrow("hasBanner"));
        s.hasBanner = intHasBanner > 0;
        // Rebuilds the path from the stored file name: a stored "top.png" becomes imageLocation +
        // "top.png"; without a banner the path is "".
        if (s.hasBanner) {
            String fileName = c.getString(c.getColumnIndexOrThrow("banner"));
            s.banner = imageLocation + fileName;
        } else {
            s.banner = "";
        }
        s.nextButtonText = c.getString(c.getColumnIndexOrThrow("nextButtonText"));
        s.backButtonText = c.getString(c.getColumnIndexOrThrow("backButtonText"));
        s.thankYouMessage = c.getString(c.getColumnIndexOrThrow("thankYouMessage"));
        s.terminationMessage = c.getString(c.getColumnIndexOrThrow("terminationMessage"));
        s.startSurveyText = c.getString(c.getColumnIndexOrThrow("startSurveyText"));
        s.logoURL = c.getString(c.getColumnIndexOrThrow("logoURL"));
        s.logoAlignment = c.getString(c.getColumnIndexOrThrow("logoAlignment"));

        s.logic = c.getString(c.getColumnIndexOrThrow("logic"));

        int intHasScoringLogic = c.getInt(c.getColumnIndexOrThrow("hasScoringLogic"));
        s.hasScoringLogic = intHasScoringLogic > 0;
        s.screener_text = c.getString(c.getColumnIndexOrThrow("screener_text"));
        s.finishButtonText = c.getString(c.getColumnIndexOrThrow("finish_button_text"));
        s.surveyInteractiveMode = c.getInt(c.getColumnIndexOrThrow("surveyInteractiveMode"));
        s.surveyAutoSubmitMode = c.getInt(c.getColumnIndexOrThrow("surveyAutoSubmitMode")) > 0;
        s.startButtonText = c.getString(c.getColumnIndexOrThrow("startButtonText"));
        s.surveyHeaderText = c.getString(c.getColumnIndexOrThrow("surveyHeaderText"));
        return s;
    }

    /**
     * Matches the survey's own id column and hydrates only the first row; returns null when
     * nothing matches or the query throws.
     */
    public Survey getSurveyBySurveyId(int surveyId) {
        open();
        Survey survey = null;
        try {
            String[] params = {String.valueOf(surveyId)};
            Cursor c = db.query(TABLE, COLUMNS, "id = ? ", params, null, null, null);
            if (c.moveToFirst()) {
                survey = (Survey) hydrateNewObject(c);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return survey;
    }

    public Collection<Survey> getAllSurveys() {
        open();
        Collection<Survey> surveys = new ArrayList<>();
        // Reads every row through the inherited queryDB; no rows give an empty collection.
        Cursor c = queryDB();
        if (c.moveToFirst()) {
            do {
                Survey survey = (Survey) hydrateNewObject(c);
                surveys.add(survey);
            } while (c.moveToNext());
        }
        c.close();
        return surveys;
    }
}
