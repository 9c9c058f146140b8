/*
 * Holds one piece of translated text for a question or answer in a given survey language and
 * converts it to and from JSON. Absent values use markers: -1 for ids and an empty string for
 * text. toJSON leaves out any field still at its marker, so keys missing on input stay missing on
 * output. surveyId and surveyLanguageId come from the caller and are never written to JSON.
 */
package com.dalmerel.model;

import android.content.ContentResolver;
import android.net.Uri;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class LanguageContent extends BaseModel implements Serializable {
	private static final long serialVersionUID = 6330738357865225184L;

	public static final String BASE_PATH = "language_contents";
	public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + ":///" + BASE_PATH);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.dalmerel." + LanguageContent.BASE_PATH;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.dalmerel.language_content";

	public static final int LANGUAGE_CONTENT = 130;
	public static final int LANGUAGE_CONTENT_ID = 131;

	public int id;
	public String type;
	public int questionId;
	public int answerId;
	public String content = "";
	public int surveyId;
	public int surveyLanguageId;

	public static class Columns extends BaseColumn {
		public static final String ID = "id";
		public static final String TYPE = "type";
		public static final String QUESTION_ID = "questionID";
		public static final String ANSWER_ID = "answerID";
		public static final String CONTENT = "content";
		public static final String SURVEY_ID = "surveyID";
		public static final String SURVEY_LANGUAGE_ID = "surveyLanguageID";
	}

	public static LanguageContent fromJSON(JSONObject json, int surveyId, int surveyLanguageId) throws Exception {
		LanguageContent lanContent = new LanguageContent();

		// Example: {"id":5,"type":"Q"} gives id 5, questionId -1, answerId -1 and empty content,
		// and toJSON then writes back only id and type.
		lanContent.id = json.containsKey("id") ? json.getIntValue("id") : -1;
		lanContent.questionId = json.containsKey("questionID") ? json.getIntValue("questionID") : -1;
		lanContent.answerId = json.containsKey("answerID") ? json.getIntValue("answerID") : -1;
		lanContent.type = json.containsKey("type") ? json.getString("type") : "";
		lanContent.content = json.containsKey("content") ? json.getString("content") : "";

		lanContent.surveyId = surveyId;
		lanContent.surveyLanguageId = surveyLanguageId;

		return lanContent;
	}

	/**
	 * An object with every field at its marker turns into an empty JSON object.
	 */
	public static JSONObject toJSON(LanguageContent langContent) throws JSONException {
		JSONObject json = new JSONObject();

		if (langContent.id != -1)
			json.put("id", langContent.id);
		if (langContent.questionId != -1)
			json.put("questionID", langContent.questionId);
		if (langContent.answerId != -1)
			json.put("answerID", langContent.answerId);
		if (!langContent.type.equals(""))
			json.put("type", langContent.type);
		if (!langContent.content.equals(""))
			json.put("content", langContent.content);

		return json;
	}
}
