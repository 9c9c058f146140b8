/*
 * Represents one language a survey offers, parsed from an entry of the survey's surveyLanguages
 * array. toJSON writes the language back together with its content items, which it fetches from
 * GlobalDataManager's language content table by survey id and language id. The languageContents
 * list is not filled by fromJSON, so exported content depends on that table rather than on this
 * object.
 */
package com.dalmerel.model;

import android.content.ContentResolver;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.manager.GlobalDataManager;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyLanguage extends BaseModel implements Serializable {

    private static final long      serialVersionUID = 1561635456490814091L;

    public static final Uri        CONTENT_URI      = Uri.parse("content:///survey_languages");

    public static final String     CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
            "/vnd.com.dalmerel.survey_language";
    public static final String     CONTENT_TYPE      = ContentResolver.CURSOR_DIR_BASE_TYPE +
            "/vnd.com.dalmerel.survey_languages";

    public static final int        SURVEY_LANGUAGE    = 120;
    public static final int        SURVEY_LANGUAGE_ID = 121;
    public static final String     BASE_PATH         = "survey_languages";

    public int                     languageId;
    public String                  name;
    public int                     surveyId;
    public boolean                 isDefault;

    public ArrayList<LanguageContent> languageContents = new ArrayList<LanguageContent>();

    public void addLanguageContent(LanguageContent languageContent) {
        languageContents.add(languageContent);
    }

    public LanguageContent[] getAllLanguageContents() {
        return languageContents.toArray(new LanguageContent[]{});
    }

    public int getLanguageContentSize() {
        return languageContents.size();
    }

    public static SurveyLanguage fromJSON(final JSONObject json, Survey survey) throws Exception {
        SurveyLanguage surveyLanguage = new SurveyLanguage();
        // The id comes from the key "id", while toJSON writes "languageID". Missing id or
        // isDefault become 0 and false through fastjson's primitive getters.
        surveyLanguage.languageId = json.getIntValue("id");
        surveyLanguage.name = json.getString("name");
        // Taken from the survey rather than the JSON, so survey.id must already be set.
        surveyLanguage.surveyId = survey.id;
        surveyLanguage.isDefault = json.getBooleanValue("isDefault");
        return surveyLanguage;
    }

    /**
     * surveyId is passed separately so that content can be looked up by survey and language.
     */
    public static JSONObject toJSON(SurveyLanguage surveyLanguage, int surveyId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("languageID", surveyLanguage.languageId);
        jsonObject.put("name", surveyLanguage.name);
        jsonObject.put("isDefault", surveyLanguage.isDefault);
        final JSONArray jsonArray = new JSONArray();
        for (LanguageContent languageContent : GlobalDataManager.getInstance().getLanguageContentTable()
                .getLanguageContentBySurveyIdAndLanguageId(surveyId, surveyLanguage.languageId)) {
            jsonArray.add(LanguageContent.toJSON(languageContent));
        }

        jsonObject.put("languageContent", jsonArray);
        return jsonObject;
    }

    /**
     * Column names for the language table; LANGUAGE_ID is "languageID" even though the incoming
     * JSON uses "id".
     */
    public static class Columns extends BaseColumn {
        public static final String LANGUAGE_ID = "languageID";
        public static final String NAME       = "name";
        public static final String SURVEY_ID  = "surveyID";
        public static final String IS_DEFAULT = "isDefault";
    }
    /**
     * Appends "" so that a null name prints as "null" instead of throwing.
     */
    @Override
    public String toString() {
        return name+"";
    }

}
