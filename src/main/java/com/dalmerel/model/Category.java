/*
 * Holds one category text of a question within a survey and converts it from and to JSON. The
 * question and survey ids come from the caller, not from the input object.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONObject;
import com.dalmerel.utils.Utils;

public class Category extends BaseModel {
    public long id;
    public String text;
    public int questionId;
    public long surveyId;

    public static class Columns extends BaseColumn {
        public static final String ID = "id";
        public static final String TEXT = "text";
        public static final String QUESTION_ID = "questionId";
        public static final String SURVEY_ID = "surveyId";
    }

    public static Category fromJSON(JSONObject categoryObject, int questionID, long surveyID) throws Exception {
        Category category = new Category();
        if (categoryObject.containsKey("text")) {
            String catText = categoryObject.getString("text");
            // Newlines become <br> before HTML decoding, so line breaks survive as markup; for
            // example, A, newline, B becomes A<br>B.
            catText = catText.replace("\n", "<br>");
            category.text = catText;
            category.text = Utils.decodeHtmlAndReplaceSrcToLocalFile(category.text);
        }
        if (categoryObject.containsKey("id"))
            category.id = categoryObject.getInteger("id");

        category.questionId = questionID;
        category.surveyId = surveyID;

        return category;
    }

    public static JSONObject toJSON(Category category) {
        JSONObject categoryObject = new JSONObject();

        categoryObject.put("id", category.id);
        categoryObject.put("text", category.text);
        // Written as questionId and surveyId, matching the Columns names rather than fromJSON's
        // parameter names.
        categoryObject.put("questionId", category.questionId);
        categoryObject.put("surveyId", category.surveyId);

        return categoryObject;
    }
}
