/*
 * Records the outcome of syncing one session's responses: the survey, session, device and response
 * set involved, plus the status, time and message.
 */
package com.dalmerel.model;

public class SyncLogs extends BaseModel {
    public long surveyId;
    public long sessionId;
    public String deviceKey;
    public String syncStatus;
    public String syncDateTime;
    public long responseSetId;
    public String message;
    public int id;

    /**
     * Column names matching the fields above, with the row id stored under "_id".
     */
    public static class Columns extends BaseColumn{
        public static final String ID = "_id";
        public static final String SURVEY_ID = "surveyId";
        public static final String SESSION_ID = "sessionId";
        public static final String DEVICE_KEY = "deviceKey";
        public static final String SYNC_STATUS = "syncStatus";
        public static final String SYNC_DATE_TIME = "syncDateTime";
        public static final String RESPONSE_SET_ID = "responseSetId";
        public static final String MESSAGE = "message";
    }
}
