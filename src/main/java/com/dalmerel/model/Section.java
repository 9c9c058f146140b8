/*
 * Holds one survey section parsed from survey JSON, plus its questions, and turns it back into
 * JSON. fromJSON fills the fields key by key and builds each child Question against the new
 * section. It collects the questions in the section's own list and also hands them in one batch to
 * GlobalDataManager's question table. toJSON does not read that in-memory list; it reloads the
 * questions from the question table by section id. Reading questions goes through getQuestions,
 * which shuffles them on each call when randomSection is set.
 */
package com.dalmerel.model;

import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.utils.FileUtilities;
import com.dalmerel.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class Section extends BaseModel implements Serializable {

    private static final long serialVersionUID = 4570932732L;

    public static final String BASE_PATH = "sections";
    public static final Uri CONTENT_URI = Uri.parse("content:///sections");

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.dalmerel.sections";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.dalmerel.section";

    public static final int SECTION = 30;
    public static final int SECTION_ID = 31;

    /**
     * Column and key names for the stored section row; each constant mirrors the field of the same
     * name below.
     */
    public static class Columns extends BaseColumn {

        public static final String SURVEY_ID = "surveyID";
        public static final String ID = "id";
        public static final String SURVEY_PART_ID = "surveyPartID";
        public static final String TYPE = "type";
        public static final String SUBTYPE = "subtype";
        public static final String TITLE = "title";
        public static final String RANDOM = "random";
        public static final String RANDOM_SECTION = "randomSection";
        public static final String HAS_PAGE_BREAK = "hasPageBreak";
        public static final String REQUIRED = "required";
        public static final String LOGIC_FUNCTIONS = "logicFunctions";
        public static final String LOGIC_TYPE = "logicType";
        public static final String LOGIC_SHOW_HIDE = "logicShowHide";
        public static final String PRE_PROCESSOR = "preProcessor";
        public static final String MIN_ANSWERS = "minAnswers";
        public static final String MAX_ANSWERS = "maxAnswers";
        public static final String NUM_TASKS = "numTasks";
        public static final String DYNAMIC_EXPLODE_TEXT = "dynamicExplodeText";
        public static final String EXACT_MIN_ANSWERS = "exactMinAnswers";
        public static final String IS_BARCODE_TYPE = "isBarcodeType";
        public static final String ADDRESS_TYPE = "addressType";
        public static final String MDM_TITLE = "mdmTitle";
        public static final String CODE = "code";
        public static final String IS_24_HOUR_FORMAT = "is24HourFormat";
        public static final String EXACT_MIN_ANSWERS_MODE = "exactMinAnswers_mode";
        public static final String DELIMITER = "delimiter";
        public static final String MOBILE_FRIENDLY = "mobileFriendly";
        public static final String VIDEO_TYPE = "videoType";
        public static final String VIDEO = "video";
        public static final String LEFT_ANCHOR = "leftAnchor";
        public static final String RIGHT_ANCHOR = "rightAnchor";
        public static final String PRE_FIX = "preFix";
        public static final String SUFFIX = "suffix";
        public static final String VALIDATION_TYPE = "validationType";
        public static final String CUSTOM_VARIABLE_INDEX = "customVariableIndex";
        public static final String DISPLAY_ORDER = "displayOrder";
        public static final String ENABLE_RANKING = "enableRanking";
        public static final String SETTINGS = "settings";
    }

    public int surveyID;
    /**
     * Built in fromJSON by joining the survey id and the JSON sectionID as text, so it is unique
     * across surveys.
     */
    public long id;
    public long surveyPartID;
    public String type;          //one of QuestionType

    public String subtype = "A";

    public String title = "";
    public int logicType;        //1 when logic is present, otherwise 0
    public String logicFunctions; //Javascript source code for logic
    public boolean random;        //randomize questions or answers in this section?
    public boolean randomSection; //randomize questions in this section?
    public boolean hasPageBreak;  //whether this section has a page break at the end
    /**
     * 1 when non-empty showHideLogic was read, otherwise 0; set together with logicShowHide in
     * fromJSON.
     */
    public int showHide;
    public String logicShowHide = ""; //Showhide code

    public double minAnswers = 0;
    public double maxAnswers = 0;
    public int numTasks = 0;	//num of tasks
    public String dynamicExplodeText = "";

    public boolean exactMinAnswers = false;
    public boolean required;
    public boolean isBarcodeType = false;
    public int addressType;

    /**
     * Raw logic text as received; logicFunctions holds the rewritten copy that toJSON writes back
     * out.
     */
    public String logic = ""; //logic code
    public String pipingText = "";
    /**
     * Raw showHideLogic text; logicShowHide holds the rewritten copy.
     */
    public String SHlogic = "";
    public String preProcessor = ""; //showhideOptionslogic code

    /**
     * Serialized JSON array string of MdmTitle entries, not plain text.
     */
    public String mdmTitle = "";

    public String code = "";
    public boolean is24HourFormat = false;
    public int exactMinAnswers_mode;
    /**
     * Holds a different setting depending on type: an explicit delimiter, a heatmap border colour,
     * a slider or datetime step, a matrix validation type, or a decimal-point count, all stored as
     * text; null means none and is left out of toJSON.
     */
    public String delimiter = null;

    public boolean mobileFriendly = false;
    public int videoType = -1;
    public String video = null;
    public String leftAnchor = "";
    public String rightAnchor = "";
    public String preFix = "";
    public String suffix = "";

    public int validationType = -1;
    public int customVariableIndex = 0;
    public int displayOrder = 0;
    public boolean enableRanking = true;

    public String settings = ""; // global json of section settings

    /**
     * Questions in insertion order; getQuestions hands out arrays or shuffled copies, so callers
     * never reorder this list itself.
     */
    private ArrayList<Question> questions = new ArrayList<>();

    public void addQuestion(Question question) {
        this.questions.add(question);
    }

    public int getNumQuestions() {
        return questions.size();
    }

    /**
     * Returns a new array each call; with randomSection set, each call gives a fresh random order,
     * so repeated calls can disagree.
     */
    public Question[] getQuestions() {
        if (randomSection) {
            return getRandomizedQuestions().toArray(new Question[0]);
        } else {
            return questions.toArray(new Question[0]);
        }
    }

    /**
     * Requires at least one question; on an empty section get(0) throws IndexOutOfBoundsException.
     */
    public Question getFirstQuestion() {
        return questions.get(0);
    }

    /**
     * Answers are taken only from the first question, and the section's random flag (not
     * randomSection) chooses the shuffled or stored order.
     */
    public List<Answer> getAnswersForDisplay() {
        Question q = getFirstQuestion();
        if (random) {
            return q.getRandomizedAnswers();
        } else {
            return Arrays.asList(q.getAnswers());
        }
    }

    public String toString() {
        return "SurveyID=" + surveyID + ", ID=" + id;
    }


    /**
     * Produces a random ordering of the questions without touching the section's own list: it
     * copies them, then repeatedly draws a random index from the remaining pool and removes it.
     * Each question therefore lands exactly once, e.g. with 3 questions the draws pick from 3,
     * then 2, then 1 items. A new Random is seeded per call.
     */
    public List<Question> getRandomizedQuestions() {
        List<Question> unassigned = new ArrayList<>();
        List<Question> shuffledList = new ArrayList<>();
        List<Question> finalList = new ArrayList<>();

        for (Iterator<Question> iterator = questions
                .iterator(); iterator.hasNext(); ) {
            finalList.add(iterator.next());
        }

        for (int j = 0; j < finalList.size(); j++) {
            unassigned.add(finalList.get(j));
        }

        //Now select questions randomly
        Random randomNo = new Random();
        // Removing the drawn element shrinks the pool, so nextInt always gets a positive bound and
        // the loop ends after size draws.
        while (unassigned.size() > 0) {
            int pos = randomNo.nextInt(unassigned.size());
            shuffledList.add(unassigned.get(pos));
            unassigned.remove(pos);
        }

        // Now put the shuffled questions into the result list
        int j = 0;
        // shuffledList has the same size as finalList, so j never runs past its end.
        for (int i = 0; i < finalList.size(); i++) {
            finalList.set(i, shuffledList.get(j++));
        }

        return finalList;
    }

    /**
     * Builds a Section field by field from survey JSON; most keys are optional and keep the field
     * defaults when absent, while type and questions are read without a presence check. Numeric
     * settings such as minAnswers or numTasks arrive as strings and are parsed, so a non-numeric
     * value throws out of this method. isRenderFile controls whether the title is read from the
     * JSON at all.
     */
    public static Section fromJSON(JSONObject jsonObject, Survey survey, boolean isRenderFile
    ) throws Exception {
        Section section = new Section();
        section.surveyID = survey.id;
        // String concatenation, not addition: survey id 12 and sectionID "5" give "125", parsed to
        // 125.
        section.id = Long.parseLong(survey.id + jsonObject.getString("sectionID"));
        // subtype is read before the type checks below, because reference data and terms-checkbox
        // handling depend on it.
        if (jsonObject.containsKey("subtype")) {
            section.subtype = jsonObject.getString("subtype");
        }
        section.type = jsonObject.getString("type");
        // For reference-data sections the subtype is the reference file type number; any failure
        // here, including a non-numeric subtype or missing file record, is printed and parsing
        // goes on without the file.
        if (section.type.equals(QuestionType.REFERENCEDATA)) {
            try {
                int refFileType = Integer.parseInt(section.subtype);
                RFVFile model = GlobalDataManager.getInstance().getRfvFileTable().getRfvFileByType(refFileType);
                String fileFullPath = FileUtilities.getExternalDirectory(GlobalDataManager.getInstance().getContext()) + File.separator + model.filename;
                File refFile = new File(fileFullPath);
                // download the reference file when missing or outdated
                if (!refFile.exists() || GlobalDataManager.getInstance().isRefFileVersionUpdated(model.type, model.version))
                    FileUtilities.downloadDBFileTask(GlobalDataManager.getInstance().getContext(), model.url, model.filename);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When isRenderFile is false the JSON title is never read, so the decode below runs on the
        // default empty title.
        if (isRenderFile) {
            if (jsonObject.containsKey("title")) {
                // replace newlines in the title with HTML line breaks
                section.title = jsonObject.getString("title").replace("\n", "<br>");
            }
        }
        section.title = Utils.decodeHtmlAndReplaceSrcToLocalFile(section.title);


        if (jsonObject.containsKey("random")) {
            section.random = jsonObject.getBoolean("random");
        }
        if (jsonObject.containsKey("randomSection")) {
            section.randomSection = jsonObject.getBoolean("randomSection");
        }
        if (jsonObject.containsKey("hasPageBreak")) {
            section.hasPageBreak = jsonObject.getBoolean("hasPageBreak");
        }

        if (jsonObject.containsKey("required")) {
            section.required = jsonObject.getBoolean("required");
        }
        // Terms checkboxes are forced to be required with validationType 0, overriding the JSON
        // required value; a validationType key read later still replaces the 0.
        if (section.type.equals(QuestionType.TEXTONLY)
                && section.subtype.equals(QuestionType.TEXTONLY_SUBTYPE_TERMS_CHECKBOX)) {
            section.required = true;
            section.validationType = 0;
        }

        // Missing or empty logic leaves logic at its default and marks logicType 0; toJSON only
        // writes logic back when logicType is 1.
        if (!jsonObject.containsKey("logic") || jsonObject.getString("logic").equals("")) {
            section.logicFunctions = "";
            section.logicType = 0;
        } else {
            section.logic = jsonObject.getString("logic");
            // replaceAll takes a regular expression, so the dot in "target.id" matches any single
            // character; the second replace is a literal match.
            section.logicFunctions = jsonObject.getString("logic").
                    replaceAll("target.id", "target").
                    replace("var target = new Object();", "var target = 0;");
            section.logicType = 1;
        }

        // preprocessor takes priority; showHideOptionLogic is used only when preprocessor is
        // absent, and with neither the field stays empty.
        if (jsonObject.containsKey("preprocessor")) {
            section.preProcessor = jsonObject.getString("preprocessor");
        } else if (jsonObject.containsKey("showHideOptionLogic")) {
            section.preProcessor = jsonObject.getString("showHideOptionLogic");
        }

        if (jsonObject.containsKey("showHideLogic") && !jsonObject.getString("showHideLogic").equals("")) {
            section.SHlogic = jsonObject.getString("showHideLogic");
            section.showHide = 1;
            // Same rewriting as the logic field, so both scripts use target as a plain value
            // rather than an object with an id.
            section.logicShowHide = jsonObject.getString("showHideLogic").
                    replaceAll("target.id", "target").
                    replace("var target = new Object();", "var target = 0;");

        } else {
            section.showHide = 0;
            section.logicShowHide = "";
        }

        if (jsonObject.containsKey("minAnswers")) {
            section.minAnswers = Double.parseDouble(jsonObject.getString("minAnswers"));
        }


        if (jsonObject.containsKey("exactMinAnswers_mode")) {
            section.exactMinAnswers_mode = Integer.parseInt(jsonObject.getString("exactMinAnswers_mode"));
        }
        // The value may come as a boolean or as an integer; an integer both sets the flag (greater
        // than 0) and replaces the mode read just above, e.g. 2 gives exactMinAnswers true and
        // mode 2. Any other type leaves both untouched.
        if (jsonObject.containsKey("exactMinAnswers")) {
            Object mode = jsonObject.get("exactMinAnswers");
            if (mode instanceof Boolean) {
                section.exactMinAnswers = (Boolean) mode;
            } else if (mode instanceof Integer) {
                section.exactMinAnswers = ((Integer) mode) > 0;
                section.exactMinAnswers_mode = Integer.parseInt(jsonObject.getString("exactMinAnswers"));
            }
        }

        if (jsonObject.containsKey("maxAnswers")) {
            section.maxAnswers = Double.parseDouble(jsonObject.getString("maxAnswers"));
        }
        if (jsonObject.containsKey("numTasks")) {
            section.numTasks = Integer.parseInt(jsonObject.getString("numTasks"));
        }
        if (jsonObject.containsKey("dynamicExplodeText")) {
            section.dynamicExplodeText = jsonObject.getString("dynamicExplodeText");
        }
        if (jsonObject.containsKey("isBarcodeType")) {
            // Stored as a number in the JSON; any value above 0 counts as true, matching the 1 or
            // 0 that toJSON writes.
            section.isBarcodeType = Integer.parseInt(jsonObject.getString("isBarcodeType")) > 0 ? true : false;
        }
        if (jsonObject.containsKey("addressType")) {
            section.addressType = Integer.parseInt(jsonObject.getString("addressType"));
        }
        if (jsonObject.containsKey("mdmTitle")) {
            // Parses the mdmTitle array into objects, then stores it back as a JSON string.
            section.mdmTitle = MdmTitle.toJSONArray(getMdmTitles(jsonObject)).toJSONString();
        }
        if (jsonObject.containsKey("videoType")) {
            section.videoType = jsonObject.getInteger("videoType");
        }
        if (jsonObject.containsKey("video")) {
            String videoUrl = jsonObject.getString("video");
            // An empty video value leaves video null, so toJSON omits the key.
            if (!videoUrl.isEmpty()) {
                //convert " " to "%20" (space to encode)
                videoUrl = videoUrl.replaceAll(" ", "%20");
                URI uri = new URI(videoUrl);
                // Only relative paths are passed through getURLForCompressedImages; absolute URLs
                // go straight to the download.
                if (!uri.isAbsolute()) {
                    videoUrl = Utils.getURLForCompressedImages(videoUrl);
                }
                section.video = Utils.downLoadImageFile(videoUrl);
            }
        }

        // Each question is built with this section already set up, so it can use the section's
        // fields parsed above, including type and subtype.
        JSONArray questions = jsonObject.getJSONArray("questions");
        Question[] qlist = new Question[questions.size()];

        for (int i = 0; i < questions.size(); i++) {
            Question question = Question.fromJSON(questions.getJSONObject(i), section, isRenderFile);
            section.addQuestion(question);
            qlist[i] = question;
        }

        // All questions of the section are passed to the question table in a single call after the
        // loop, so the table sees the complete set.
        GlobalDataManager.getInstance().updateQuestionTable(qlist);


        if (jsonObject.containsKey("code")) {
            section.code = jsonObject.getString("code");
        }
        if (jsonObject.containsKey("is24HourFormat")) {
            section.is24HourFormat = jsonObject.getBooleanValue("is24HourFormat");
        }
        if (jsonObject.containsKey("leftAnchor")) {
            section.leftAnchor = jsonObject.getString("leftAnchor");
        }
        if (jsonObject.containsKey("rightAnchor")) {
            section.rightAnchor = jsonObject.getString("rightAnchor");
        }

        // An explicit delimiter key wins; otherwise the field borrows a type-specific setting, and
        // any other type sets it to null.
        if (jsonObject.containsKey("delimiter")) {
            section.delimiter = jsonObject.getString("delimiter");
        } else if (section.type.equals(QuestionType.HEATMAP) && jsonObject.containsKey("borderSelectionColor")) {
            section.delimiter = jsonObject.getString("borderSelectionColor");
        } else if (section.type.equals(QuestionType.BATTERY)) {
            if (section.subtype.equals(QuestionType.BATTERY_SUBTYPE_NUMERIC_SLIDER)) {
                if (jsonObject.containsKey("step")) {
                    // The step is stored via Double text, so a step of 1 becomes "1.0" and 0.5
                    // becomes "0.5".
                    section.delimiter = jsonObject.getDouble("step") + "";
                }
            } else if (section.subtype.equals(QuestionType.BATTERY_SUBTYPE_CHECKBOX) || section.subtype.equals(QuestionType.BATTERY_SUBTYPE_RADIO)) {
                if (jsonObject.containsKey("matrixValidationType")) {
                    section.delimiter = jsonObject.getInteger("matrixValidationType") + "";
                }
            }
        } else if (section.type.equals(QuestionType.CONSTANT_SUM)) {
            if (jsonObject.containsKey("numberOfDecimalPoint")) {
                section.delimiter = jsonObject.getInteger("numberOfDecimalPoint") + "";
            }
        } else if (section.type.equals(QuestionType.DATETIME)) {
            // Unlike the other branches, DATETIME reads step without first checking that the key
            // exists.
            section.delimiter = jsonObject.getDouble("step") + "";
        } else {
            section.delimiter = null;
        }

        if (jsonObject.containsKey("mobileFriendly")) {
            section.mobileFriendly = jsonObject.getBoolean("mobileFriendly");
        }

        if (jsonObject.containsKey("preFix")) {
            section.preFix = jsonObject.getString("preFix");
        }
        if (jsonObject.containsKey("suffix")) {
            section.suffix = jsonObject.getString("suffix");
        }
        if (jsonObject.containsKey("validationType")) {
            section.validationType = jsonObject.getInteger("validationType");
        }
        if (jsonObject.containsKey("customVariableIndex")) {
            section.customVariableIndex = jsonObject.getInteger("customVariableIndex");
        }
        if (jsonObject.containsKey("surveyPartID")) {
            section.surveyPartID = jsonObject.getLong("surveyPartID");
        }
        if (jsonObject.containsKey("displayOrder")) {
            section.displayOrder = jsonObject.getInteger("displayOrder");
        }
        if (jsonObject.containsKey("enableRanking")) {
            section.enableRanking = jsonObject.getBoolean("enableRanking");
        }
        if (jsonObject.containsKey("settings")) {
            section.settings = jsonObject.getString("settings");
        }
        return section;
    }

    /**
     * Each mdmTitle entry must carry title, orderNum and a subHeading array; the title is decoded
     * like the section title and each subheading is kept as its toString text.
     */
    private static ArrayList<MdmTitle> getMdmTitles(JSONObject jsonObject) throws Exception {
        JSONArray mdmArray = jsonObject.getJSONArray("mdmTitle");

        ArrayList<MdmTitle> array = new ArrayList<>();

        for (int i = 0; i < mdmArray.size(); i++) {
            MdmTitle mdmTitle = new MdmTitle();
            JSONObject titleObject = mdmArray.getJSONObject(i);

            mdmTitle.title = Utils.decodeHtmlAndReplaceSrcToLocalFile(titleObject.getString("title"));
            mdmTitle.orderNum = titleObject.getInteger("orderNum");

            JSONArray subHeadingArray = titleObject.getJSONArray("subHeading");

            for (int j = 0; j < subHeadingArray.size(); j++) {
                mdmTitle.subHeading.add(subHeadingArray.get(j).toString());
            }

            array.add(mdmTitle);
        }

        return array;
    }

    /**
     * Convenience overload that always reads the title, as for a render file.
     */
    public static Section fromJSON(JSONObject jsonObject, Survey survey) throws Exception {
        return fromJSON(jsonObject, survey, true);
    }

    /**
     * Writes the section back in the key layout that fromJSON reads, with the questions reloaded
     * from the question table by section id rather than taken from this object's list.
     */
    public static JSONObject toJSON(Section section
    ) throws
            JSONException {

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("sectionID", Utils.getDeformattedSectionId(section.id, section.surveyID));
        jsonObj.put("type", section.type);
        jsonObj.put("subtype", section.subtype);

        jsonObj.put("title", section.title);
        jsonObj.put("random", section.random);
        jsonObj.put("randomSection", section.randomSection);
        jsonObj.put("hasPageBreak", section.hasPageBreak);
        jsonObj.put("required", section.required);
        if (section.logicType == 1) {
            // Writes the rewritten logicFunctions, not the raw logic text, under the logic key.
            jsonObj.put("logic", section.logicFunctions);
        }
        jsonObj.put("preprocessor", section.preProcessor);
        jsonObj.put("showHideLogic", section.logicShowHide);

        // Numbers go out as text built from the double, so a minAnswers of 0 is written as "0.0";
        // fromJSON parses it back with Double.parseDouble.
        jsonObj.put("minAnswers", "" + section.minAnswers);
        // Written as a boolean, so the integer mode form that fromJSON also accepts is carried
        // separately in exactMinAnswers_mode.
        jsonObj.put("exactMinAnswers", section.exactMinAnswers);
        jsonObj.put("maxAnswers", "" + section.maxAnswers);
        jsonObj.put("numTasks", "" + section.numTasks);
        jsonObj.put("dynamicExplodeText", section.dynamicExplodeText);
        jsonObj.put("isBarcodeType", section.isBarcodeType ? 1 : 0);
        jsonObj.put("addressType", section.addressType);
        jsonObj.put("mdmTitle", section.mdmTitle);
        jsonObj.put("code", section.code);
        jsonObj.put("is24HourFormat", section.is24HourFormat);
        jsonObj.put("exactMinAnswers_mode", section.exactMinAnswers_mode);
        if (section.delimiter != null) {
            jsonObj.put("delimiter", section.delimiter);
        }
        jsonObj.put("mobileFriendly", section.mobileFriendly);

        // -1 means no video type and null means no video, so neither key is written in those
        // cases.
        if (section.videoType != -1) {
            jsonObj.put("videoType", section.videoType);
        }
        if (section.video != null) {
            jsonObj.put("video", section.video);
        }

        jsonObj.put("leftAnchor", section.leftAnchor);
        jsonObj.put("rightAnchor", section.rightAnchor);
        jsonObj.put("preFix", section.preFix);
        jsonObj.put("suffix", section.suffix);
        jsonObj.put("validationType", section.validationType);
        jsonObj.put("customVariableIndex", section.customVariableIndex);
        jsonObj.put("surveyPartID", section.surveyPartID);
        jsonObj.put("displayOrder", section.displayOrder);
        jsonObj.put("enableRanking", section.enableRanking);
        jsonObj.put("settings", section.settings);


        ArrayList<Question> questions = GlobalDataManager.getInstance().getQuestionTable()
                .getAllQuestionBySectionId(section.id);
        JSONArray questionsJsonArray = new JSONArray();
        for (Question question : questions) {
            questionsJsonArray.add(Question.toJSON(question));
        }
        jsonObj.put("questions", questionsJsonArray);

        return jsonObj;
    }
}
