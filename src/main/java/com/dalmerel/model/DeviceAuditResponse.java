/*
 * Holds one captured audit record (file, location and time for a question range in a session) and
 * flattens it into a JSON object. Its keys mostly match the Columns names, but auditType and
 * fileLocation are written in camel case where the columns use underscores.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DeviceAuditResponse extends BaseModel {

	private static final long serialVersionUID = 4470932732L;

	public int id;
	public int surveyId;
	public long sessionID;
	public long sectionID;
	public long startQuestionID;
	public long endQuestionID;
	public String auditType;
	public Timestamp timestamp;
	public String fileName;
	public String latitude;
	public String longitude;
	public String fileLocation;

	public static class Columns extends BaseColumn {
		public static final String ID = "_id";
		public static final String SURVEY_ID = "surveyID";
		public static final String SESSION_ID = "sessionID";
		public static final String SECTION_ID = "sectionID";
		public static final String START_QUESTION_ID = "startQuestionID";
		public static final String END_QUESTION_ID = "endQuestionID";
		public static final String AUDIT_TYPE = "audit_type";
		public static final String TIME_STAMP = "timestamp";
		public static final String FILE_NAME = "fileName";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String FILE_LOCATION = "file_location";
	}

	/**
	 * id is not written. Any exception during filling is swallowed, so the caller may get a partly
	 * filled object.
	 */
	public static JSONObject toJSONObject(DeviceAuditResponse dar) {
		JSONObject json = new JSONObject();
		try {
			json.put("surveyID", dar.surveyId);
			json.put("sessionID", dar.sessionID);
			json.put("sectionID", dar.sectionID);
			json.put("startQuestionID", dar.startQuestionID);
			json.put("endQuestionID", dar.endQuestionID);
			json.put("auditType", dar.auditType);
			// A null timestamp becomes an empty string. Otherwise the pattern writes local time
			// with a numeric offset such as +0100 after the seconds. A new formatter is made on
			// each call.
			json.put("timestamp", (dar.timestamp != null ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
					.format(dar.timestamp) : ""));
			json.put("fileName", dar.fileName);
			json.put("latitude", dar.latitude);
			json.put("longitude", dar.longitude);
			json.put("fileLocation", dar.fileLocation);
		} catch (Exception ex) {
		}
		return json;
	}
}
