package com.dalmerel.model;

import com.alibaba.fastjson.JSONException;

import java.util.ArrayList;

/**
 * Heading with ordered subheadings, serialized as a list for upload.
 */
public class MdmTitle {

	public String title;
	public int orderNum;
	ArrayList<String> subHeading = new ArrayList<>();

	/**
	 * A null list throws; an empty list gives an empty array. Each subHeading list is copied
	 * element by element.
	 */
	public static com.alibaba.fastjson.JSONArray toJSONArray(ArrayList<MdmTitle> descriptions) throws JSONException {
		com.alibaba.fastjson.JSONArray jsonArray = new com.alibaba.fastjson.JSONArray();
		for (MdmTitle d : descriptions) {
			com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
			obj.put("title", d.title);
			obj.put("orderNum", d.orderNum);
			com.alibaba.fastjson.JSONArray subTitle = new com.alibaba.fastjson.JSONArray();
			for(String s: d.subHeading){
				subTitle.add(s);
			}
			obj.put("subHeading", subTitle);
			jsonArray.add(obj);
		}
		return jsonArray;
	}
}
