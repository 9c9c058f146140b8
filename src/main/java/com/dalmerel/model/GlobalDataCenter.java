/*
 * Describes a data center entry (its API key and URL, base URL, auth keys and name) and converts
 * it to and from JSON, with the Columns names as keys. fromJson sets only the fields whose key is
 * present. Its key literals equal the Columns values that toJSON writes, so toJSON output read
 * back by fromJson restores the written fields.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class GlobalDataCenter extends BaseModel implements Serializable {

	private static final long serialVersionUID = 4270932732L;
	/**
	 * These are public static but not final, so an assignment anywhere changes the value seen by
	 * all code.
	 */
	public static String PREF_DATA_CENTER = "GlobalDataCenters";
	public static String API_KEY = "ApiKey";
	public static String API_URL = "ApiUrl";
	public static String USER_NAME = "userName";
	public static String IMAGE_URL = "ImageUrl";

	/**
	 * Carries the JSON "ID" key in both directions: toJSON writes it and fromJson fills it.
	 */
	public int _id;
	public int initialSignupUserID;
	public String identifier;
	public String mobileApiKey;
	public String mobileApiUrl;
	public String baseUrl;
	public String apiAuthKey;
	public String ssoAuthKey;
	public String name;
	public String description;
	/**
	 * Neither conversion reads or writes this field; only _id travels under the "ID" key.
	 */
	public int ID;
	public String shortUrlDomain;

	public static class Columns extends BaseColumn {
		public static final String INITIAL_SIGNUP_USER_ID = "initialSignupUserID";
		public static final String IDENTIFIRE = "identifier";
		public static final String MOBILE_API_KEY = "mobileApiKey";
		public static final String MOBILE_API_URL = "mobileApiUrl";
		public static final String BASE_URL = "baseUrl";
		public static final String API_AUTH_KEY = "apiAuthKey";
		public static final String SSO_AUTH_KEY = "ssoAuthKey";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String ID = "ID";
		public static final String SHORT_URL_DOMAIN = "shortUrlDomain";

	}

	public GlobalDataCenter() {

	}

	/**
	 * Writes every field except the ID field. Ints are written even when still 0.
	 */
	public static JSONObject toJSON(GlobalDataCenter gdc) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(Columns.INITIAL_SIGNUP_USER_ID, gdc.initialSignupUserID);
		jsonObject.put(Columns.IDENTIFIRE, gdc.identifier);
		jsonObject.put(Columns.MOBILE_API_KEY, gdc.mobileApiKey);
		jsonObject.put(Columns.MOBILE_API_URL, gdc.mobileApiUrl);
		jsonObject.put(Columns.BASE_URL, gdc.baseUrl);
		jsonObject.put(Columns.API_AUTH_KEY, gdc.apiAuthKey);
		jsonObject.put(Columns.SSO_AUTH_KEY, gdc.ssoAuthKey);
		jsonObject.put(Columns.NAME, gdc.name);
		jsonObject.put(Columns.DESCRIPTION, gdc.description);

		jsonObject.put(Columns.ID, gdc._id);
		jsonObject.put(Columns.SHORT_URL_DOMAIN, gdc.shortUrlDomain);
		return jsonObject;
	}
	
	/**
	 * A missing key leaves the field at its default, 0 for ints and null for strings. Extra keys
	 * are ignored.
	 */
	public static GlobalDataCenter fromJson(JSONObject json) throws JSONException {
		GlobalDataCenter gdc = new GlobalDataCenter();

		if (json.containsKey("initialSignupUserID"))
			gdc.initialSignupUserID = json.getInteger("initialSignupUserID");
		if (json.containsKey("identifier"))
			gdc.identifier = json.getString("identifier");
		if (json.containsKey("mobileApiKey"))
			gdc.mobileApiKey = json.getString("mobileApiKey");
		if (json.containsKey("mobileApiUrl"))
			gdc.mobileApiUrl = json.getString("mobileApiUrl");
		if (json.containsKey("baseUrl"))
			gdc.baseUrl = json.getString("baseUrl");
		if (json.containsKey("apiAuthKey"))
			gdc.apiAuthKey = json.getString("apiAuthKey");
		if (json.containsKey("ssoAuthKey"))
			gdc.ssoAuthKey = json.getString("ssoAuthKey");
		if (json.containsKey("name"))
			gdc.name = json.getString("name");
		if (json.containsKey("description"))
			gdc.description = json.getString("description");
		if (json.containsKey("ID"))
			gdc._id = json.getInteger("ID");
		if (json.containsKey("shortUrlDomain"))
			gdc.shortUrlDomain = json.getString("shortUrlDomain");

		return gdc;
	}

}
