/*
 * Holds one indexed string value attached to a session, together with the Android content URI, the
 * MIME type constants and the column names for storing it.
 */
package com.dalmerel.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * The Model class for CustomVariable
 *
 */
@SuppressWarnings("serial")
public class CustomVariable extends BaseModel implements Serializable {

    public static final String BASE_PATH = "custom_variables";
    public static final Uri CONTENT_URI = Uri.parse("content:///" + BASE_PATH);
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.dalmerel.custom_variables";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.dalmerel.custom_variable";
    private static final long serialVersionUID = 4170932732L;
    public static final int CUSTOM_VARIABLE = 90;
    public static final int CUSTOM_VARIABLE_ID = 91;
    /**
     * id is stored in the _id column and sessionID in session_id; the three-argument constructor
     * leaves id at 0.
     */
    public int id;
    public int idx;
    public long sessionID;
    /**
     * Defaults to empty, so the no-argument constructor yields id 0, idx 0, sessionID 0 and an
     * empty value.
     */
    public String value = "";

    public CustomVariable() {
    }

    public CustomVariable(int _idx, long _sessionID, String _value) {
        super();
        this.idx = _idx;
        this.sessionID = _sessionID;
        this.value = _value;
    }

    public static class Columns extends BaseColumn {
        public static final String ID = "_id";
        public static final String IDX = "idx";
        public static final String SESSION_ID = "session_id";
        public static final String VALUE = "value";
    }
}
