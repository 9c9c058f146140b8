/*
 * Records one logged application error (id, timestamp, module, message and details) together with
 * the column names used to store it.
 */
package com.dalmerel.model;

import java.io.Serializable;

/**
 * The Model class for ApplicationError
 *
 */
@SuppressWarnings("serial")
public class ApplicationError extends BaseModel implements Serializable {

    private static final long serialVersionUID = 4980932732L;

    public int id;
    public long timestamp;
    public String module;
    public String message;
    public String details;

    public static class Columns extends BaseColumn {
        public static final String ID = "_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String MODULE = "module";
        public static final String MESSAGE = "message";
        public static final String DETAILS = "details";
    }

    /**
     * Joins the five fields with " | "; for example, 3 | 1000 | sync | failed | none. A null field
     * appears as the word null.
     */
    public String toDisplayString() {
        return id + " | " + timestamp + " | " + module + " | " + message + " | " + details;
    }


}
