/*
 * Holds a media answer to one question and converts it between two JSON shapes. fromJSON reads a
 * flat object whose answer text sits under "text". toJSON nests questionID, answerID and text
 * under "result", with the survey, session and response-set ids at the top level.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class MediaResponse extends BaseModel implements Serializable {

	private static final long serialVersionUID = 4470932732L;

	public int id;
	public int surveyID;
	public long sessionID;
	public long sectionID;
	public int questionID;
	public int answerID;
	public int qType;
	public String answer;

	public static class Columns extends BaseColumn {
		public static final String ID = "_id";
		public static final String SURVEY_ID = "surveyID";
		public static final String SESSION_ID = "sessionID";
		public static final String SECTION_ID = "sectionID";
		public static final String QUESTION_TYPE = "qType";
		public static final String QUESTION_ID = "questionID";
		public static final String ANSWER_ID = "answerID";
		public static final String ANSWER = "answer";
	}

	/**
	 * surveyId comes from the caller, and qType stays 0 when its key is absent.
	 */
	public static MediaResponse fromJSON(JSONObject json, int surveyId) {
		MediaResponse qr = new MediaResponse();
		if (json.containsKey("qType"))
			qr.qType = json.getInteger("qType");
		qr.surveyID = surveyId;
		qr.sessionID = json.getLong("sessionID");
		qr.sectionID = json.getLong("sectionID");
		qr.questionID = json.getInteger("questionID");
		qr.answerID = json.getInteger("answerID");
		qr.answer = json.getString("text");
		return qr;
	}

	/**
	 * sectionID and qType are not written. binaryData is always an empty string, and responseSetId
	 * comes only from the caller.
	 */
	public static JSONObject toJSON(MediaResponse qr, long responseSetId) {
		JSONObject json = new JSONObject();
		json.put("surveyID", qr.surveyID);
		json.put("sessionID", qr.sessionID);
		json.put("responseSetID", responseSetId);
		JSONObject jsonResult = new JSONObject();
		jsonResult.put("binaryData", "");
		jsonResult.put("questionID", qr.questionID);
		jsonResult.put("answerID", qr.answerID);
		jsonResult.put("text", qr.answer);
		json.put("result", jsonResult);
		return json;
	}
}
