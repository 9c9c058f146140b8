/*
 * Holds one survey's settings and its languages, sections, parts and block randomizers, and
 * converts a survey to and from fastjson objects. fromJSON is the way in: it fills the scalar
 * fields, builds each child through that child's own fromJSON, keeps languages, sections, parts
 * and randomizers in the in-memory collections, and hands each batch, including per-language
 * content, to a GlobalDataManager update method. toJSON and toJSONSurveyListData go the other way,
 * but they read children back from GlobalDataManager's tables by survey id, not from these
 * collections. So they only see children that were already handed over there.
 */
package com.dalmerel.model;

import android.content.ContentResolver;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.utils.Utils;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class Survey extends BaseModel implements Serializable {

    private static final long serialVersionUID = 4870932732L;

    /**
     * Content URI and MIME types follow the ContentResolver convention: the item type is for a
     * single survey row and the dir type is for a list of surveys.
     */
    public static final Uri   CONTENT_URI      = Uri.parse("content:///surveys");

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
            "/vnd.com.dalmerel.survey";
    public static final String CONTENT_TYPE      = ContentResolver.CURSOR_DIR_BASE_TYPE +
            "/vnd.com.dalmerel.surveys";

    public static final int    SURVEY_ID       = 21;
    public static final String BASE_PATH       = "surveys";

    public int id;
    public String title;
    public String subtitle;
    /**
     * Always reset to 0 by fromJSON, which reads no frequency key from the JSON.
     */
    public int frequency = 0;
    /**
     * Set true by fromJSON only when the JSON carries a logoURL; toJSON and toJSONSurveyListData
     * only emit a banner key when this is true.
     */
    public boolean hasBanner = false;
    public String logoURL = "";
    public String logoAlignment;
    public String banner = "";
    public String connectURL;
    public String nextButtonText = "Next";
    public String backButtonText = "Back";
    public String startButtonText;
    public String surveyHeaderText;
    public String startSurveyText = "Start Survey";
    /**
     * Default used when the JSON has no thankYouMessage; the \r\n pairs are line breaks inside the
     * message.
     */
    public String thankYouMessage = "Thank you for completing this Survey!\r\nPlease hand over SurveyPocket.\r\nThanks!";
    public String terminationMessage = "";
    public String finishButtonText = "Finish";
    /**
     * Stays -1 unless the JSON supplies surveyInteractiveMode, so -1 marks "not given".
     */
    public int surveyInteractiveMode = -1;
    public boolean surveyAutoSubmitMode;

    public boolean hasScoringLogic;

    public String logic = "";
    public int _id;
    /**
     * Filled from the JSON key languageScreenerText, which differs from this field's name and from
     * its column name.
     */
    public String screener_text = "Select language you would like to take the survey in ";

    private ArrayList<Section> sections = new ArrayList<Section>();

    private ArrayList<SurveyLanguage> surveyLanguages = new ArrayList<SurveyLanguage>();
    private ArrayList<SurveyPart> surveyParts = new ArrayList<SurveyPart>();

    /**
     * A LinkedHashMap, so values come back in the order ids were first added; re-adding an id
     * replaces the randomizer but keeps its position.
     */
    private HashMap<Long, BlockRandomizer> blockRandomizers = new LinkedHashMap<Long, BlockRandomizer>();

    /**
     * Replaces the first section with the same id, or appends if none matches. With ids [3, 5],
     * adding id 5 replaces the element at index 1, while adding id 7 makes the list [3, 5, 7].
     * When no match is found, sectionIndex equals the list size, but shouldAdd is still true, so
     * that index is never read.
     */
    public void addSection(Section section) {
        boolean shouldAdd = true;
        int sectionIndex = 0;
        for (Section _section : sections) {
            if (_section.id == section.id) {
                shouldAdd = false;
                break;
            }
            sectionIndex++;
        }

        if (sections.size() > 0 && shouldAdd == false && sections.get(sectionIndex) != null)
            sections.set(sectionIndex,section);
        else
            sections.add(section);
    }

    public int getSectionCount() {
        return sections.size();
    }


    public Section[] getSections() {
        return sections.toArray(new Section[]{});
    }

    /**
     * Throws IndexOutOfBoundsException when no section has been added.
     */
    public Section getFirstSection() {
        return sections.get(0);
    }

    public void addSurveyLanguage(SurveyLanguage surveyLanguage) {
        surveyLanguages.add(surveyLanguage);
    }

    public SurveyLanguage[] getAllSurveyLanguages() {
        return surveyLanguages.toArray(new SurveyLanguage[]{});
    }

    public int getSurveyNoOfSurveyLanguages() {
        return surveyLanguages.size();
    }

    /**
     * Returns the first language flagged isDefault, or null when none is flagged or the list is
     * empty.
     */
    public SurveyLanguage getDefaultSurveyLanguage() {
        SurveyLanguage language = null;
        for (SurveyLanguage sl : surveyLanguages) {
            if (sl.isDefault) {
                language = sl;
                break;
            }
        }

        return language;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change this survey.
     */
    public ArrayList<SurveyLanguage> getAllSurveyLanguagesAsList() {
        return surveyLanguages;
    }

    /**
     * Builds a survey in a fixed order: scalars and logo, then languages, language content,
     * sections, and finally parts with their randomizers, followed by the remaining flags. The id
     * is set first because every child's fromJSON and the language content parser take survey.id.
     * The id must be a numeric string, and the sections array is read without a containsKey check,
     * unlike most optional keys.
     */
    public static Survey fromJSON(JSONObject dataReader) throws Exception {

        Survey survey = new Survey();
        survey.id = Integer.parseInt(dataReader.getString("id"));
        survey.title = dataReader.getString("title");
        if (dataReader.containsKey("subtitle"))
            survey.subtitle = dataReader.getString("subtitle");

        survey.connectURL = dataReader.getString("connectURL");
        if (dataReader.containsKey("languageScreenerText")) {
            survey.screener_text = dataReader.getString("languageScreenerText");
        }
        // These are reset explicitly so a survey without the matching keys gets fixed values.
        survey.frequency = 0;
        survey.hasBanner = false;
        survey.hasScoringLogic = false;

        if (dataReader.containsKey("logoURL")) {
            survey.hasBanner = true;
            if (dataReader.containsKey("logoAlignment"))
                survey.logoAlignment = dataReader.getString("logoAlignment");
            // Spaces are encoded as %20 because java.net.URI rejects a raw space with
            // URISyntaxException.
            String decodedLogoUrl = dataReader.getString("logoURL").replaceAll(" ", "%20");
            URI uri = new URI(decodedLogoUrl);
            // A relative logo URL is fetched from the base URL, as the other synced images are.
            if (!uri.isAbsolute())
                survey.logoURL = Utils.getURLForCompressedImages(decodedLogoUrl);
            else
                survey.logoURL = Utils.getCompressedLogoURL(uri, decodedLogoUrl);
            // Downloads the image now, so parsing blocks on the network and fails if the download
            // throws.
            survey.banner = "file://" + Utils.downLoadImageFile(survey.logoURL);
        }
        if (dataReader.containsKey("nextButtonText"))
            survey.nextButtonText = dataReader.getString("nextButtonText");
        if (dataReader.containsKey("doneButtonText"))
            survey.finishButtonText = dataReader.getString("doneButtonText");
        if (dataReader.containsKey("thankYouMessage"))
            survey.thankYouMessage = Utils.decodeHtmlAndReplaceSrcToLocalFile(dataReader.getString("thankYouMessage"));
        if (dataReader.containsKey("terminationMessage"))
            survey.terminationMessage = dataReader.getString("terminationMessage");

        if (dataReader.containsKey("surveyLanguages")) {
            JSONArray surveyLanguageJSONData = dataReader.getJSONArray("surveyLanguages");
            // Each language is both added to the survey and stored in the array, so the table
            // receives the whole batch in a single update call.
            if (surveyLanguageJSONData.size() != 0) {
                SurveyLanguage[] surveyLanguages = new  SurveyLanguage[surveyLanguageJSONData.size()];
                for (int index = 0; index < surveyLanguageJSONData.size(); index++) {
                    survey.addSurveyLanguage(surveyLanguages[index] = SurveyLanguage.fromJSON
                            (surveyLanguageJSONData.getJSONObject(index), survey));
                }
                GlobalDataManager.getInstance().updateSurveyLanguageTable(surveyLanguages);
            }
        }

        if (dataReader.containsKey("languageContent")) {
            JSONArray languageContentJSONData = dataReader.getJSONArray("languageContent");
            if (languageContentJSONData.size() != 0) {
                // Each entry covers one language: every content item in it is parsed with the
                // survey id and that entry's languageID. Each entry's batch is handed over
                // separately, and none of it is attached to the survey object.
                for (int index = 0; index < languageContentJSONData.size(); index++) {
                    JSONObject languageContentJSON = languageContentJSONData.getJSONObject
                            (index);
                    JSONArray contentsJSONData = languageContentJSON.getJSONArray("contents");
                    LanguageContent[] languageContents = new LanguageContent[contentsJSONData.size()];
                    for (int cIndex = 0; cIndex < contentsJSONData.size(); cIndex++) {
                        languageContents[cIndex] = LanguageContent.fromJSON
                                (contentsJSONData.getJSONObject(cIndex), survey.id,
                                        languageContentJSON.getIntValue("languageID"));
                    }
                    GlobalDataManager.getInstance().updateLanguageContentTable(languageContents);
                }
            }
        }

        // Every parsed section goes into sectionList, including repeated ids. The survey's own
        // list keeps only one section per id, because addSection replaces a match.
        // updateSectionTable is called even when the array is empty.
        JSONArray sectionJSONData = dataReader.getJSONArray("sections");
        final Section[] sectionList = new Section[sectionJSONData.size()];
        for (int index = 0; index < sectionJSONData.size(); index++) {
            Section section = sectionList[index] = Section.fromJSON(sectionJSONData.getJSONObject(index), survey);
            survey.addSection(section);
        }
        GlobalDataManager.getInstance().updateSectionTable(sectionList);

        if(dataReader.containsKey("surveyParts")){
            JSONArray surveyPartJSONData = dataReader.getJSONArray("surveyParts");
            final ArrayList<SurveyPart> surveyPartList = new ArrayList<SurveyPart>();
            final HashMap<Long, BlockRandomizer> blockRandomizerList = new LinkedHashMap<Long, BlockRandomizer>();
            for (int index = 0; index < surveyPartJSONData.size(); index++) {
                // The nested randomizer is parsed before its part. It is stored in the survey and
                // in a local LinkedHashMap keyed by id, so a repeated id sends only its last
                // randomizer to the table.
                if (surveyPartJSONData.getJSONObject(index).containsKey("blockRandomization")) {
                    BlockRandomizer blockRandomizer = BlockRandomizer.fromJSON(surveyPartJSONData.getJSONObject(index)
                            .getJSONObject("blockRandomization"), survey.id);
                    survey.addBlockRandomizers(blockRandomizer);
                    blockRandomizerList.put(blockRandomizer.id, blockRandomizer);
                }
                SurveyPart surveyPart =  SurveyPart.fromJSON(surveyPartJSONData.getJSONObject(index), survey);
                surveyPartList.add(surveyPart);
                survey.addSurveyPart(surveyPart);
            }
            // Both tables are updated only after the loop, once every part has been parsed.
            GlobalDataManager.getInstance().updateBlockRandomizationTable(blockRandomizerList.values());
            GlobalDataManager.getInstance().updateSurveyPartTable(surveyPartList);
        }

        if (dataReader.containsKey("logic"))
            survey.logic = dataReader.getString("logic");
        if(dataReader.containsKey("hasScoringLogic"))
            survey.hasScoringLogic = dataReader.getBoolean("hasScoringLogic");
        if(dataReader.containsKey("surveyInteractiveMode"))
            survey.surveyInteractiveMode = dataReader.getInteger("surveyInteractiveMode");

        if(dataReader.containsKey("surveyAutoSubmitMode"))
            survey.surveyAutoSubmitMode = dataReader.getBoolean("surveyAutoSubmitMode");

        if(dataReader.containsKey("startButtonText"))
            survey.startButtonText = dataReader.getString("startButtonText");

        // Decoded the same way as thankYouMessage, so embedded image sources are rewritten to
        // local files.
        if(dataReader.containsKey("surveyHeaderText"))
            survey.surveyHeaderText = Utils.decodeHtmlAndReplaceSrcToLocalFile(dataReader.getString("surveyHeaderText"));
        return survey;
    }

    /**
     * Builds the full export. The survey's own fields come from the object, while languages,
     * sections, parts and randomizers are fetched from GlobalDataManager's tables by survey id.
     * Finish text goes out under doneButtonText and screener text under languageScreenerText,
     * matching the keys fromJSON reads. A JSONException is printed and an empty JSONObject is
     * returned instead of being thrown.
     */
    public static JSONObject toJSON(Survey survey) throws JSONException {
        try {
            JSONObject surveyJSON = new JSONObject();
            surveyJSON.put("id", survey.id);
            surveyJSON.put("title", survey.title);
            surveyJSON.put("subtitle", survey.subtitle);
            surveyJSON.put("connectURL", survey.connectURL);
            surveyJSON.put("logoURL", survey.logoURL);
            surveyJSON.put("logoAlignment", survey.logoAlignment);
            surveyJSON.put("thankYouMessage", survey.thankYouMessage);
            surveyJSON.put("terminationMessage", survey.terminationMessage);
            surveyJSON.put("surveyInteractiveMode", survey.surveyInteractiveMode);

            if (survey.hasBanner)
                surveyJSON.put("banner", "file://" + survey.banner);
            surveyJSON.put("nextButtonText", survey.nextButtonText);
            surveyJSON.put("doneButtonText", survey.finishButtonText);
            // Languages go out as an object keyed by language id as text, not as an array: id 3
            // becomes key "3", and each value includes that language's content.
            JSONObject surveyLanguageData = new JSONObject();
            for (SurveyLanguage surveyLanguage : GlobalDataManager.getInstance().getSurveyLanguageTable()
                    .getSurveyLanguageBySurveyId(survey.id)) {
                surveyLanguageData.put(surveyLanguage.languageId + "", SurveyLanguage.toJSON(surveyLanguage,
                        survey.id));
            }
            surveyJSON.put("surveyLanguages", surveyLanguageData);

            JSONArray sectionsData = new JSONArray();
            Iterator<Section> sections = GlobalDataManager.getInstance().getSectionTable()
                    .getAllSectionsBySurveyId(survey.id).iterator();
            while (sections.hasNext()) {
                sectionsData.add(Section.toJSON(sections.next()));
            }
            surveyJSON.put("sections", sectionsData);

            JSONArray surveyPartData = new JSONArray();
            for (SurveyPart surveyPart : GlobalDataManager.getInstance().getSurveyPartTable()
                    .getSurveyPartBySurveyId(survey.id)) {
                surveyPartData.add(SurveyPart.toJSON(surveyPart));
            }
            surveyJSON.put("surveyParts", surveyPartData);

            JSONArray blockRandomizerData = new JSONArray();
            for (BlockRandomizer blockRandomizer : GlobalDataManager.getInstance().getBlockRandomizerTable()
                    .getBlockRandomizerBySurveyId(survey.id)) {
                blockRandomizerData.add(BlockRandomizer.toJSON(blockRandomizer));
            }
            surveyJSON.put("blockRandomizer", blockRandomizerData);
            surveyJSON.put("logic", survey.logic);
            surveyJSON.put("languageScreenerText", survey.screener_text);
            surveyJSON.put("surveyAutoSubmitMode", survey.surveyAutoSubmitMode);
            surveyJSON.put("startButtonText", survey.startButtonText);
            surveyJSON.put("surveyHeaderText", survey.surveyHeaderText);
            return surveyJSON;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Summary form of the survey: the same header fields and languages as toJSON, but sections are
     * reduced to a sectionCount from the section table, and parts, randomizers and logic are left
     * out. On JSONException it also returns an empty JSONObject.
     */
    public static JSONObject toJSONSurveyListData(Survey survey) throws JSONException {
        try {
            JSONObject surveyJSON = new JSONObject();
            surveyJSON.put("id", survey.id);
            surveyJSON.put("title", survey.title);
            surveyJSON.put("subtitle", survey.subtitle);

            if (survey.hasBanner)
                surveyJSON.put("banner", "file://" + survey.banner);

            surveyJSON.put("logoAlignment", survey.logoAlignment);
            surveyJSON.put("nextButtonText", survey.nextButtonText);
            surveyJSON.put("doneButtonText", survey.finishButtonText);
            surveyJSON.put("surveyInteractiveMode", survey.surveyInteractiveMode);
            surveyJSON.put("languageScreenerText", survey.screener_text);
            JSONObject surveyLanguageData = new JSONObject();
            for (SurveyLanguage surveyLanguage : GlobalDataManager.getInstance().getSurveyLanguageTable()
                    .getSurveyLanguageBySurveyId(survey.id)) {
                surveyLanguageData.put(surveyLanguage.languageId + "", SurveyLanguage.toJSON(surveyLanguage,
                        survey.id));
            }
            surveyJSON.put("surveyLanguages", surveyLanguageData);
            surveyJSON.put("sectionCount", GlobalDataManager.getInstance().getSectionTable()
                    .getSectionCountBySurveyId(survey.id));
            return surveyJSON;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * True only with two or more languages.
     */
    public boolean isMultiLingual() {
        return surveyLanguages.size() > 1;
    }

    /**
     * Goes by the language list only: no languages gives false, and one language gives false when
     * its languageId is 0, otherwise true. Two or more languages always give true, whatever their
     * ids; for example [0, 4] returns true.
     */
    public boolean isDefaultLanguageNotEnglish() {
        if (surveyLanguages.size() == 0) {
            return false;
        } else if (surveyLanguages.size() == 1) {
            if (surveyLanguages.get(0).languageId == 0)
                return false;
            else
                return true;
        }
        return true;
    }

    /**
     * Returns the sole language's id when there is exactly one; with zero or several languages it
     * returns 0, which is also what a single language with id 0 yields.
     */
    public int getLanguageIdIfDefaultIsNotEnglish() {
        if (surveyLanguages.size() == 1) {
            return surveyLanguages.get(0).languageId;
        }

        return 0;
    }

    public void addSurveyPart(SurveyPart surveyPart){
        surveyParts.add(surveyPart);
    }

    public SurveyPart[] getAllSurveyParts(){
        return surveyParts.toArray(new SurveyPart[]{});
    }

    /**
     * A null randomizer is ignored. An existing id is overwritten, as in the map described above.
     */
    public void addBlockRandomizers(BlockRandomizer blockRandomizer) {
        if (blockRandomizer != null) {
            blockRandomizers.put(blockRandomizer.id, blockRandomizer);
        }
    }

    /**
     * Returns the map's values view, which reflects later additions rather than being a copy.
     */
    public Collection<BlockRandomizer> getAllBlockRandomizers() {
        return blockRandomizers.values();
    }


    /**
     * Database column names for the scalar fields. FINISH_BUTTON_TEXT and LANGUAGE_SCREENER_TEXT
     * differ from the JSON keys doneButtonText and languageScreenerText, so column names cannot be
     * reused as JSON keys.
     */
    public static class Columns extends BaseColumn {
        public final static String ID                         = "id";
        public final static String TITLE                      = "title";
        public final static String SUBTITLE                   = "subtitle";
        public final static String CONNECT_URL                = "connectURL";
        public final static String FREQUENCY                  = "frequency";
        public final static String HAS_BANNER                 = "hasBanner";
        public final static String BANNER                     = "banner";
        public final static String NEXT_BUTTON_TEXT           = "nextButtonText";
        public final static String START_BUTTON_TEXT          = "startButtonText";
        public final static String BACK_BUTTON_TEXT           = "backButtonText";
        public final static String FINISH_BUTTON_TEXT         = "finish_button_text";
        public final static String START_SURVEY_TEXT          = "startSurveyText";
        public final static String THANK_YOU_MESSAGE          = "thankYouMessage";
        public final static String TERMINATION_MESSAGE        = "terminationMessage";
        public final static String SURVEY_INTERACTIVE_MODE    = "surveyInteractiveMode";
        public final static String SURVEY_AUTO_SUBMIT_MODE    = "surveyAutoSubmitMode";
        public final static String LOGIC                      = "logic";
        public final static String HAS_SCORING_LOGIC          = "hasScoringLogic";
        public final static String LANGUAGE_SCREENER_TEXT     = "screener_text";
        public final static String LOGO_URL                   = "logoURL";
        public final static String LOGO_ALIGNMENT             = "logoAlignment";
        public static final String SURVEY_HEADER_TEXT         = "surveyHeaderText";
    }
}
