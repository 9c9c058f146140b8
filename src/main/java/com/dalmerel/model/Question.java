/*
 * Models one survey question. fromJSON builds it from a server JSON object within a given section,
 * downloads any linked media to local storage, and writes the parsed answers and categories into
 * the global answer and category tables. toJSON writes the question back with the same keys, but
 * it reads answers and categories from those tables rather than from the in-memory lists. The
 * in-memory answer list feeds the accessors, the randomized ordering, the limited list and the NPS
 * split.
 */
package com.dalmerel.model;

import android.content.ContentResolver;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.utils.StringUtil;
import com.dalmerel.utils.Utils;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class Question extends BaseModel implements Serializable {

    public final static String BASE_PATH = "questions";

    public final static int QUESTION = 40;
    public final static int QUESTION_ID = 41;

    public final static Uri CONTENT_URI = Uri.parse("content:///" + BASE_PATH);

    public final static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.dalmerel"
            + "." + BASE_PATH;

    /**
     * The substring drops the last character of BASE_PATH, so the item type ends in .question
     * while the directory type ends in .questions.
     */
    public final static String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd"
            + ".com.dalmerel." + BASE_PATH.substring(0, BASE_PATH.length() - 1);
    private static final long serialVersionUID = 4370932732L;

    /**
     * Cache for getCleanText. It stays null until the first call; after that the stored result is
     * returned even if text changes.
     */
    private String cleanText;
    public int id;
    public long sectionID;
    public int surveyID;

    public String text = "";
    public String dynamicExplodeText = "";
    public boolean required = false;
    public String regex = "";
    public String customValidationMessage = "";
    public String subType = "";
    public String url = "";
    public String extra;
    public int numTasks = 0;
    public int orderNumber = 0;
    public int maxAnswers = 0;
    public int minAnswers = 0;
    public boolean naChoice = false;
    public String naChoiceText = "";
    public boolean hasExtra;
    public int format;
    public int validationType = -1;
    public int displayOrder = 0;

    public boolean hasAnswerAdvancedRandomization;
    public boolean hasQuestionAdvancedRandomization;
    public int surveyPartRandomizationType;
    public int randomOptionCount;
    public int randomizationType;
    public int randomQuestionCount;


    /**
     * Filled by fromJSON in the order of the JSON answers array. The getters return new arrays, so
     * callers cannot change this list through them.
     */
    private ArrayList<Answer> answers = new ArrayList();

    private ArrayList<Category> categories = new ArrayList();

    public int getNumAnswers() {
        return answers.size();
    }

    public Answer[] getAnswers() {
        return answers.toArray(new Answer[0]);
    }

    private void addAnswer(Answer answer) {
        answers.add(answer);
    }

    private void addCategory(Category category) {
        categories.add(category);
    }

    private void addEmptyCategories() {
        categories.toArray(new Category[0]);
    }

    public Category[] getCategories() {
        return categories.toArray(new Category[0]);
    }

    /**
     * Throws IndexOutOfBoundsException when the question has no answers.
     */
    public Answer getFirstAnswer() {
        return answers.get(0);
    }


    /**
     * Returns a new list in which answers not flagged excludeRandomize are shuffled among their
     * own positions, while flagged answers keep theirs. For example, with A, B, C, D and only B
     * excluded, B stays second and A, C, D are spread in random order over slots one, three and
     * four. The answers field itself is not reordered, and each call creates a new Random.
     */
    public List getRandomizedAnswers() {
        List<Answer> randomizedAnswers = new ArrayList();
        List<Answer> shuffledAnswers = new ArrayList();
        List<Answer> questionsAnswers = new ArrayList();

        for (Answer answer : answers) {
            questionsAnswers.add(answer);
        }

        for (int i = 0; i < questionsAnswers.size(); i++) {
            if (!questionsAnswers.get(i).excludeRandomize) {
                randomizedAnswers.add(questionsAnswers.get(i));
            }
        }

        Random random = new Random();
        // Each pass draws a random index and removes that answer, which puts every candidate into
        // shuffledAnswers exactly once.
        while (randomizedAnswers.size() > 0) {
            int answerIndex = random.nextInt(randomizedAnswers.size());
            shuffledAnswers.add(randomizedAnswers.get(answerIndex));
            randomizedAnswers.remove(answerIndex);
        }

        // apply randomized
        int k = 0;
        // This pass visits the same non-excluded slots in the same order as the first pass, so k
        // ends at exactly shuffledAnswers.size().
        for (int i = 0; i < questionsAnswers.size(); i++) {
            if (!questionsAnswers.get(i).excludeRandomize) {
                questionsAnswers.set(i, shuffledAnswers.get(k));
                k++;
            }
        }
        return questionsAnswers;
    }

    /**
     * Same as the three-argument form with replaceHtmlTitle set to true.
     */
    public static Question fromJSON(JSONObject questionStruct, Section section) throws Exception {
        return fromJSON(questionStruct, section, true);
    }

    /**
     * Builds the question field by field and takes sectionID and surveyID from the section; keys
     * missing from questionStruct leave the field defaults in place. Parsing has side effects:
     * media is downloaded through downloadFile, and answers and categories are written to the
     * global tables. Errors from id parsing, URI parsing or the download propagate to the caller.
     */
    public static Question fromJSON(JSONObject questionStruct, Section section, boolean replaceHtmlTitle) throws Exception {

        Question question = new Question();
        question.sectionID = section.id;
        question.surveyID = section.surveyID;

        // The id is read as a string and parsed, so a non-numeric id throws NumberFormatException.
        question.id = Integer.parseInt(questionStruct.getString("id"));
        // Text is read only when replaceHtmlTitle is true, with line breaks turned into <br>;
        // otherwise text stays empty before decoding.
        if (replaceHtmlTitle) {
            if (questionStruct.containsKey("text")) {
                question.text = questionStruct.getString("text").replace("\n", "<br>");
            }
        }
        question.text = Utils.decodeHtmlAndReplaceSrcToLocalFile(question.text);

        if (section.type.equals(QuestionType.TUBEPULSE)) {
            String url = question.text;
            if (!url.contains("youtube")) {
                String extra = downloadFile(question, url);
                question.text = StringUtil.isNotEmpty(extra) ? "file://" + extra : extra;
            } else {
                question.text = "";
            }

        } else {
            if (questionStruct.containsKey("url")) {
                String url = questionStruct.getString("url");
                // Spaces are encoded as %20 before parsing. The returned path is not used here,
                // because downloadFile has already stored url, extra and hasExtra on the question.
                downloadFile(question, url.replaceAll(" ", "%20"));
            }
        }

        if (questionStruct.containsKey("dynamicExplodeText")) {
            question.dynamicExplodeText = questionStruct.getString("dynamicExplodeText");
        } else {
            question.dynamicExplodeText = "";
        }

        if (questionStruct.containsKey("required")) {
            question.required = questionStruct.getBoolean("required");
        }
        if (questionStruct.containsKey("regex")) {
            question.regex = questionStruct.getString("regex");
        }
        if (questionStruct.containsKey("customValidationMessage")) {
            question.customValidationMessage = questionStruct.getString("customValidationMessage");
        }
        if (questionStruct.containsKey("subtype")) {
            question.subType = questionStruct.getString("subtype");
        }

        if (questionStruct.containsKey("numTasks")) {
            question.numTasks = questionStruct.getInteger("numTasks");
        }

        if (questionStruct.containsKey("orderNumber")) {
            question.orderNumber = questionStruct.getInteger("orderNumber");
        }

        if (questionStruct.containsKey("maxAnswers")) {
            question.maxAnswers = questionStruct.getInteger("maxAnswers");
        }

        if (questionStruct.containsKey("minAnswers")) {
            question.minAnswers = questionStruct.getInteger("minAnswers");
        }

        if (questionStruct.containsKey("NAChoice")) {
            // Sent as a number; any value above zero counts as true.
            question.naChoice = questionStruct.getInteger("NAChoice") > 0;
        }

        if (questionStruct.containsKey("NAChoiceText")) {
            question.naChoiceText = questionStruct.getString("NAChoiceText");
        }

        if (questionStruct.containsKey("format")) {
            question.format = questionStruct.getInteger("format");
        }

        if (questionStruct.containsKey("validationType")) {
            question.validationType = questionStruct.getInteger("validationType");
        }

        if (questionStruct.containsKey("hasAnswerAdvancedRandomization")) {
            question.hasAnswerAdvancedRandomization = questionStruct.getBoolean("hasAnswerAdvancedRandomization");
        }

        if (questionStruct.containsKey("hasQuestionAdvancedRandomization")) {
            question.hasQuestionAdvancedRandomization = questionStruct.getBoolean("hasQuestionAdvancedRandomization");
        }

        if (questionStruct.containsKey("surveyPartRandomizationType")) {
            question.surveyPartRandomizationType = questionStruct.getInteger("surveyPartRandomizationType");
        }
        if (questionStruct.containsKey("randomOptionCount")) {
            question.randomOptionCount = questionStruct.getInteger("randomOptionCount");
        }
        if (questionStruct.containsKey("randomizationType")) {
            question.randomizationType = questionStruct.getInteger("randomizationType");
        }

        if (questionStruct.containsKey("randomQuestionCount")) {
            question.randomQuestionCount = questionStruct.getInteger("randomQuestionCount");
        }

        if (questionStruct.containsKey("displayOrder")) {
            question.displayOrder = questionStruct.getInteger("displayOrder");
        }

        // For every section type except TEXTONLY, each element is parsed into an Answer bound to
        // this question, and the whole batch goes to the answer table in one call. Such sections
        // must supply the answers array: a missing key leaves answerStructs null, and size() then
        // throws.
        JSONArray answerStructs = questionStruct.getJSONArray("answers");
        if (!section.type.equals(QuestionType.TEXTONLY)) {
            Answer[] answerArray = new Answer[answerStructs.size()];
            for (int i = 0; i < answerStructs.size(); i++) {
                Answer answer = Answer.fromJSON(answerStructs.getJSONObject(i), question, section.type, replaceHtmlTitle);
                answerArray[i] = answer;
                question.addAnswer(answer);
            }

            GlobalDataManager.getInstance().updateAnswerTable(answerArray);
        } else if (QuestionType.TEXTONLY.equals(section.type) && QuestionType.TEXTONLY_SUBTYPE_TERMS_CHECKBOX.equals(section.subtype)) {
            Answer answer = new Answer();
            answer.questionID = question.id;
            answer.id = question.id;

            if (answerStructs != null && answerStructs.size() > 0) {
                Object answerStructObject = answerStructs.get(0);
                if (answerStructObject instanceof JSONObject) {
                    JSONObject answerStruct = (JSONObject) answerStructObject;
                    answer.text = answerStruct.getString("text");
                } else if (answerStructObject instanceof String) {
                    answer.text = answerStructs.getString(0);
                } else {
                    answer.text = "";
                }
                question.addAnswer(answer);

                GlobalDataManager.getInstance().updateAnswerTable(new Answer[]{answer});
            }

        }

        // Each category is tagged with this question's id and survey id, which toJSON later uses
        // to pick this question's entries from the shared category table.
        if (questionStruct.containsKey("categories")) {
            ArrayList<Category> categories = new ArrayList();
            JSONArray categoryStructs = questionStruct.getJSONArray("categories");
            for (int i = 0; i < categoryStructs.size(); i++) {
                Category category = Category.fromJSON(categoryStructs.getJSONObject(i), question
                        .id, question.surveyID);
                categories.add(category);
                question.addCategory(category);

            }
            GlobalDataManager.getInstance().updateCategoryTable(categories);
        } else {
            question.addEmptyCategories();
        }
        return question;
    }

    /**
     * Copies url up to, but not including, the first '?', so img.png?v=2 becomes img.png. A
     * relative URI instead takes its path from Utils.getURLForCompressedImages applied to the full
     * url. The chosen path goes to url, the downloaded local file to extra, and hasExtra records
     * whether the download returned a non-null path. The local path is returned.
     */
    private static String downloadFile(Question question, String url) throws Exception {
        String path = "";
        boolean endOfLine = false;
        int  i = 0;
        // copy the url up to its query string
        while (!endOfLine){

            if ("".equals(url)) {
                path = "/images/image-not-uploaded.png";
                endOfLine = true;
            } else if (url.charAt(i) != '?') {
                path = path + url.charAt(i);
                i++;

                endOfLine = !(i < url.length());
            } else {
                endOfLine = true;
            }
        }
        URI uri = new URI(url);
        if (!uri.isAbsolute())
            path = Utils.getURLForCompressedImages(url);
        question.url = path;
        String localFile = Utils.downLoadImageFile(path);
        question.extra = localFile;
        question.hasExtra = localFile != null ? true : false;
        return question.extra;
    }

    public static JSONObject toJSON(Question question) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("id", question.id);
        json.put("dynamicExplodeText", question.dynamicExplodeText);
        json.put("text", question.text);

        if (question.hasExtra) {
            json.put("url", "file://" + Utils.removeUserFileIdFromFilePath(question.extra));
        }


        json.put("required", question.required);
        json.put("regex", question.regex);
        json.put("customValidationMessage", question.customValidationMessage);
        json.put("subtype", question.subType);
        json.put("numTasks", question.numTasks);
        json.put("orderNumber", question.orderNumber);
        json.put("minAnswers", question.minAnswers);
        json.put("maxAnswers", question.maxAnswers);

        if (question.naChoice) {
            json.put("NAChoice", 1);
            json.put("NAChoiceText", question.naChoiceText);
        }

        json.put("format", question.format);
        json.put("validationType", question.validationType);

        json.put("hasAnswerAdvancedRandomization", question.hasAnswerAdvancedRandomization);
        json.put("hasQuestionAdvancedRandomization", question.hasQuestionAdvancedRandomization);
        json.put("surveyPartRandomizationType", question.surveyPartRandomizationType);
        json.put("randomOptionCount", question.randomOptionCount);
        json.put("randomizationType", question.randomizationType);
        json.put("randomQuestionCount", question.randomQuestionCount);

        json.put("displayOrder", question.displayOrder);

        ArrayList<Answer> answers = GlobalDataManager.getInstance().getAnswerTable()
                .getAllAnswersByQuestionId(question.id);

        JSONArray answerArray = new JSONArray();
        for (Answer answer : answers) {
            answerArray.add(Answer.toJSON(answer));
        }
        json.put("answers", answerArray);

        // The table holds the categories of every question: only this question's are written.
        Collection<Category> categories = GlobalDataManager.getInstance().getCategoryTable()
                .getAllCategories();

        JSONArray categoryArray = new JSONArray();
        for (Category category : categories) {
            // A category is kept only when both its question id and its survey id match this
            // question.
            if (category.questionId != question.id || category.surveyId != question.surveyID) {
                continue;
            }
            categoryArray.add(Category.toJSON(category));
        }
        json.put("categories", categoryArray);

        return json;
    }

    /**
     * Returns the first limit answers when limit is nonzero and no larger than the answer count;
     * otherwise it returns all of them. With 5 answers, a limit of 3 gives the first three, while
     * 0 or 7 gives all five. A negative limit passes the check, but the loop never runs, so the
     * list comes back empty.
     */
    public List<Answer> getLimitAnswer(int limit) {
        List<Answer> ansList = new ArrayList<>();
        if (answers != null) {
            if (limit != 0 && limit <= answers.size()) {
                for (int i = 0; i < limit; i++) {
                    ansList.add(answers.get(i));
                }
            } else {
                ansList.addAll(answers);
            }
        }
        return ansList;
    }

    /**
     * Holds the answer ids split into detractor, passive and promoter groups; as an inner class,
     * each instance is tied to its question.
     */
    public class NPSModel {

        long[] detractor;
        long[] passive;
        long[] promoter;

        NPSModel(long[] detractor, long[] passive, long[] promoter) {
            this.detractor = detractor;
            this.passive = passive;
            this.promoter = promoter;
        }
    }

    /**
     * Splits the answers, in their list order, into three groups counted from the end. The last
     * splitSize answers become promoters, the splitSize before them become passives, and all the
     * rest become detractors. With 11 answers splitSize is 3, so indexes 8 to 10 are promoters, 5
     * to 7 passives and 0 to 4 detractors. With no answers the loop never runs and all three
     * arrays stay empty.
     */
    public NPSModel getDefaultScoringModelDataForNPS() {
        List<Answer> answers = Arrays.asList(this.getAnswers());

        long[] promoters = {};
        long[] passives = {};
        long[] detractors = {};

        int splitSize = 0;
        // One or two answers get a group size of 1. With two answers, the second is the promoter,
        // the first the passive, and detractors stay empty. With one answer, that answer is the
        // only promoter.
        if (answers.size() > 0 && answers.size() < 3) {
            splitSize = 1;
        } else {
            splitSize = answers.size() / 3;
        }

        int endIndex = answers.size();
        // split the answers from the end into promoters, passives and detractors
        int group = 0;
        for (int i = endIndex; i >= 0 && splitSize > 0; i -= splitSize) {

            if (group == 0) {
                promoters = getIDArray(answers.subList(Math.max(0, i - splitSize), i));
            } else if (group == 1) {
                passives = getIDArray(answers.subList(Math.max(0, i - splitSize), i));
            } else if (group == 2) {
                detractors = getIDArray(answers.subList(0, i));
            }
            group++;

        }
        return new NPSModel(detractors, passives, promoters);
    }

    /**
     * Collects answer ids in list order; a null or empty list yields an empty array.
     */
    private static long[] getIDArray(List<Answer> answers) {
        long[] ids = {};
        if (answers != null && !answers.isEmpty()) {
            ids = new long[answers.size()];
            int index = 0;
            for (Answer a : answers) {
                ids[index] = a.id;
                index++;
            }
        }
        return ids;
    }

    public String getCleanText() {
        return getCleanText(true, true);
    }

    /**
     * Only the first call computes the value, so the flags matter only then; later calls return
     * the cached string unchanged.
     */
    private String getCleanText(boolean removeNewLines, boolean useWordBreaks) {
        if (this.cleanText == null) {
            this.cleanText = StringUtil.cleanString(this.text, removeNewLines, useWordBreaks);
        }
        return this.cleanText;
    }

    /**
     * Database column names for the question table; the text column is qText, unlike the JSON key
     * text.
     */
    public static class Columns extends BaseColumn {
        public final static String ID = "id";
        public final static String SECTION_ID = "sectionID";
        public final static String SURVEY_ID = "surveyID";
        public final static String TEXT = "qText";
        public final static String DYNAMIC_EXPLODE_TEXT = "dynamicExplodeText";
        public final static String REQUIRED = "required";
        public final static String REGEX = "regex";
        public final static String CUSTOM_VALIDATION_MESSAGE = "customValidationMessage";
        public final static String SUBTYPE = "subType";
        public final static String URL = "url";
        public final static String NUM_TASKS = "numTasks";
        public final static String ORDER_NUMBER = "orderNumber";
        public final static String MAX_ANSWERS = "maxAnswers";
        public final static String MIN_ANSWERS = "minAnswers";
        public final static String NA_CHOICE = "naChoice";
        public final static String NA_CHOICE_TEXT = "naChoiceText";
        public final static String FORMAT = "format";
        public final static String HAS_EXTRA = "hasExtra";
        public final static String EXTRA = "extra";
        public final static String VALIDATION_TYPE = "validationType";
        public static final String DISPLAY_ORDER = "displayOrder";

        public static final String HAS_ANSWER_ADVANCED_RANDOMIZATION = "hasAnswerAdvancedRandomization";
        public static final String HAS_QUESTION_ADVANCED_RANDOMIZATION = "hasQuestionAdvancedRandomization";
        public static final String SURVEY_PART_RANDOMIZATION_TYPE = "surveyPartRandomizationType";
        public static final String RANDOM_OPTION_COUNT = "randomOptionCount";
        public static final String RANDOMIZATION_TYPE = "randomizationType";
        public static final String RANDOM_QUESTION_COUNT = "randomQuestionCount";
    }
}
