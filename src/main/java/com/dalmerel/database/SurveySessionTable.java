/*
 * Stores survey sessions in the survey_response table of the response database and reads them back
 * as SurveySession objects. Writes go through the insert overrides or the upsert in update. They
 * flatten a session into ContentValues, turning start and end times into strings and the visited
 * stacks into Base64 text. Reads run a query and pass each cursor row to hydrateNewObject, which
 * reverses those conversions. Every read, update and delete method calls open() before touching
 * db, while the two insert overrides use db as they find it. Sessions are keyed by session_id
 * rather than by the autoincrement _id.
 */
package com.dalmerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalmerel.model.BaseModel;
import com.dalmerel.model.Survey;
import com.dalmerel.model.SurveySession;
import com.dalmerel.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class SurveySessionTable extends TableHelper {

    /**
     * BOOLEAN columns hold 0 or 1 in SQLite, which is why the readers test them with "> 0";
     * visited and blockOfSection hold Base64 text of serialized stacks.
     */
    public static final String CREATE_TABLE = "create table if not exists survey_response (_id integer primary key autoincrement, session_id INT, survey_id INT, section_id INT, section_idx INT, start_time TEXT, end_time TEXT, complete BOOLEAN, score REAL, latitude REAL, " +
            "longitude REAL, country TEXT, countryCode TEXT, state TEXT, locality TEXT, visited TEXT, duration INT, language_name TEXT, blockOfSection TEXT, email_id TEXT,terminated BOOLEAN, languageID TEXT);";
    static final String DROP_TABLE = "drop table survey_response;";

    public SurveySessionTable(Context context) {
        super(context, SurveyPocketDatabaseHelper.RESPONSE_DATABASE_NAME);
        TABLE = "survey_response";
        // Projection used by the queries that pass COLUMNS, and the positional order that
        // insert(Object[]) writes in.
        COLUMNS = new String[]{"_id", "session_id", "survey_id", "section_id", "section_idx", "start_time", "end_time", "complete", "score", "latitude", "longitude", "country", "countryCode",
                "state", "locality", "visited", "duration", "language_name", "email_id", "blockOfSection", "terminated", "languageID"};
        // update looks rows up by this key, so one session is one session_id whatever its _id.
        PKEY = "session_id";
    }

    @Override
    public void insert(Object[] values) {
        // Positional insert: values[i] goes to COLUMNS[i] for i from 0 to 17, each cast to the
        // type that column takes, so an element of another type throws ClassCastException; entries
        // past index 17 are ignored and the remaining columns stay NULL.
        ContentValues cv = new ContentValues();
        cv.put(COLUMNS[0], (Long) values[0]);
        cv.put(COLUMNS[1], (Long) values[1]);
        cv.put(COLUMNS[2], (Integer) values[2]);
        cv.put(COLUMNS[3], (Integer) values[3]);
        cv.put(COLUMNS[4], (Integer) values[4]);
        cv.put(COLUMNS[5], (String) values[5]);
        cv.put(COLUMNS[6], (String) values[6]);
        cv.put(COLUMNS[7], (Integer) values[7]);
        cv.put(COLUMNS[8], (Double) values[8]);
        cv.put(COLUMNS[9], (Double) values[9]);
        cv.put(COLUMNS[10], (Double) values[10]);
        cv.put(COLUMNS[11], (String) values[11]);
        cv.put(COLUMNS[12], (String) values[12]);
        cv.put(COLUMNS[13], (String) values[13]);
        cv.put(COLUMNS[14], (String) values[14]);
        // Index 15 holds the visited stack, so it is serialized to Base64 rather than cast.
        cv.put(COLUMNS[15], Utils.encodeObjectToBase64String(values[15]));
        cv.put(COLUMNS[16], (Integer) values[16]);
        cv.put(COLUMNS[17], (String) values[17]);
        db.insert(TABLE, null, cv);
    }

    @Override
    public void insert(BaseModel model) {
        // Throws ClassCastException for any other model; the caller must have opened db first.
        SurveySession ss = (SurveySession) model;

        ContentValues cv = new ContentValues();
        cv.put("session_id", ss.id);
        cv.put("survey_id", ss.surveyID);
        cv.put("section_id", ss.sectionID);
        cv.put("section_idx", ss.sectionIDX);

        if (ss.startTime != null) {
            String startTime = ss.startTime.toString();
            cv.put("start_time", startTime);
        }

        // end_time is written only for complete sessions; a session with complete false and an
        // endTime set leaves end_time NULL, which hydrateNewObject reads back as no end time.
        if (ss.complete) {
            if (ss.endTime != null) {
                String endTime = ss.endTime.toString();
                cv.put("end_time", endTime);
            }
        }
        // The boolean is stored as 1 or 0.
        cv.put("complete", ss.complete);
        cv.put("score", ss.score);
        cv.put("latitude", ss.latitude);
        cv.put("longitude", ss.longitude);
        cv.put("country", ss.country);
        cv.put("countryCode", ss.countryCode);
        cv.put("state", ss.state);
        cv.put("locality", ss.locality);
        // Both stacks are serialized to Base64 text, and hydrateNewObject decodes them back.
        cv.put("visited", Utils.encodeObjectToBase64String(ss.visited));
        cv.put("duration", ss.duration);
        cv.put("language_name", ss.languageName);
        cv.put("email_id", ss.emailId);
        cv.put("blockOfSection", Utils.encodeObjectToBase64String(ss.visitedBlock));
        cv.put("terminated", ss.terminated);
        cv.put("languageID", ss.languageID);
        db.insert(TABLE, null, cv);
    }

    @Override
    public String getTableName() {
        return TABLE;
    }

    @Override
    BaseModel hydrateNewObject(Cursor c) {
        SurveySession ss = new SurveySession();
        // Reads each column by name, so a row works whether it came from the COLUMNS projection or
        // from a full-row query with a null projection.
        ss.id = c.getLong(c.getColumnIndex("session_id"));
        ss.surveyID = c.getInt(c.getColumnIndex("survey_id"));
        ss.sectionID = c.getLong(c.getColumnIndex("section_id"));
        ss.sectionIDX = c.getInt(c.getColumnIndex("section_idx"));
        ss.complete = c.getInt(c.getColumnIndex("complete")) > 0;

        String rawTimeStamp = c.getString(c.getColumnIndex("start_time"));
        // A NULL or empty start_time leaves startTime unset; otherwise Utils parses the text
        // written by toString() in insert or update.
        if (rawTimeStamp != null && !rawTimeStamp.isEmpty()) {
            ss.startTime = Utils.getTimestampfromTime(ctx, rawTimeStamp);
        }

        rawTimeStamp = c.getString(c.getColumnIndex("end_time"));
        if (rawTimeStamp != null && !rawTimeStamp.isEmpty()) {
            ss.endTime = Utils.getTimestampfromTime(ctx, rawTimeStamp);
        }

        ss.score = c.getDouble(c.getColumnIndex("score"));
        ss.latitude = c.getDouble(c.getColumnIndex("latitude"));
        ss.longitude = c.getDouble(c.getColumnIndex("longitude"));
        ss.country = c.getString(c.getColumnIndex("country"));
        ss.countryCode = c.getString(c.getColumnIndex("countryCode"));
        ss.state = c.getString(c.getColumnIndex("state"));
        ss.locality = c.getString(c.getColumnIndex("locality"));
        String base64String = c.getString(c.getColumnIndex("visited"));
        // Decodes the Base64 written on save and casts the result to a raw Stack.
        ss.visited = (Stack) Utils.decodeBase64StringToObject(base64String);
        ss.duration = c.getInt(c.getColumnIndex("duration"));
        ss.languageName = c.getString(c.getColumnIndex("language_name"));
        ss.emailId = c.getString(c.getColumnIndex("email_id"));

        base64String = c.getString(c.getColumnIndex("blockOfSection"));
        ss.visitedBlock = (Stack) Utils.decodeBase64StringToObject(base64String);
        ss.terminated = (c.getInt(c.getColumnIndex("terminated")) > 0);
        ss.languageID = c.getString(c.getColumnIndex("languageID"));
        return ss;
    }

    public List<SurveySession> getAll() {
        open();
        // queryDB is the inherited query over this table; an exception while reading stops the
        // loop, and the sessions hydrated so far are still returned.
        Cursor c = queryDB();
        List<SurveySession> surveyResponses = new ArrayList<>();
        try {
            if (c.moveToFirst()) {
                do {
                    SurveySession response = (SurveySession) hydrateNewObject(c);
                    surveyResponses.add(response);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return surveyResponses;
    }

    public int getCompletedCount(Survey survey) {
        // A null survey yields 0 without a query; for survey.id 7 the selection is "survey_id = 7
        // AND complete = 1".
        return survey != null ? count("survey_id = " + survey.id + " AND complete = 1") : 0;
    }

    public int getInCompletedCount(Survey survey) {
        // Same as the completed count but with complete = 0, so terminated sessions that are not
        // complete are counted here too.
        return survey != null ? count("survey_id = " + survey.id + " AND complete = 0") : 0;
    }

    public int getTerminatedCount(Survey survey) {
        // Counts by the terminated flag alone, whatever the value of complete.
        return survey != null ? count("survey_id = " + survey.id + " AND terminated = 1") : 0;
    }

    public List<SurveySession> getAllGroupBySurvey() {
        open();
        // Groups and orders by survey_id, giving one session per survey; SQLite fills the other
        // columns of each result from one row of that group.
        Cursor c = db.query(TABLE, COLUMNS, null, null, "survey_id", null, "survey_id");
        List<SurveySession> surveyResponses = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                SurveySession response = (SurveySession) hydrateNewObject(c);
                surveyResponses.add(response);
            } while (c.moveToNext());
        }
        c.close();
        close();
        return surveyResponses;
    }

    public List<SurveySession> getAllBySurvey(String surveyID) {
        open();
        List<SurveySession> surveyResponses = new ArrayList<>();
        // The id is bound as an argument, not spliced into the SQL.
        String[] paramsArray = {String.valueOf(surveyID)};
        Cursor c = db.query(TABLE, COLUMNS, "survey_id=?", paramsArray, null, null, null);

        try {
            if (c.moveToFirst()) {
                do {
                    SurveySession response = (SurveySession) hydrateNewObject(c);
                    surveyResponses.add(response);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return surveyResponses;
    }

    public List<SurveySession> getAllBySurveyAndStatus(String surveyId, boolean status) {
        open();
        // true binds "1" and false binds "0", matching how the complete boolean was stored.
        String[] paramsArray = {String.valueOf(surveyId), String.valueOf(status ? 1 : 0)};
        Cursor c = db.query(TABLE, COLUMNS, "survey_id=? And complete=?", paramsArray, null, null, null);
        List<SurveySession> surveyResponses = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                SurveySession response = (SurveySession) hydrateNewObject(c);
                surveyResponses.add(response);
            } while (c.moveToNext());
        }
        c.close();
        close();
        return surveyResponses;
    }

    public void update(SurveySession model) {
        // Decides between update and insert before anything is written: for id 42 the selection is
        // "session_id = 42", and one or more rows leads to an update of the rows with session_id
        // 42, while zero leads to a fresh insert.
        int rows = count(PKEY + " = " + model.id);
        String id = String.valueOf(model.id);

        ContentValues cv = new ContentValues();
        cv.put("session_id", model.id);
        Log.i("DevTag", "ID- " + model.id);
        cv.put("survey_id", model.surveyID);
        cv.put("section_id", model.sectionID);
        cv.put("section_idx", model.sectionIDX);
        if (model.startTime != null) {
            Log.i("DevTag", "Start Time - " + model.startTime.toString());
            cv.put("start_time", model.startTime.toString());
        }
        // Unlike insert(BaseModel), end_time is written whenever endTime is set, whether or not
        // the session is complete.
        if (model.endTime != null) {
            Log.i("DevTag", "Start Time - " + model.endTime.toString());
            cv.put("end_time", model.endTime.toString());
        }

        cv.put("complete", model.complete);
        cv.put("score", model.score);
        cv.put("latitude", model.latitude);
        cv.put("longitude", model.longitude);
        cv.put("country", model.country);
        cv.put("countryCode", model.countryCode);
        cv.put("state", model.state);
        cv.put("locality", model.locality);
        cv.put("visited", Utils.encodeObjectToBase64String(model.visited));
        cv.put("duration", model.duration);
        cv.put("language_name", model.languageName);
        cv.put("email_id", model.emailId);
        cv.put("blockOfSection", Utils.encodeObjectToBase64String(model.visitedBlock));
        cv.put("terminated", model.terminated);
        cv.put("languageID", model.languageID);
        open();
        if (rows > 0) {
            db.update(TABLE, cv, PKEY + "=?", new String[]{id});
        } else {
            db.insert(TABLE, null, cv);
        }
        close();
    }

    public int getCount(int survey_id) {
        return count("survey_id=" + survey_id);
    }

    public int getCount() {
        return count();
    }

    public Map<Integer, Integer> getSessionCountBySurveys() {
        open();
        // Local array that shadows the field; the second column is the row count of each survey_id
        // group.
        String[] COLUMNS = {"survey_id", "count(*)"};
        Cursor c = db.query(TABLE, COLUMNS, null, null, "survey_id", null, null);
        // LinkedHashMap keeps the cursor order; three sessions of survey 4 and one of survey 9
        // give {4=3, 9=1}.
        Map<Integer, Integer> map = new LinkedHashMap<>();
        if (c.moveToFirst()) {
            do {
                map.put(c.getInt(0), c.getInt(1));
            } while (c.moveToNext());
        }
        c.close();
        close();
        return map;
    }

    public ArrayList<SurveySession> getAllSessionsSortedBySessionID() {
        ArrayList<SurveySession> surveyArrayList = new ArrayList<>();
        open();
        // A null projection returns every column, in ascending session_id order.
        Cursor c = db.query(TABLE, null, null, null, null, null, "session_id ASC");
        SurveySession ss;
        if (c.moveToFirst()) {
            do {
                ss = (SurveySession) hydrateNewObject(c);
                surveyArrayList.add(ss);
            } while (c.moveToNext());
        }

        if (c != null)
            c.close();
        close();
        return surveyArrayList;
    }

    public ArrayList<SurveySession> getAllCompletedSessionsSortedBySessionID() {
        ArrayList<SurveySession> surveyArrayList = new ArrayList<>();
        open();
        // Keeps only rows whose complete flag was stored as 1.
        Cursor c = db.query(TABLE, null, "complete = ? ", new String[]{"1"}, null, null,
                "session_id ASC");
        SurveySession ss;
        if (c.moveToFirst()) {
            do {
                ss = (SurveySession) hydrateNewObject(c);
                surveyArrayList.add(ss);
            } while (c.moveToNext());
        }

        c.close();
        close();
        return surveyArrayList;
    }

    public int getAllCompletedSessionsCount() {
        return count("complete = 1");
    }

    /**
     * Deletes session_ids from range[0] to range[1], both ends included: {100, 105} removes ids
     * 100 through 105. If range[0] is greater than range[1], BETWEEN matches nothing and 0 is
     * returned, and an array shorter than two throws. Returns the number of rows deleted.
     */
    public int deleteSessionWithIDRange(long range[]) {
        int count = 0;
        open();
        count = db.delete(TABLE, "session_id BETWEEN ? AND ?", new String[]{String.valueOf(range[0]), String.valueOf(range[1])});
        close();
        return count;
    }

    public void deleteSessionWithID(long id) {
        open();
        db.delete(TABLE, "session_id = ?", new String[]{String.valueOf(id)});
    }

    public SurveySession getSessionByID(long sessionID) {
        SurveySession ss = null;
        open();
        Cursor c = null;
        try {
            // If several rows share the session_id, the loop leaves ss at the last one; ss stays
            // null when none match or when the query throws.
            c = db.query(TABLE, null, "session_id = ? ", new String[]{"" + sessionID}, null,
                    null, null);
            if (c.moveToFirst()) {
                do {
                    ss = (SurveySession) hydrateNewObject(c);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        close();
        return ss;
    }

    public double getAverageTimeToComplete(int surveyId) {
        double time = 0.0;
        open();
        // Averages duration over the survey's completed sessions: two sessions of 30 and 50 give
        // 40.0. time stays 0.0 when the cursor is null or empty.
        String query = "select avg(duration) from " + TABLE + " where survey_id = " + surveyId + " and complete= 1;";
        Cursor c = db.rawQuery(query, null);
        if (c != null && c.moveToFirst()) {
            time = c.getDouble(0);
        }
        return time;
    }
}
