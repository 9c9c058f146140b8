/*
 * Holds one settings entry as loaded for offline use (its id, parent id, identifier, display item
 * type, and local and server values) and turns it into a fastjson object with toJSON. Nested
 * classes supply the database column names, the item type enum with its stored integer codes and
 * resolve lookup, and the numeric ids of the individual settings. toJSON reads only the public
 * fields, so callers fill them either through the full constructor or directly after the empty
 * one.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

@SuppressWarnings("serial")
public class OfflineSettings extends BaseModel {
    public int id;
    public String value;
    public int parentId;
    public String serverIdentifier;
    public SettingItemType settingItemType;
    public String serverValue;

    public OfflineSettings() {

    }

    public OfflineSettings(int id, String value, int parentId, String serverIdentifier, SettingItemType settingItemType, String serverValue) {
        this.id = id;
        this.value = value;
        this.parentId = parentId;
        this.serverIdentifier = serverIdentifier;
        this.settingItemType = settingItemType;
        this.serverValue = serverValue;
    }

    /**
     * Writes id, value, parentId, the identifier under the key "name", and serverValue;
     * settingItemType is not written. Any exception raised while building the object is printed
     * and an empty object is returned instead. This includes the NullPointerException from a null
     * argument, so no exception leaves this method.
     */
    public static JSONObject toJSON(OfflineSettings serverSetting) throws JSONException
    {
        try {
            JSONObject json = new JSONObject();
            json.put("id", serverSetting.id);
            json.put("value", serverSetting.value);
            json.put("parentId", serverSetting.parentId);
            json.put("name", serverSetting.serverIdentifier);
            // A null or empty serverValue is sent as the string "true", so the output carries a
            // serverValue key in both branches.
            if (serverSetting.serverValue == null || serverSetting.serverValue.isEmpty()) {
                json.put("serverValue", "true");
            } else {
                json.put("serverValue", serverSetting.serverValue);
            }

            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JSONObject();

    }

    public static final class COLUMNS {
        public final static String _ID = "_id";
        public final static String ID = "id";
        public final static String PARENT_ID = "parent_id";
        public final static String VALUE = "value";
        public final static String SERVER_IDENTIFIER = "server_identifier";
        public final static String SETTING_ITEM_TYPE = "setting_item_type";
    }

    /**
     * Each constant carries the integer code used when the type is stored; the codes run from 0 to
     * 5 in declaration order.
     */
    public enum SettingItemType {
        TEXT_FIELD(0),
        LABEL_AND_DISCLOSURE(1),
        DISCLOSURE(2),
        SWITCH(3),
        LABEL(4),
        HEADING(5);

        private final int value;

        SettingItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Searches values() one by one and compares codes. For example, resolve(3) yields SWITCH,
         * while a code with no constant, such as 9, yields null, so callers must handle null.
         */
        public static SettingItemType resolve(int value){
            for(SettingItemType s : SettingItemType.values()) {
                if(s.getValue() == value)
                    return s;
            }
            return null;
        }
    }

    public static class SettingIDs {
        public final static int DEVICE_SETTINGS = 0;
        public final static int DEVICE_KEY_MAJOR = 1;
        public final static int PREFERRED_LANGUAGE = 2;
        public final static int LOCATION_AND_SYNC = 3;
        public final static int SURVEY_SETTINGS = 4;
        public final static int NAVIGATION = 5;
        public final static int RESPONSE = 6;
        public final static int EXPORT = 7;
        public final static int INFO = 8;
        public final static int ABOUT_US = 9;
        public final static int SUPPORT = 10;
        public final static int UUID = 11;
        public final static int PRIVACY_AND_POLICY = 12;
        public final static int CAPTURE_LOCATION = 302;
        public final static int ONLINE_CONNECT = 301;
        public final static int PASSWORD = 102;
        public final static int DISABLE_BACK_BUTTON = 502;
        public final static int LOOP_SURVEY = 501;
        public final static int RESPONSE_VIEWER = 601;
        public final static int REVIEW_RESPONSE = 602;
        public final static int EDIT_RESPONSE = 603;
        public final static int DISABLE_DASHBOARD = 604;
        public final static int DEVICE_KEY_MINOR = 101;
        public final static int EXPORT_AS_PDF = 701;
        public final static int EXPORT_FOR_MANUAL_UPLOAD = 702;
        public final static int FaqComponent = 1002;
        public final static int CONTACT_SUPPORT = 1001;

    }
}
