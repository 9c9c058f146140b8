/*
 * Maps a custom device variable (index, type and text value) to and from JSON. The stored column
 * for index is "customVarIndex", while the JSON key is "index".
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONObject;

public class DeviceVariable extends BaseModel {

	public int index;
	public int type;
	public String customValue = "";

	public static class Columns extends BaseColumn {
		public static final String INDEX = "customVarIndex";
		public static final String TYPE = "type";
		public static final String CUSTOM_VALUE = "customValue";
	}

	/**
	 * An absent key leaves the default: 0 for index and type, an empty string for customValue.
	 */
	public static DeviceVariable fromJSON(JSONObject jsonObject) {
		DeviceVariable deviceVariable = new DeviceVariable();
		if (jsonObject.containsKey("index"))
			deviceVariable.index = jsonObject.getInteger("index");
		if (jsonObject.containsKey("type"))
			deviceVariable.type = jsonObject.getInteger("type");
		if (jsonObject.containsKey("customValue"))
			deviceVariable.customValue = jsonObject.getString("customValue");
		return deviceVariable;
	}

	public static JSONObject toJSON(DeviceVariable dev) {
		JSONObject jObject = new JSONObject();
		jObject.put("index", dev.index);
		jObject.put("type", dev.type);
		jObject.put("customValue", dev.customValue);		
		return jObject;

	}
}
