package com.dalmerel.model;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The Model class for sms states, a state contains parameters that sent by an SMS
 *
 * @see Serializable
 */
public class SMSState extends BaseModel implements Serializable {

    /**
     * serial version id for this object, used to compatible for late serialize/deserialize operations
     */
    private static final long serialVersionUID = 4770932732l;

    public static final String BASE_PATH = "smsstates";
    public static final Uri CONTENT_URI = Uri.parse("content:///" + BASE_PATH);
    public static final int SMSSTATE = 100;

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.dalmerel.smsstates";
    public static final int SMSSTATE_ID = 101;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.dalmerel" +
                                                   ".smsstate";
    /**
     * The unique id for the newly added SMS State.
     */
    public int _id;

    /**
     * The sender extracted from the SMS
     */
    public String sender;

    /**
     * The timestamp when a SMS came
     */
    public Timestamp timestamp;

    /**
     * The question association to this state
     */
    public int questionID;

    /**
     * Which survey this sms state belongs to
     */
    public int surveyID;

    /**
     * The database column names use snake case here, unlike the camel case Java fields, so queries
     * must use these constants.
     */
    public static class Columns extends BaseColumn {
        public static final String ID = android.provider.BaseColumns._ID;
        public static final String SENDER = "sender";
        public static final String TIMESTAMP = "timestamp";
        public static final String QUESTION_ID = "question_id";
        public static final String SURVEY_ID = "survey_id";
    }
}
