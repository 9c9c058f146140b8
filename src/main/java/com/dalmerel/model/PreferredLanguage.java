/*
 * Holds one preferred-language option; fromJson fills only id and value from a fastjson object and
 * leaves the other fields at their defaults.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class PreferredLanguage extends BaseModel implements Serializable {

    private static final long serialVersionUID = -1248010316208893660L;

    public int id;
    public int languageId;
    public int orderNum;
    public String languageName;
    public String value;
    public String status;
    public String alternateValue;

    /**
     * Returns status rather than the name or value, so anything that renders items through
     * toString shows status, and shows null when status was never set.
     */
    @Override
    public String toString() {
        return this.status;
    }

    public static PreferredLanguage fromJson(JSONObject preferredLanguageStruct) {
        PreferredLanguage preferredLanguage = new PreferredLanguage();
        preferredLanguage.id = preferredLanguageStruct.getIntValue("id");
        preferredLanguage.value = preferredLanguageStruct.getString("value");

        return preferredLanguage;
    }

    public static class Column {
        public final static String ID = "id";
        public final static String VALUE = "value";
    }
}
