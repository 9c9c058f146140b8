/*
 * Holds one message (text, two type codes, user and time) together with the content URI, MIME
 * types and codes 150 and 151 for the "messages" path.
 */
package com.dalmerel.model;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.Serializable;
import java.sql.Timestamp;

public class Messages extends BaseModel implements Serializable {

	private static final long serialVersionUID = -3662119750033494415L;

	public static final String BASE_PATH = "messages";
	/**
	 * With two slashes, Uri.parse takes "messages" as the authority and leaves the path empty,
	 * whereas the other models here use three slashes and put their name in the path.
	 */
	public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + BASE_PATH);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.dalmerel." + Messages.BASE_PATH;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.dalmerel.message";

	public static final int MESSAGE = 150;
	public static final int MESSAGE_ID = 151;

	public Timestamp timeStamp;
	public String messageText;
	public int messageType;
	public int messageTypeInternal;
	public String userId;

	public static class Columns extends BaseColumn {
		public static final String TIME_STAMP = "timeStamp";
		public static final String MESSAGE_TEXT = "messageText";
		public static final String MESSAGE_TYPE = "messageType";
		public static final String MESSAGE_TYPE_INTERNAL = "messageTypeInternal";
		public static final String USER_ID = "userId";
	}
}
