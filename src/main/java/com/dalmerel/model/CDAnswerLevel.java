/*
 * Holds one feature and level pair of a conjoint answer option and converts it from and to JSON.
 * fromJSON copies the optional feature and level keys and takes answerId and questionId from the
 * parent Answer, so that parent must already have its ids set. toJSON writes back only the feature
 * and level fields. The comparator orders levels by featureIndex; Answer.fromJSON uses it before
 * storing the levels.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

public class CDAnswerLevel extends BaseModel {

    public int answerId;
    public String featureText = "";
    public int featureId;
    public String levelText = "";
    public int levelId;
    public int featureIndex;
    public int questionId;
    public static Comparator<CDAnswerLevel> cdAnswerLevelComparator = new Comparator<CDAnswerLevel>() {
        @Override
        public int compare(CDAnswerLevel cdAnswerLevel1, CDAnswerLevel cdAnswerLevel2) {
            // Sorts ascending by featureIndex; for example, indexes 2, 0, 1 become 0, 1, 2. Equal
            // indexes compare as 0, and Collections.sort keeps them in input order.
            return cdAnswerLevel1.featureIndex - cdAnswerLevel2.featureIndex;
        }
    };

    public static final class Columns extends BaseColumn {
        public static final String _ID = "_id";
        public static final String ANSWER_ID = "answerId";
        public static final String FEATURE_TEXT = "featureText";
        public static final String FEATURE_ID = "featureId";
        public static final String LEVEL_TEXT = "levelText";
        public static final String LEVEL_ID = "levelId";
        public static final String FEATURE_INDEX = "featureIndex";
        public static final String QUESTION_ID = "questionId";
    }

    public static CDAnswerLevel fromJSON(
            JSONObject answerLevelJSONObject,
            Answer parentAnswer
    ) throws Exception {
        CDAnswerLevel answerLevel = new CDAnswerLevel();
        if (answerLevelJSONObject.containsKey("featureText"))
            answerLevel.featureText = answerLevelJSONObject.getString("featureText");
        // The JSON keys featureID and levelID end in upper-case ID while the fields end in Id;
        // toJSON uses the same JSON keys, so its output reads back.
        if (answerLevelJSONObject.containsKey("featureID"))
            answerLevel.featureId = answerLevelJSONObject.getInteger("featureID");
        if (answerLevelJSONObject.containsKey("levelText"))
            answerLevel.levelText = answerLevelJSONObject.getString("levelText");
        if (answerLevelJSONObject.containsKey("levelID"))
            answerLevel.levelId = answerLevelJSONObject.getInteger("levelID");
        if (answerLevelJSONObject.containsKey("featureIndex"))
            answerLevel.featureIndex = answerLevelJSONObject.getInteger("featureIndex");

        // Copied from the parent, so for a conjoint question answerId is the packed id.
        answerLevel.answerId = parentAnswer.id;
        answerLevel.questionId = parentAnswer.questionID;

        return answerLevel;
    }

    public static JSONObject toJSON(
            CDAnswerLevel answerLevel
    ) throws JSONException {
        JSONObject answerLevelJson = new JSONObject();

        answerLevelJson.put("featureText", answerLevel.featureText);
        answerLevelJson.put("featureID", answerLevel.featureId);
        answerLevelJson.put("levelID", answerLevel.levelId);
        answerLevelJson.put("levelText", answerLevel.levelText);
        answerLevelJson.put("featureIndex", answerLevel.featureIndex);

        return answerLevelJson;
    }
}
