/*
 * Turns a list of titles, each with an order number and its subheadings, into a JSON array in list
 * order.
 */
package com.dalmerel.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class MdmTitle {

	public String title;
	public int orderNum;
	ArrayList<String> subHeading = new ArrayList<>();

	public static JSONArray toJSONArray(ArrayList<MdmTitle> descriptions) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (MdmTitle d : descriptions) {
			JSONObject obj = new JSONObject();
			obj.put("title", d.title);
			obj.put("orderNum", d.orderNum);
			JSONArray subTitle = new JSONArray();
			// Subheadings are copied one by one into a new array, so an empty list gives an empty
			// "subHeading" array.
			for(String s: d.subHeading){
				subTitle.add(s);
			}
			obj.put("subHeading", subTitle);
			jsonArray.add(obj);
		}
		return jsonArray;
	}
}
