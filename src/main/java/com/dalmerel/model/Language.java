/*
 * Describes one language option row tied to a question and gives the content URI and MIME types
 * through which rows under the "languages" path are addressed.
 */
package com.dalmerel.model;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.Serializable;

public class Language extends BaseModel implements Serializable{
	private static final long serialVersionUID = 4270932732L;

	public static final String BASE_PATH = "languages";
	public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + ":///" + BASE_PATH);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.dalmerel." + Language.BASE_PATH;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.dalmerel.language";

	/**
	 * These differ from the code pairs used by the other models here (130/131, 140/141, 150/151).
	 */
	public static final int LANGUAGE = 80;
	public static final int LANGUAGE_ID = 81;

	public int _id;
	public int id;
	public int questionID;
	public String text = "";
	public boolean excludeRandomize;
	public boolean dynamicExplode;
	public boolean hasExtra;
	public Object extra;
	public boolean otherOption;

	public String parentOptionText = "";

	public static class Columns extends BaseColumn {
		public static final String ID = "id";
		public static final String QUESTION_ID = "questionID";
		/**
		 * The text field is stored under the column name "aText", not "text".
		 */
		public static final String TEXT = "aText";
		public static final String EXCLUDE_RANDOMIZE = "excludeRandomize";
		public static final String DYNAMIC_EXPLODE = "dynamicExplode";
		public static final String HAS_EXTRA = "hasExtra";
		public static final String EXTRA = "extra";
		public static final String OTHER_OPTION = "otherOption";
		public static final String PARENT_OPTION_TEXT = "parentOptionText";
	}
}
