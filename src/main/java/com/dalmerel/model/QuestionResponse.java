/*
 * Holds one stored survey answer and moves it between three forms: an Android Parcel, the database
 * columns named in Columns, and the JSON objects read by fromJSON and built by toJSON. The private
 * Parcel constructor and writeToParcel must read and write the same fields in the same order. Both
 * JSON methods branch on qType from QuestionTypesInResponses, so the generic answer,
 * sourceAnswerID and extraData fields carry type-specific keys such as "rank", "date", "stepIndex"
 * or "categoryID".
 */
package com.dalmerel.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.dalmerel.backupAndExport.QuestionTypesInResponses;
import com.dalmerel.utils.Utils;

import java.io.Serializable;

public class QuestionResponse extends BaseModel implements Parcelable, Serializable {

    /**
     * serial version id for this object, used to compatible for late serialize/deserialize operations
     */
    private static final long serialVersionUID = 4470932732l;

    public static final String BASE_PATH = "responses";
    /**
     * Built from BASE_PATH with no authority segment, so renaming BASE_PATH also changes this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content:///" + BASE_PATH);
    /**
     * Codes for the collection and single-row forms of this path, kept apart from the codes other
     * models here use, such as 100/101 in SMSState and 160/161 in SPFile.
     */
    public static final int RESPONSE = 70;
    public static final int RESPONSE_ID = 71;
    /**
     * MIME type for a list of responses; CONTENT_ITEM_TYPE below is the single-row counterpart.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.dalmerel.responses";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.dalmerel.response";

    /**
     * @see Parcelable
     */
    public static final Creator<QuestionResponse> CREATOR = new Creator<QuestionResponse>() {
        @Override
        public QuestionResponse createFromParcel(final Parcel source) {
            return new QuestionResponse(source);
        }

        @Override
        public QuestionResponse[] newArray(final int size) {
            return new QuestionResponse[size];
        }
    };
    public int id;
    public long sessionID;
    public long sectionID;
    public int questionID;
    public int answerID;

    public String answer;
    /**
     * Starts empty, but fromJSON replaces it with whatever getString returns, which is null when
     * the key is absent.
     */
    public String dynamicText = ""; // dynamicExplodeText in JSON
    public String excludeRandomize = ""; // excludeRandomize in JSON
    public int qType;
    /**
     * Holds the heatmap source answer ID, or the step index for max-diff questions; other types
     * leave it 0.
     */
    public long sourceAnswerID;
    /**
     * Per-type payload: the "isSelected" value for max-diff, or a small JSON string such as
     * {"categoryID":12} for card sorting.
     */
    public String extraData;

    public QuestionResponse() {
    }


    /**
     * Each name equals its field's name except ID, which maps id to Android's _id column.
     */
    public static class Columns extends BaseColumn {
        public static final String ID = android.provider.BaseColumns._ID;
        public static final String SESSION_ID = "sessionID";
        public static final String SECTION_ID = "sectionID";
        public static final String QUESTION_ID = "questionID";
        public static final String ANSWER_ID = "answerID";
        public static final String DYNAMIC_TEXT = "dynamicText";
        public static final String EXCLUDE_RANDOMIZE = "excludeRandomize";
        public static final String QUESTION_TYPE = "qType";
        public static final String ANSWER = "answer";
        public static final String SOURCE_ANSWER_ID = "sourceAnswerID";
        public static final String EXTRA_DATA = "extraData";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    private QuestionResponse(final Parcel source) {
        this.id = source.readInt();
        this.sessionID = source.readLong();
        this.sectionID = source.readLong();
        this.questionID = source.readInt();
        this.answerID = source.readInt();
        this.answer = source.readString();
        this.dynamicText = source.readString();
        this.excludeRandomize = source.readString();
        this.qType = source.readInt();
        this.sourceAnswerID = source.readLong();
        this.extraData = source.readString();

    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only primitives and strings, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {

        // Keep this order matched with the Parcel constructor.
        out.writeInt(this.id);
        out.writeLong(this.sessionID);
        out.writeLong(this.sectionID);
        out.writeInt(this.questionID);
        out.writeInt(this.answerID);
        out.writeString(this.answer);
        out.writeString(this.dynamicText);
        out.writeString(this.excludeRandomize);
        out.writeInt(this.qType);
        out.writeLong(this.sourceAnswerID);
        out.writeString(this.extraData);

    }

    /**
     * Requires "sessionID", "sectionID", "questionID" and "answerID", because their boxed values
     * are unboxed into primitive fields and a missing key gives null, which throws
     * NullPointerException; "qType" is optional and stays 0 when absent. The id field is never
     * read here.
     */
    public static QuestionResponse fromJSON(JSONObject questionResponseJSON) {
        QuestionResponse questionResponse = new QuestionResponse();
        if (questionResponseJSON.containsKey("qType")) {
            questionResponse.qType = questionResponseJSON.getInteger("qType");
        }
        questionResponse.sessionID = questionResponseJSON.getLong("sessionID");
        questionResponse.sectionID = questionResponseJSON.getLong("sectionID");
        questionResponse.questionID = questionResponseJSON.getInteger("questionID");
        questionResponse.answerID = questionResponseJSON.getInteger("answerID");
        questionResponse.answer = questionResponseJSON.getString("answer");
        // answer is filled in layers: first from "answer", then a type-specific key replaces it,
        // and last a "url" key, if present, overrides both. A ranking row
        // {"answer":"x","rank":"2"} ends with answer "2".
        if (questionResponse.qType == QuestionTypesInResponses.TYPE_S_SUBTYPE_N_CONSTANT_SUM
                || questionResponse.qType == QuestionTypesInResponses.TYPE_R_RANKING
                || questionResponse.qType == QuestionTypesInResponses.TYPE_1_SUBTYPE_A_HEATMAP
                || questionResponse.qType == QuestionTypesInResponses.TYPE_C_CARD_SORTING
                || questionResponse.qType == QuestionTypesInResponses.TYPE_O_CARD_SORTING) {
            questionResponse.answer = questionResponseJSON.getString("rank");
        }

        if (questionResponse.qType == QuestionTypesInResponses.TYPE_E_SUBTYPE_A_DATE_TIME
                || questionResponse.qType == QuestionTypesInResponses.TYPE_E_SUBTYPE_B_DATETIME_CALENDAR) {
            questionResponse.answer = questionResponseJSON.getString("date");
        }

        if (questionResponse.qType == QuestionTypesInResponses.TYPE_P_SUBTYPE_A_TP_MOMENT_BY_MOMENT
                || questionResponse.qType == QuestionTypesInResponses.TYPE_P_SUBTYPE_B_TP_CUE_POINT) {
            questionResponse.answer = questionResponseJSON.getString("spTubepulse");
        }

        // Heatmap is also in the rank group above, so it takes answer from "rank" and
        // sourceAnswerID from "sourceAnswerID".
        if (questionResponse.qType == QuestionTypesInResponses.TYPE_1_SUBTYPE_A_HEATMAP) {
            questionResponse.sourceAnswerID = questionResponseJSON.getInteger("sourceAnswerID");
        } else if (questionResponse.qType == QuestionTypesInResponses.TYPE_Y_CONJOINT_MAX_DIFF) {
            // For max-diff the step index goes into sourceAnswerID and the selection flag into
            // extraData, the same keys toJSON writes back.
            questionResponse.sourceAnswerID = questionResponseJSON.getInteger("stepIndex");
            questionResponse.extraData = questionResponseJSON.getString("isSelected");
        }

        if (questionResponse.qType == QuestionTypesInResponses.TYPE_C_CARD_SORTING
                || questionResponse.qType == QuestionTypesInResponses.TYPE_O_CARD_SORTING) {
            JSONObject categoryIDJSON = new JSONObject();
            // categoryID arrives as a string and is parsed, so a non-numeric value throws
            // NumberFormatException; "12" is saved as extraData {"categoryID":12}, which toJSON
            // later parses back.
            categoryIDJSON.put("categoryID", Integer.parseInt(questionResponseJSON.getString("categoryID")));
            questionResponse.extraData = categoryIDJSON.toJSONString();
        }

        if (questionResponseJSON.containsKey("url")) {
            questionResponse.answer = questionResponseJSON.getString("url");
        }

        // Read for every type; when a key is absent the field becomes null instead of keeping its
        // "" default.
        questionResponse.dynamicText = questionResponseJSON.getString("dynamicExplodeText");
        questionResponse.excludeRandomize = questionResponseJSON.getString("excludeRandomize");

        return questionResponse;
    }

    /**
     * Mirrors fromJSON, but also writes id, passes sectionID through Utils.getDeformattedSectionId
     * with surveyID, and writes answer under "text" and "answer" for every type, alongside any
     * type-specific key.
     */
    public static JSONObject toJSON(QuestionResponse questionResponse, int surveyID) {
        JSONObject questionResponseJSON = new JSONObject();
        questionResponseJSON.put("id", questionResponse.id);
        questionResponseJSON.put("sessionID", questionResponse.sessionID);
        // strip the survey ID out of the stored section ID
        questionResponseJSON.put("sectionID", Utils.getDeformattedSectionId(questionResponse.sectionID, surveyID));
        questionResponseJSON.put("questionID", questionResponse.questionID);
        questionResponseJSON.put("answerID", questionResponse.answerID);
        questionResponseJSON.put("dynamicExplodeText", questionResponse.dynamicText);
        questionResponseJSON.put("excludeRandomize", questionResponse.excludeRandomize);
        questionResponseJSON.put("qType", questionResponse.qType);
        questionResponseJSON.put("text", questionResponse.answer);
        questionResponseJSON.put("answer", questionResponse.answer);

        // Same type groups and keys as in fromJSON; keep both lists matched so an exported row
        // reads back with the same answer.
        if (questionResponse.qType == QuestionTypesInResponses.TYPE_S_SUBTYPE_N_CONSTANT_SUM
                || questionResponse.qType == QuestionTypesInResponses.TYPE_R_RANKING
                || questionResponse.qType == QuestionTypesInResponses.TYPE_1_SUBTYPE_A_HEATMAP
                || questionResponse.qType == QuestionTypesInResponses.TYPE_C_CARD_SORTING
                || questionResponse.qType == QuestionTypesInResponses.TYPE_O_CARD_SORTING) {
            questionResponseJSON.put("rank", questionResponse.answer);
        }

        if (questionResponse.qType == QuestionTypesInResponses.TYPE_E_SUBTYPE_A_DATE_TIME
                || questionResponse.qType == QuestionTypesInResponses.TYPE_E_SUBTYPE_B_DATETIME_CALENDAR) {
            questionResponseJSON.put("date", questionResponse.answer);
        }

        if (questionResponse.qType == QuestionTypesInResponses.TYPE_P_SUBTYPE_A_TP_MOMENT_BY_MOMENT
                || questionResponse.qType == QuestionTypesInResponses.TYPE_P_SUBTYPE_B_TP_CUE_POINT) {
            questionResponseJSON.put("spTubepulse", questionResponse.answer);
        }

        if (questionResponse.qType == QuestionTypesInResponses.TYPE_1_SUBTYPE_A_HEATMAP) {
            questionResponseJSON.put("sourceAnswerID", questionResponse.sourceAnswerID);
        } else if (questionResponse.qType == QuestionTypesInResponses.TYPE_Y_CONJOINT_MAX_DIFF) {
            // The max-diff pair goes out under the keys fromJSON reads, "stepIndex" and
            // "isSelected".
            questionResponseJSON.put("stepIndex", questionResponse.sourceAnswerID);
            questionResponseJSON.put("isSelected", questionResponse.extraData);
        }

        if (questionResponse.qType == QuestionTypesInResponses.TYPE_C_CARD_SORTING
                || questionResponse.qType == QuestionTypesInResponses.TYPE_O_CARD_SORTING) {
            // Expects extraData in the form fromJSON writes; fastjson parses a small whole number
            // as Integer, so {"categoryID":12} exports categoryID 12.
            JSONObject categoryIDJSON = JSONObject.parseObject(questionResponse.extraData);
            questionResponseJSON.put("categoryID", ((Integer) categoryIDJSON.get("categoryID")).intValue());
        }

        // Written for every type, with the same value as "text" and "answer".
        questionResponseJSON.put("uri", questionResponse.answer);

        return questionResponseJSON;
    }
}
