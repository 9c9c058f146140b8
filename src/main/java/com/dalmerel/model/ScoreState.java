/*
 * Holds one numeric score for a section index within a session; the second constructor sets every
 * field except id.
 */
package com.dalmerel.model;

public class ScoreState extends BaseModel {

    public int id;

    public int sectionIDX;
    public long sessionID;
    public double value;

    public ScoreState() {
    }

    public ScoreState(final int sectionIDX, final long sessionID, final double value) {
        this.sectionIDX = sectionIDX;
        this.sessionID = sessionID;
        this.value = value;
    }


    public static class Columns extends BaseColumn {
        public static final String ID = android.provider.BaseColumns._ID;
        public static final String SECTION_IDX = "sectionIDX";
        public static final String VALUE = "value";
        /**
         * The column is "session_id" although the field is sessionID.
         */
        public static final String SESSION_ID = "session_id";
    }
}
