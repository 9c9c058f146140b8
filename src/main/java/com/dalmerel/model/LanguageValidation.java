/*
 * Represents one allowed value for a language entry, with its status and order, and turns it into
 * JSON. Its string form is the status alone.
 */
package com.dalmerel.model;

import android.content.ContentResolver;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class LanguageValidation extends BaseModel implements Serializable {

	private static final long serialVersionUID = 8442237780488458103L;

	public static final String BASE_PATH = "language_validations";
	public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + ":///" + BASE_PATH);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.dalmerel." + LanguageValidation.BASE_PATH;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.dalmerel.language_validation";

	public static final int LANGUAGE_VALIDATION = 140;
	public static final int LANGUAGE_VALIDATION_ID = 141;

	public int id;
	public int languageId;
	public String alternateValue;
	public String status;
	public String value;
	/**
	 * Written as given; nothing here sorts by it.
	 */
	public int orderNum;
	public String languageName;

	/**
	 * Named Column and not based on BaseColumn, unlike the Columns classes of the other models
	 * here.
	 */
	public static final class Column {
		public static final String ID = "id";
		public static final String LANGUAGE_ID = "languageID";
		public static final String ALTERNATE_VALUE = "alternateValue";
		public static final String STATUS = "status";
		public static final String VALUE = "value";
		public static final String ORDER_NUM = "orderNum";
		public static final String LANGUAGE_NAME = "languageName";
	}

	@Override
	public String toString() {
		return status;
	}
	/**
	 * Keys come from Column. languageName is not written, so a reader of this JSON gets no name.
	 */
	public static JSONObject toJSON(LanguageValidation languageValidation) {
		JSONObject job = new JSONObject();
		job.put(Column.ID, languageValidation.id);
		job.put(Column.LANGUAGE_ID, languageValidation.languageId);
		job.put(Column.ALTERNATE_VALUE, languageValidation.alternateValue);
		job.put(Column.STATUS, languageValidation.status);
		job.put(Column.VALUE, languageValidation.value);
		job.put(Column.ORDER_NUM, languageValidation.orderNum);
		return job;
	}
}
