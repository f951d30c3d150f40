/*
 * Turns the "data" member of a response into a MyOrderPayDetail through Gson; getString throws
 * JSONException if "data" is absent.
 */
package com.velmefen.ypk.model;

import com.google.gson.Gson;
import com.velmefen.ypk.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderPayDetailParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		Gson gson = new Gson();
		return gson.fromJson(json.getString("data").toString(), MyOrderPayDetail.class);
	}

}
