/*
 * Holds one customer record (email, preferred language name and id, client and server versions,
 * last sync, device key, sync service and an SMS survey id) together with the content URI, the
 * MIME type and the column name constants.
 */
package com.dalmerel.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * The Model class for CustomerInfo
 *
 */
@SuppressWarnings("serial")
public class CustomerInfo extends BaseModel implements Serializable {

    public static final int CUSTOMER_INFO = 10;
    public static final int CUSTOMER_INFO_ID = 11;

    public static final String BASE_PATH = "customer_infos";
    public static final Uri CONTENT_URI = Uri.parse("content:///" + BASE_PATH);
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.dalmerel.customer_infos";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.dalmerel.customer_info";

    private static final long serialVersionUID = 4070932732L;
    public int id = 0;
    public String emailAddress;
    /**
     * preferredLanguage and syncService default to empty; the other strings stay null until set.
     */
    public String preferredLanguage = "";
    public int preferredLangaugeId;
    public String clientVersion;
    public String serverVersion;
    public String lastSync;
    public String deviceKey;
    public String syncService = "";
    public long smsSurveyID;

    public static class Columns extends BaseColumn {
        public static final String PREFERRED_LANGUAGE_ID = "preferredLangaugeId";
        /**
         * The field id is stored in the customerID column. The version, device key and SMS survey
         * id columns use snake_case, while the rest match the field names.
         */
        public static final String ID = "customerID";
        public static final String EMAIL_ADDRESS = "emailAddress";
        public static final String PREFERRED_LANGUAGE = "preferredLanguage";
        public static final String CLIENT_VERSION = "client_version";
        public static final String SERVER_VERSION = "server_version";
        public static final String LAST_SYNC = "lastSync";
        public static final String DEVICE_KEY = "device_key";
        public static final String SYNC_SERVICE = "syncService";
        public static final String SMS_SURVEY_ID = "sms_survey_id";
    }

}
