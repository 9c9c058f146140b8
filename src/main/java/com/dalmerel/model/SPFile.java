/*
 * Describes a file by URL, name and content length, together with the content-provider path, URI,
 * match codes and MIME types for the spfiles collection and its single rows.
 */
package com.dalmerel.model;

import android.content.ContentResolver;
import android.net.Uri;

public class SPFile extends BaseModel {

    public static final String BASE_PATH = "spfiles";
    public static final Uri CONTENT_URI = Uri.parse("content:///" + BASE_PATH);
    public static final int SPFILE = 160;
    public static final int SPFILE_ID = 161;
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.dalmerel" +
                                                      ".spfiles";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.dalmerel" +
                                                           ".spfile";

    public String fileUrl;
    public String fileName;
    public int contentLength;

    /**
     * Column names equal the field names; unlike the other models, this class does not extend
     * BaseColumn.
     */
    public static  final class Columns{
        public static final String FILE_URL = "fileUrl";
        public static final String FILE_NAME = "fileName";
        public static final String CONTENT_LENGTH = "contentLength";
    }

}
