/*
 * Holds the settings of one block randomizer belonging to a survey and converts them between JSON
 * and this object. fromJSON copies each known key only when it is present, so missing keys leave
 * the Java defaults 0, false or null. It takes surveyId from its argument. toJSON writes every
 * field, surveyId included, under the same key names.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONObject;

public class BlockRandomizer extends BaseModel {
    public long id;
    public int orderNumber;
    public int randomSurveyPartCount;
    public boolean evenlyPresent;
    public int evenlyPresentCurrentIndex;
    public boolean abTestingEnabled;
    public String lastUpdatedOn;
    public long surveyId;


    public static class Columns extends BaseColumn {
        /**
         * The ID column is upper case, while the JSON key is lower-case id.
         */
        public static final String ID = "ID";
        public static final String ORDER_NUMBER = "orderNumber";
        public static final String RANDOM_SURVEY_PART_COUNT = "randomSurveyPartCount";
        public static final String EVENLY_PRESENT = "evenlyPresent";
        public static final String EVENLY_PRESENT_CURRENT_INDEX = "evenlyPresentCurrentIndex";
        public static final String AB_TESTING_ENABLED = "abTestingEnabled";
        public static final String LAST_UPDATED_ON = "lastUpdatedOn";
        public static final String SURVEY_ID = "surveyId";


    }

    /**
     * getInteger and getBoolean return boxed values that are unboxed into primitive fields, so a
     * key present with a JSON null throws NullPointerException.
     */
    public static BlockRandomizer fromJSON(
            JSONObject parentBlockRandomizerJSON, long surveyId) {

        BlockRandomizer parentBlockRandomizer = new BlockRandomizer();

        if (parentBlockRandomizerJSON.containsKey("id"))
            parentBlockRandomizer.id = parentBlockRandomizerJSON.getLong("id");

        if (parentBlockRandomizerJSON.containsKey("orderNumber"))
            parentBlockRandomizer.orderNumber = parentBlockRandomizerJSON.getInteger("orderNumber");

        if (parentBlockRandomizerJSON.containsKey("randomSurveyPartCount"))
            parentBlockRandomizer.randomSurveyPartCount = parentBlockRandomizerJSON.getInteger("randomSurveyPartCount");

        if (parentBlockRandomizerJSON.containsKey("evenlyPresent"))
            parentBlockRandomizer.evenlyPresent = parentBlockRandomizerJSON.getBoolean("evenlyPresent");

        if (parentBlockRandomizerJSON.containsKey("evenlyPresentCurrentIndex"))
            parentBlockRandomizer.evenlyPresentCurrentIndex = parentBlockRandomizerJSON.getInteger("evenlyPresentCurrentIndex");

        if (parentBlockRandomizerJSON.containsKey("abTestingEnabled"))
            parentBlockRandomizer.abTestingEnabled = parentBlockRandomizerJSON.getBoolean("abTestingEnabled");

        if (parentBlockRandomizerJSON.containsKey("lastUpdatedOn"))
            parentBlockRandomizer.lastUpdatedOn = parentBlockRandomizerJSON.getString("lastUpdatedOn");

        // surveyId always comes from the caller, whatever the JSON contains.
        parentBlockRandomizer.surveyId = surveyId;

        return parentBlockRandomizer;
    }

    public static JSONObject toJSON(BlockRandomizer parentBlockRandomizer) {

        JSONObject obj = new JSONObject();

        obj.put("id", parentBlockRandomizer.id);
        obj.put("orderNumber", parentBlockRandomizer.orderNumber);
        obj.put("randomSurveyPartCount", parentBlockRandomizer.randomSurveyPartCount);
        obj.put("evenlyPresent", parentBlockRandomizer.evenlyPresent);
        obj.put("evenlyPresentCurrentIndex", parentBlockRandomizer.evenlyPresentCurrentIndex);
        obj.put("abTestingEnabled", parentBlockRandomizer.abTestingEnabled);
        // Written as the stored string, or null if the key was missing on input.
        obj.put("lastUpdatedOn", parentBlockRandomizer.lastUpdatedOn);
        obj.put("surveyId", parentBlockRandomizer.surveyId);

        return obj;
    }
}
