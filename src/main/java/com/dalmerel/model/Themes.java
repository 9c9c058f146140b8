/*
 * Holds a theme's id, name and color value, with column names for storage and conversion to and
 * from fastjson objects keyed id, name and hexColorCode.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Themes extends BaseModel implements Serializable {

    public int themeId;
    public String name;
    /**
     * May hold several comma-separated colors, e.g. "#fff,#000", which toJSON trims to "#fff".
     */
    public String hexColorValue;

    public static class Columns extends BaseColumn {
        public static final String THEME_ID = "themeId";
        public static final String NAME = "name";
        public static final String HEX_COLOR_VALUE = "hexColorValue";
    }


    /**
     * Each key is optional; an absent one leaves its field at the default, 0 for themeId and null
     * otherwise, so an empty object yields an unnamed theme 0.
     */
    public static Themes fromJson(JSONObject json) throws JSONException {
        Themes row = new Themes();

        if (json.containsKey("id")) {
            row.themeId = json.getInteger("id");
        }
        if (json.containsKey("name")) {
            row.name = json.getString("name");
        }
        if (json.containsKey("hexColorCode")) {
            row.hexColorValue = json.getString("hexColorCode");
        }
        return row;
    }

    public static JSONObject toJSON(Themes theme) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", theme.themeId);
        json.put("name", theme.name);
        // only the first color of a comma separated list is sent; a theme without one sends none
        json.put("hexColorCode", theme.hexColorValue != null ? theme.hexColorValue.split(",")[0] : null);
        return json;
    }
}
