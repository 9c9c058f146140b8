/*
 * Holds one named server setting row and builds JSON from it. toJSON copies id, name and value,
 * returning an empty object if anything throws. getServerSettingObj looks the setting up by name
 * through GlobalDataManager and wraps its value with fixed -1 id and parentId. Any failure there
 * is printed and the partly built object is returned.
 */
package com.dalmerel.model;

import android.net.Uri;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dalmerel.manager.GlobalDataManager;

import java.io.Serializable;

public class ServerSetting extends BaseModel implements Serializable {

    private static final long serialVersionUID = 4670932732L;
    public static final String BASE_PATH = "server_settings";

    public static final Uri CONTENT_URI = Uri.parse("content:///server_settings");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.dalmerel.server_settings";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.dalmerel.server_setting";

    public static final int SERVER_SETTING = 110;
    public static final int SERVER_SETTING_ID = 111;

    public static class Columns extends BaseColumn {
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String VALUE = "value";
    }

    public int _id;
    public String name;
    public String value;

    public static JSONObject toJSON(ServerSetting serverSetting) throws JSONException {
        try {
            JSONObject json = new JSONObject();
            // The JSON key is "id" while the stored column is "_id".
            json.put("id", serverSetting._id);
            json.put("name", serverSetting.name);
            json.put("value", serverSetting.value);
            return json;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * A lookup that throws, or returns null so that reading value throws, stops before the first
     * put, so the result is an empty object. The value is written twice, under value and
     * serverValue.
     */
    public static JSONObject getServerSettingObj(String name) {
        JSONObject jObj = new JSONObject();

        try {
            ServerSetting serverSetting = GlobalDataManager.getInstance().getServerSettingTable().getServerSettingsByName(name);
            String settingVal = serverSetting.value;
            jObj.put("id", -1);
            jObj.put("value", settingVal);
            jObj.put("parentId", -1);
            jObj.put("name", name);
            jObj.put("serverValue", settingVal);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jObj;
    }
}
