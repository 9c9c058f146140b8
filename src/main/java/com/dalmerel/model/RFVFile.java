/*
 * Describes a downloadable reference-data file, such as postal codes or universities, and builds
 * it from JSON. fromJSON copies whichever of "path", "type", "version" and "limit" are present
 * and, when a type is given, derives the local SQLite file name from it through getFileName.
 * COLUMNS holds the column names for the rfv_file table.
 */
package com.dalmerel.model;

import android.provider.BaseColumns;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class RFVFile extends BaseModel {

    public static final String TABLE_NAME = "rfv_file";
    /**
     * Integer type codes from the JSON "type" key; no constant has the value 11, so a type of 11
     * gets an empty file name.
     */
    public static final int REFERENCEDATA_SUBTYPE_USZIP = 1;
    public static final int REFERENCEDATA_SUBTYPE_CAZIP = 2;
    public static final int REFERENCEDATA_SUBTYPE_AUZIP = 3;
    public static final int REFERENCEDATA_SUBTYPE_USUNIVERSITY = 4;
    public static final int REFERENCEDATA_SUBTYPE_CANADAUNIVERSITY = 5;
    public static final int REFERENCEDATA_SUBTYPE_USCANADAUNIVERSITY = 6;
    public static final int REFERENCEDATA_SUBTYPE_GERMANYZIP = 7;
    public static final int REFERENCEDATA_SUBTYPE_FRANCEZIP = 8;
    public static final int REFERENCEDATA_SUBTYPE_JAPANZIP = 9;
    public static final int REFERENCEDATA_SUBTYPE_BRAZILZIP = 10;
    public static final int REFERENCEDATA_SUBTYPE_BElGIUMZIP = 12;

    public String url;
    public String filename;
    public String limit;
    public int type;
    /**
     * Defaults to 1 and is overwritten only when the JSON has a "version" key.
     */
    public int version = 1;

    public static final class COLUMNS {
        public static final String _ID = BaseColumns._ID;
        public static final String URL = "url";
        public static final String TYPE = "type";
        public static final String LIMIT = "limit";
        public static final String VERSION = "version";
        /**
         * The column is "fileName" while the field is spelled filename.
         */
        public static final String FILE_NAME = "fileName";
    }

    public static RFVFile fromJSON(final JSONObject rfvJSON) throws JSONException {
        RFVFile rfvFile = new RFVFile();

        // Every key is optional; without "type", type stays 0 and filename stays null, because
        // getFileName is called only in that branch.
        if(rfvJSON.containsKey("path")) {
            rfvFile.url = rfvJSON.getString("path");
        }
        if(rfvJSON.containsKey("type")) {
            // getIntValue returns a primitive, so a null "type" value becomes 0, which getFileName
            // maps to "".
            rfvFile.type = rfvJSON.getIntValue("type");
            rfvFile.filename = getFileName(rfvFile.type);
        }
        if(rfvJSON.containsKey("version")) {
            rfvFile.version = rfvJSON.getIntValue("version");
        }
        if(rfvJSON.containsKey("limit")) {
            rfvFile.limit = rfvJSON.getString("limit");
        }

        return rfvFile;
    }

    /**
     * Maps a type code to its local database file name, for example 7 to "Germany.sqlite"; any
     * unlisted code, including 0 and 11, falls through to default and returns "".
     */
    private static String getFileName(int type){
        String filename = "";
        switch (type) {
            case REFERENCEDATA_SUBTYPE_USZIP:
                filename = "US.sqlite";
                break;
            case REFERENCEDATA_SUBTYPE_CAZIP:
                filename = "Canada.sqlite";
                break;
            case REFERENCEDATA_SUBTYPE_AUZIP:
                filename = "Australia.sqlite";
                break;
            case REFERENCEDATA_SUBTYPE_USUNIVERSITY:
                filename = "USUniversity.sqlite";
                break;
            case REFERENCEDATA_SUBTYPE_CANADAUNIVERSITY:
                filename = "CanadaUniversity.sqlite";
                break;
            case REFERENCEDATA_SUBTYPE_USCANADAUNIVERSITY:
                filename = "USCanadaUniversity.sqlite";
                break;
            case REFERENCEDATA_SUBTYPE_GERMANYZIP:
                filename = "Germany.sqlite";
                break;
            case REFERENCEDATA_SUBTYPE_JAPANZIP:
                filename = "Japan.sqlite";
                break;
            case REFERENCEDATA_SUBTYPE_BRAZILZIP:
                filename = "Brazil.sqlite";
                break;
            case REFERENCEDATA_SUBTYPE_FRANCEZIP:
                filename = "France.sqlite";
                break;
            case REFERENCEDATA_SUBTYPE_BElGIUMZIP:
                filename = "Belgium.sqlite";
                break;
            default:
                break;
        }
        return filename;
    }
}
