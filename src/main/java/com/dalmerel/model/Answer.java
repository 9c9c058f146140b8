/*
 * Turns one answer option of a survey question from a server JSON object into an Answer, and back
 * into JSON. fromJSON first sets the id, packing it with the question id for conjoint sections. It
 * then downloads any option image into a local file held in extra, HTML-decodes the text, copies
 * the optional flags, and hands any conjoint levels to GlobalDataManager under that id. toJSON
 * writes the fields back and points url at the local file. getFormattedAnswerId and
 * getDeformattedAnswerId pack and unpack the conjoint id.
 */
package com.dalmerel.model;

import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.utils.Utils;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Model class for Answer
 *
 */
@SuppressWarnings("serial")
public class Answer extends BaseModel implements Serializable {

    public static final String BASE_PATH = "answers";
    public static final Uri CONTENT_URI = Uri.parse("content:///" + BASE_PATH);
    /**
     * Follows Android's vnd.android.cursor convention: the dir type describes a set of answer
     * rows, and the item type below describes a single row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.dalmerel.answers";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.dalmerel.answer";
    private static final long serialVersionUID = 4080932732L;
    public static final int ANSWER = 50;
    public static final int ANSWER_ID = 51;

    public int id;
    public int questionID;
    public String text = "";
    /**
     * After fromJSON this holds whatever path the image download returned, or null when there is
     * no url; hasExtra records whether it is non-null.
     */
    public String extra = "";
    /**
     * fromJSON fills this from the JSON key parentOptionIDs, but toJSON writes it under
     * parentOptionText.
     */
    public String parentOptionText = "";
    public boolean excludeRandomize;
    public boolean hasExtra;
    public boolean otherOption;
    public boolean dynamicExplode;
    public String dynamicExplodeLabel = "";
    public boolean exclusiveOption;
    public String url = "";

    public String suffix = "";
    public String prefix = "";

    public float score = 0;
    public boolean isDefault;
    public int randomizationType = 0;
    public int orderNumber = 0;
    public int answerGroupId = 0;
    /**
     * fromJSON leaves this list empty; parsed levels are sent to GlobalDataManager instead.
     */
    public ArrayList<CDAnswerLevel> cdAnswerLevels = new ArrayList<CDAnswerLevel>();

    public static class Columns extends BaseColumn {
        public static final String ID = "id";
        public static final String QUESTION_ID = "questionID";
        /**
         * The column for the text field is named aText, unlike the JSON key text.
         */
        public static final String TEXT = "aText";
        public static final String EXCLUDE_RANDOMIZE = "excludeRandomize";
        public static final String PARENT_OPTION_TEXT = "parentOptionText";
        public static final String HAS_EXTRA = "hasExtra";
        public static final String EXTRA = "extra";
        public static final String OTHER_OPTION = "otherOption";
        public static String EXCLUSIVE_OPTION = "exclusiveOption";
        public static final String IS_DEFAULT = "isDefault";
        public static final String URL = "url";
        public static final String SCORE = "score";
        public static final String PREFIX = "prefix";
        public static final String SUFFIX = "suffix";
        public static final String RANDOMIZATION_TYPE = "randomizationType";
        public static final String ORDER_NUMBER = "orderNumber";
        public static final String ANSWER_GROUP_ID = "answerGroupId";
        public static final String DYNAMIC_EXPLODE = "dynamicExplode";
        public static String DYNAMIC_EXPLODE_LABEL = "dynamicExplodeLabel";
    }

    /**
     * Creates the answer object from JSON Object
     */
    public static Answer fromJSON(
            JSONObject answerStruct,
            Question question,
            String sectionType) throws Exception {
        // Defaults featureChoiceSelector to true, so any text in the JSON is kept.
        return fromJSON(answerStruct, question, sectionType, true);
    }

    /**
     * Creates Answer Object from the JSON Object
     */
    public static Answer fromJSON(
            JSONObject answerStruct,
            Question question,
            String sectionType,
            boolean featureChoiceSelector) throws Exception {
        Answer answer = new Answer();

        // questionID and id are set before anything else because CDAnswerLevel.fromJSON, called
        // further down, copies both from this answer.
        answer.questionID = question.id;
        // The id is read as a string and parsed, so a non-numeric id throws NumberFormatException
        // out of fromJSON.
        int a_Id = Integer.parseInt(answerStruct.getString("id"));
        // For conjoint sections the raw id is packed with the question id; for example, answer 78
        // of question 123456 becomes 783456.
        if (sectionType.equalsIgnoreCase(QuestionType.CONJOINT)) {
            answer.id = getFormattedAnswerId(question.id, a_Id);
        } else {
            answer.id = a_Id;
        }

        String file_url = "";
        // The image branch runs only for a present, non-empty url, which also keeps charAt(0) in
        // the loop below from failing on an empty string.
        if (answerStruct.containsKey("url") && !answerStruct.getString("url").equalsIgnoreCase("")) {
            String original_url = answerStruct.getString("url");
            // Spaces are percent-encoded before the URI parse below, because java.net.URI rejects
            // a raw space.
            original_url = original_url.replaceAll(" ", "%20");
            // Copy the url up to the query string
            int k = 0;
            boolean flag = true;
            // Copies characters up to the first '?' or to the end; for example, img/a b.png?v=2
            // becomes img/a%20b.png.
            while (flag) {
                if (original_url.charAt(k) == '?') {
                    flag = false;
                } else {
                    file_url = file_url + original_url.charAt(k);
                    k++;
                    if (k < original_url.length())
                        flag = true;
                    else
                        flag = false;
                }
            }
            // For a relative url, file_url is replaced by the Utils result computed from the full
            // original_url, query included; only absolute urls keep the trimmed copy.
            if (!new URI(original_url).isAbsolute()) {
                file_url = Utils.getURLForCompressedImages(original_url);
            }
            answer.url = file_url;
            answer.extra = Utils.downLoadImageFile(file_url);
            answer.hasExtra = answer.extra != null;
        } else {
            answer.extra = null;
            answer.hasExtra = false;
        }

        // With featureChoiceSelector false the text is forced empty, even if the JSON has one;
        // either way it still passes through the HTML decode below.
        if (featureChoiceSelector) {

            if (answerStruct.containsKey("text"))
                answer.text = answerStruct.getString("text");
        } else {
            answer.text = "";
        }

        answer.text = Utils.decodeHtmlAndReplaceSrcToLocalFile(answer.text);

        if (answerStruct.containsKey("prefix"))
            answer.prefix = answerStruct.getString("prefix");

        if (answerStruct.containsKey("suffix"))
            answer.suffix = answerStruct.getString("suffix");

        // Only the key's presence counts, so "otherOption": false still sets true.
        if (answerStruct.containsKey("otherOption")) {

            answer.otherOption = true;

        } else {
            answer.otherOption = false;
        }

        // Accepts integer 1 or boolean true as on; any other number or type, or a missing key,
        // gives false. The label is read only when the option is on.
        if (answerStruct.containsKey("dynamicExplode")) {
            Object dynamicExplodeObj = answerStruct.get("dynamicExplode");
            if (dynamicExplodeObj instanceof Integer) {
                int dynamicExplode = (int) dynamicExplodeObj;
                if (dynamicExplode == 1) {
                    answer.dynamicExplode = true;
                    if (answerStruct.containsKey("dynamicExplodeLabel")) {
                        answer.dynamicExplodeLabel = answerStruct.getString("dynamicExplodeLabel");
                    }
                } else {
                    answer.dynamicExplode = false;
                }
            } else if (dynamicExplodeObj instanceof Boolean) {
                boolean dynamicExplode = (boolean) dynamicExplodeObj;
                if (dynamicExplode) {
                    answer.dynamicExplode = true;
                    if (answerStruct.containsKey("dynamicExplodeLabel")) {
                        answer.dynamicExplodeLabel = answerStruct.getString("dynamicExplodeLabel");
                    }
                } else {
                    answer.dynamicExplode = false;
                }
            } else {
                answer.dynamicExplode = false;
            }
        } else {
            answer.dynamicExplode = false;
        }

        if (answerStruct.containsKey("parentOptionIDs")) {

            answer.parentOptionText = answerStruct.getString("parentOptionIDs");

        }

        if (answerStruct.containsKey("excludeRandomize")) {

            // Read as a string and parsed; any value above zero sets the flag, so "2" gives true
            // and "0" gives false.
            answer.excludeRandomize = Integer.parseInt(answerStruct.getString("excludeRandomize")) > 0;

        }

        // isDefault and exclusiveOption stay false when their keys are missing.
        if (answerStruct.containsKey("isDefault")) {
            answer.isDefault = answerStruct.getBoolean("isDefault");
        }

        if (answerStruct.containsKey("exclusiveOption")) {
            answer.exclusiveOption = answerStruct.getBoolean("exclusiveOption");
        }

        // Levels are sorted ascending by featureIndex and stored under answer.id in a one-entry
        // map. For conjoint questions that key is therefore the packed id, not the raw one.
        if (answerStruct.containsKey("levels")) {
            Map<Integer, ArrayList<CDAnswerLevel>> cdAnswerLevelMap = new LinkedHashMap<>();
            JSONArray levels = answerStruct.getJSONArray("levels");
            ArrayList<CDAnswerLevel> cdLevels = new ArrayList<>();
            for (int i = 0; i < levels.size(); i++) {
                cdLevels.add(CDAnswerLevel.fromJSON(levels.getJSONObject(i), answer));
            }
            Collections.sort(cdLevels, CDAnswerLevel.cdAnswerLevelComparator);
            cdAnswerLevelMap.put(answer.id, cdLevels);
            GlobalDataManager
                    .getInstance()
                    .updateCDAnswerLevelTable(cdAnswerLevelMap);
        }

        if (answerStruct.containsKey("score")) {
            // score arrives as a string; a non-numeric value throws NumberFormatException.
            answer.score = Float.parseFloat(answerStruct.getString("score"));
        }

        if (answerStruct.containsKey("randomizationType"))
            answer.randomizationType = answerStruct.getInteger("randomizationType");

        if (answerStruct.containsKey("orderNumber"))
            answer.orderNumber = answerStruct.getInteger("orderNumber");

        // The JSON key answerGroupID maps to the field answerGroupId.
        if (answerStruct.containsKey("answerGroupID"))
            answer.answerGroupId = answerStruct.getInteger("answerGroupID");

        return answer;
    }

    /**
     * Parses Answer Object to JSON Object
     */
    public static JSONObject toJSON(Answer answer) throws JSONException {
        JSONObject answerStruct = new JSONObject();

        answerStruct.put("id", answer.id);
        answerStruct.put("questionID", answer.questionID);
        answerStruct.put("text", answer.text);

        // Written only when true, because fromJSON treats the mere presence of the key as true.
        if (answer.otherOption)
            answerStruct.put("otherOption", answer.otherOption);

        // Written first as a boolean and then overwritten with 1 when on, so the output is false
        // or 1; fromJSON accepts both forms.
        answerStruct.put("dynamicExplode", answer.dynamicExplode);
        answerStruct.put("isDefault", answer.isDefault);

        if (answer.hasExtra) {
            // The url is rebuilt from the local file in extra, not from the server url.
            answerStruct.put("url", "file://" + Utils.removeUserFileIdFromFilePath(answer.extra));
        }

        // Written as 1 or 0 to match fromJSON, which parses the value and tests it for being above
        // zero.
        answerStruct.put("excludeRandomize", answer.excludeRandomize ? 1 : 0);

        answerStruct.put("parentOptionText", answer.parentOptionText);

        if (answer.dynamicExplode) {
            answerStruct.put("dynamicExplode", 1);
            answerStruct.put("dynamicExplodeLabel", answer.dynamicExplodeLabel);
        }

        if (answer.exclusiveOption)
            answerStruct.put("exclusiveOption", answer.exclusiveOption);

        answerStruct.put("score", answer.score);
        answerStruct.put("prefix", answer.prefix);
        answerStruct.put("suffix", answer.suffix);
        answerStruct.put("randomizationType", answer.randomizationType);
        answerStruct.put("orderNumber", answer.orderNumber);
        answerStruct.put("answerGroupID", answer.answerGroupId);

        return answerStruct;
    }


    /**
     * Appends the last (up to four) digits of the question id to the answer id. If the combined
     * length exceeds 10, length % 10 digits are cut from the question part; for example, answer
     * 1234567 with question 98765 gives tail 8765, length 11, excess 1, and result 1234567876.
     */
    public static int getFormattedAnswerId(int questionId, int answerId) {
        String qId = String.valueOf(questionId);
        // A question id shorter than four digits is used whole; for example, 42 stays 42.
        String base10PowerQId = qId.substring(Math.max(0, qId.length() - 4), qId.length());
        String ansId = String.valueOf(answerId);

        int qAnsIdLength = ansId.length() + base10PowerQId.length();

        if (qAnsIdLength > 10) {
            int excess_length = qAnsIdLength % 10;
            String final_base10PowerQId = base10PowerQId.substring(0, base10PowerQId.length() - excess_length);
            String formatted_ans_Id = ansId + final_base10PowerQId;
            return Integer.parseInt(formatted_ans_Id);
        } else {
            String formatted_ans_Id = ansId + base10PowerQId;
            return Integer.parseInt(formatted_ans_Id);
        }
    }

    /**
     * Inverts getFormattedAnswerId by cutting the question id's last (up to four) digits; it is
     * correct only when no question digits were dropped.
     */
    public static int getDeformattedAnswerId(int questionId, int formattedAnswerId) {
        String qId = String.valueOf(questionId);
        String base10PowerQId = qId.substring(Math.max(0, qId.length() - 4), qId.length());
        String formatted_ans_Id = String.valueOf(formattedAnswerId);
        // For example, question 123456 and packed id 783456 drop the four trailing characters 3456
        // and give back 78.
        String deformatted_ans_Id = formatted_ans_Id.substring(0, formatted_ans_Id.length() - base10PowerQId.length());

        return Integer.parseInt(deformatted_ans_Id);
    }

    @Override
    public String toString() {
        // Returns the decoded option text, so printing or concatenating an Answer shows that text.
        return text;
    }
}
