/*
 * Builds one device audit setting (audio, image or location capture) from a survey JSON object and
 * rebuilds JSON from it. fromJson selects the kind by the numeric type 1, 2 or 3, returns null
 * when that capture is switched off, and fills in the question range it covers. toJSON gets the
 * number back from the auditType text through getDeviceAuditType.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class DeviceAudit extends BaseModel implements Serializable {

	public int auditId;
	public int surveyId;
	/**
	 * Read from the "audioDuration" key for every type.
	 */
	public long maxTimePerQuestion;
	public String auditType;
	public long fromQuestionId;
	public long toQuestionId;

	public static class Columns extends BaseColumn {
		public static final String AUDIT_ID = "auditId";
		public static final String SURVEY_ID = "surveyId";
		public static final String MAX_TIME_PER_QUESTION = "maxTimePerQuestion";
		public static final String AUDIT_TYPE = "auditType";
		public static final String FROM_QUESTION_ID = "fromQuestionId";
		public static final String TO_QUESTION_ID = "toQuestionId";
	}

	/**
	 * firstQueId and lastQueId are used only for image and location. Any other type gives
	 * auditType null and both question ids 0, and callers must allow for a null result.
	 */
	public static DeviceAudit fromJson(JSONObject json, int type, int firstQueId, int lastQueId)
			throws JSONException {
		DeviceAudit da = new DeviceAudit();
		da.auditId = type;
		da.surveyId = json.getInteger("deviceAuditSurveyID");
		da.maxTimePerQuestion = json.getInteger("audioDuration");
		if (type == 1) {
			// AUDIO //
			da.auditType = "Audio";
			if (!json.containsKey("enableRecordAudio") || !json.getBoolean("enableRecordAudio"))
				return null; // Audio is turned off. Skip it.
			da.fromQuestionId = json.getLong("audioStartQuestionID");
			da.toQuestionId = json.getLong("audioEndQuestionID");
		} else if (type == 2) {
			// IMAGE //
			da.auditType = "Image";
			if (!json.containsKey("enableCaptureImage") || !json.getBoolean("enableCaptureImage"))
				return null; // Image is turned off. Skip it.
			// 0 means no capture at that end. Example: capture at beginning true, at end false,
			// firstQueId 10 and lastQueId 40 give fromQuestionId 10 and toQuestionId 0.
			da.fromQuestionId = (json.getBoolean("enableCaptureImageAtBegining") ? firstQueId : 0);
			da.toQuestionId = (json.getBoolean("enableCaptureImageAtEnd") ? lastQueId : 0);
		} else if (type == 3) {
			// LOCATION //
			da.auditType = "Location";
			if (!json.containsKey("enableCaptureLocation") || !json.getBoolean("enableCaptureLocation"))
				return null; // Location is turned off. Skip it.
			da.fromQuestionId = (json.getBoolean("enableCaptureLocationAtBegining") ? firstQueId : 0);
			da.toQuestionId = (json.getBoolean("enableCaptureLocationAtEnd") ? lastQueId : 0);
		}
		return da;
	}

	public static JSONObject toJSON(DeviceAudit da) throws JSONException {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("surveyID", da.surveyId);
			json.put("maxTimePerQuestion", da.maxTimePerQuestion);
		    
			json.put("toQuestionID", da.toQuestionId);
			json.put("auditType", getDeviceAuditType(da.auditType));
		    json.put("fromQuestionID", da.fromQuestionId);
		} catch (Exception e) {
			e.printStackTrace();
			json = new JSONObject();
		}
		return json;
	}
	
	/**
	 * Reverses the names set in fromJson: "Audio" gives 1, "Image" gives 2, and any other string
	 * gives 3.
	 */
	private static int getDeviceAuditType(String strAuditType) {
		if (strAuditType.equals("Audio")) {
			return 1;
		} else if (strAuditType.equals("Image")) {
			return 2;
		} else {
			return 3;
		}
	}
}
