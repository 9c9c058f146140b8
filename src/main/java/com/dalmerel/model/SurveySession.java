/*
 * Models one survey-taking session: its survey and section position, timing, location, score,
 * language, custom variable answers and the stacks of visited items, plus the column names and
 * content URI used to store sessions. The constructor that takes ids stamps the start time, and
 * isValid accepts a session only once it has a positive id and a start time. toJSON and fromJSON
 * convert to and from fastjson objects, writing the visited stacks bottom to top and pushing them
 * back in the same order so each top is kept. fromJSON derives duration from the timestamps only
 * for complete sessions.
 */
package com.dalmerel.model;

import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.utils.Utils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

public class SurveySession extends BaseModel implements Serializable {
	private static final long serialVersionUID = 4970932732l;
	/* data fields */
	public Timestamp startTime;
	public Timestamp endTime;
	public long sectionID;
    public long id;
    public int surveyID;
    public String countryCode;
    public int sectionIDX;
    public double latitude;
    public double longitude;
    public double score;
    public String country, locality, state;
    /**
     * Insertion-ordered, so toJSON emits the values in the order they were put; when read back,
     * the keys come from each entry's index.
     */
    public Map<Integer, String> customVariables = new LinkedHashMap<>();
    public Map<Integer, Double> scoreStates = new LinkedHashMap<>();
    public int duration;
    public boolean terminated;
    public boolean complete;
    public String languageID = "0";
    public String languageName = "";
    public String emailId = "";
    /**
     * Both stacks are saved as JSON arrays from bottom to top and rebuilt by pushing in that
     * order, so the last pushed value stays on top.
     */
    public Stack<Integer> visited = new Stack<>();
    public Stack<Integer> visitedBlock = new Stack<>();
    public boolean backDisable = false;

    /* URIs for pertinent DB operations on a session */
	public static final String BASE_PATH = "sessions";
	public static final Uri CONTENT_URI = Uri.parse("content:///" + BASE_PATH);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.dalmerel."
			+ BASE_PATH;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.dalmerel."
			+ BASE_PATH;

	/* code used to match a session request within a ContentProvider */
	public static final int SESSION = 60;
	public static final int SESSION_ID = 61;
	/* database columns for the session operations. */
	public static class Columns extends BaseColumn {
		public static final String ID = "session_id";
		public static final String COMPLETED = "complete";
		public static final String SECTION_ID = "section_id";
		public static final String SECTION_IDX = "section_idx";
		public static final String SURVEY_ID = "survey_id";
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String COUNTRY_CODE = "countryCode";
		public static final String COUNTRY = "country";
		public static final String LOCALITY = "locality";
		public static final String STATE = "state";
		public static final String SCORE = "score";
		public static final String DURATION = "duration";
		public static final String TERMINATED = "terminated";
		public static final String LANGUAGE_ID = "languageID";
		public static final String VISITED = "visited";
		public static final String VISITED_BLOCK = "blockOfSection";
		public static final String LANGUAGE_NAME = "language_name";
		public static final String EMAIL_ID = "email_id";
	}

	public SurveySession() {
	}
	/**
	 * Starts an incomplete, unterminated session at section index 0 with the start time set to
	 * now; the int id widens into the long field.
	 */
	public SurveySession(int id, int surveyID, long sectionid) {
		super();
		this.id = id;
		this.complete = false;
		this.terminated = false;
		this.startTime = Utils.getTimeStampfromTime(new Date().getTime());
		this.sectionIDX = 0;
		this.sectionID = sectionid;
		this.surveyID = surveyID;
	}

    /**
     * A session made by the no-argument constructor has id 0 and no start time, so it fails here
     * until fromJSON or a caller sets both.
     */
    public boolean isValid() {
        return (id > 0 && startTime != null);
    }

	/**
	 * Requires a non-null startTime, whose getTime is read unconditionally; the id is written
	 * under both id and sessionID, and times are in milliseconds.
	 */
	public static JSONObject toJSON(SurveySession session) {
		JSONObject json = new JSONObject();
		json.put("id", session.id);
		json.put("sessionID", session.id);
		json.put("surveyID", session.surveyID);
		json.put("isComplete", session.complete);
		json.put("terminated", session.terminated);
		json.put("score", session.score);
		json.put("startTime", session.startTime.getTime());// Store time in ms
		// endTime is posted as 0 when it is not set
		if (session.endTime != null) {
			json.put("endTime", session.endTime.getTime());// Store time in ms
		} else
			json.put("endTime",0);
		json.put("latitude", session.latitude);
		json.put("longitude", session.longitude);
		json.put("country", session.country);
		json.put("countryCode", session.countryCode);
		json.put("state", session.state);
		json.put("locality", session.locality);

		json.put("duration", session.duration);
		// A null languageID is sent as the number 0 rather than as a string.
		json.put("languageID", session.languageID != null ? session.languageID
				: 0);
		json.put("customVariableResult", session.customVariables.values());
		JSONArray visitedArray = new JSONArray();
		if(session.visited.size()>0){
			for(Integer i:session.visited){
				visitedArray.add(i);
			}
		}
		json.put("visited",visitedArray);
		JSONArray visitedBlockArray = new JSONArray();
		if(session.visitedBlock.size()>0){
			for(Integer i:session.visitedBlock){
				visitedBlockArray.add(i);
			}
		}
		json.put("visitedBlock",visitedBlockArray);

		return json;
	}

	/**
	 * Expects the keys read below to exist, since the booleans and the three arrays are read
	 * without containsKey checks; only languageID falls back, to "0".
	 */
	public static SurveySession fromJSON(JSONObject json) {
		/* read in the fields */
		SurveySession session = new SurveySession();
		session.id = json.getLong("id");
		session.surveyID = json.getInteger("surveyID");
		session.complete = json.getBoolean("isComplete");
		session.terminated = json.getBoolean("terminated");
		session.score = json.getDouble("score");

		session.startTime = Utils.getTimeStampfromTime(json
				.getLong("startTime"));
		session.endTime = Utils.getTimeStampfromTime(json.getLong("endTime"));

		session.latitude = json.getDouble("latitude");
		session.longitude = json.getDouble("longitude");
		session.country = json.getString("country");
		session.countryCode = json.getString("countryCode");
		session.state = json.getString("state");
		session.locality = json.getString("locality");

		// duration in seconds
		if (session.complete) {
			// Each timestamp is truncated to whole seconds before subtracting, e.g. start
			// 1,000,900 ms and end 1,095,100 ms give 1095 - 1000 = 95 seconds; the result is also
			// written back into the passed JSON, and incomplete sessions keep duration 0.
			long st = session.startTime.getTime() / 1000;
			long et = session.endTime.getTime() / 1000;
			session.duration = (int) (et - st);
			json.put("duration", session.duration);
		}
		session.languageName = json.getString("languageName");
		if (json.containsKey("languageID")) {
			// The numeric id is stored as its decimal string, so 3 becomes "3".
			session.languageID = json.getInteger("languageID") + "";
		} else {
			session.languageID = "0";
		}

		JSONArray customVariables = json.getJSONArray("customVariableResult");
		if (customVariables.size() > 0) {
			for (int i = 0; i < customVariables.size(); i++) {
				JSONObject customVariableObject = customVariables
						.getJSONObject(i);
				// Each entry is an object whose index becomes the key and whose text becomes the
				// value; a repeated index keeps the last text.
				session.customVariables.put(
						customVariableObject.getInteger("index"),
						customVariableObject.getString("text"));
			}
		}
		JSONArray visitedArray = json.getJSONArray("visited");
		if(visitedArray.size()>0) {
			for (int i = 0;i<visitedArray.size();i++){
				session.visited.push(visitedArray.getInteger(i));
			}
		}

		JSONArray visitedBlockArray = json.getJSONArray("visitedBlock");
		if (visitedBlockArray.size() > 0) {
			for (int i = 0; i < visitedBlockArray.size(); i++) {
				session.visitedBlock.push(visitedBlockArray.getInteger(i));
			}
		}

		return session;
	}

	/**
	 * Replaces the start time with now; a later toJSON sends this new value.
	 */
	public void setNewStartTime() {
		startTime = Utils.getTimeStampfromTime(new Date().getTime());
	}
}
