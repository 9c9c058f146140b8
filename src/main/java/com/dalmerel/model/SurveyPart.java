/*
 * Represents one part of a survey and its randomization settings, such as random section count,
 * order and randomizer id. fromJSON reads each key only when present, leaving Java defaults (0,
 * false, null) otherwise, and always takes surveyID from the given survey. toJSON writes every
 * field, and Columns lists the matching column names.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONObject;

public class SurveyPart  extends BaseModel{

    public long id;
    public long surveyID;
    public int randomSectionCount;
    public boolean hasRandomization;
    public int randomizationOrder;
    public int orderNumber;
    public String settingJSON;
    public String title;
    public int randomizerId;

    /**
     * Survey Part
     *
     * @param jsonObject Json object data containing Survey Part data
     * @param survey     Survey instance for which survey part should belong to it
     * @return Survey Part object data
     */
    public static SurveyPart fromJSON(JSONObject jsonObject, Survey survey) {
        // The randomization flag is read from enableRandomization and the randomizer id from
        // randomizerID. toJSON writes them as hasRandomization and randomizerId, so its output
        // does not carry those two keys in the form fromJSON reads.
        SurveyPart surveyPart = new SurveyPart();
        if (jsonObject.containsKey("id"))
            surveyPart.id = jsonObject.getLong("id");
        if (jsonObject.containsKey("randomSectionCount"))
            surveyPart.randomSectionCount = jsonObject.getInteger("randomSectionCount");
        if (jsonObject.containsKey("enableRandomization"))
            surveyPart.hasRandomization = jsonObject.getBoolean("enableRandomization");
        if (jsonObject.containsKey("randomizationOrder"))
            surveyPart.randomizationOrder = jsonObject.getInteger("randomizationOrder");
        if (jsonObject.containsKey("orderNumber"))
            surveyPart.orderNumber = jsonObject.getInteger("orderNumber");
        if (jsonObject.containsKey("settingJSON"))
            surveyPart.settingJSON = jsonObject.getString("settingJSON");
        if (jsonObject.containsKey("title"))
            surveyPart.title = jsonObject.getString("title");
        if (jsonObject.containsKey("randomizerID"))
            surveyPart.randomizerId = jsonObject.getInteger("randomizerID");
        // Set last and from the survey, not from the JSON, so survey.id must already be parsed.
        surveyPart.surveyID = survey.id;
        return surveyPart;
    }

    /**
     * Writes every field whether it was present in the input or not, so absent values appear as 0,
     * false or null.
     */
    public static JSONObject toJSON(SurveyPart surveyPart) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", surveyPart.id);
        jsonObject.put("surveyID", surveyPart.surveyID);
        jsonObject.put("randomSectionCount", surveyPart.randomSectionCount);
        jsonObject.put("hasRandomization", surveyPart.hasRandomization);
        jsonObject.put("randomizationOrder", surveyPart.randomizationOrder);
        jsonObject.put("orderNumber", surveyPart.orderNumber);
        jsonObject.put("settingJSON", surveyPart.settingJSON);
        jsonObject.put("title", surveyPart.title);
        jsonObject.put("randomizerId", surveyPart.randomizerId);
        return jsonObject;
    }


    /**
     * Column names for survey part rows; RANDOMIZER_ID matches the incoming JSON key randomizerID,
     * not the key toJSON writes.
     */
    public static class Columns extends BaseColumn {
        public static final String RANDOM_SECTION_COUNT = "randomSectionCount";
        public static final String HAS_RANDOMIZATION = "hasRandomization";
        public static final String RANDOMIZATION_ORDER = "randomizationOrder";
        public static final String ORDER_NUMBER = "orderNumber";
        public static final String SETTINGS_JSON = "settingJSON";
        public static final String TITLE = "title";
        public static final String RANDOMIZER_ID = "randomizerID";
        public static final String ID = "id";
        public static final String SURVEY_ID = "surveyID";
    }
}
