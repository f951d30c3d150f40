/*
 * Maps the top-level "data" entry of a response to a list of SearchHot through Gson; a missing
 * "data" key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.SearchHot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		ArrayList<SearchHot> data = new ArrayList<SearchHot>();
		String result = jsonObject.getString("data");
		// The anonymous TypeToken subclass keeps the List<SearchHot> element type, so Gson builds
		// SearchHot objects rather than generic maps.
		data = gson.fromJson(result,new TypeToken<List<SearchHot>>(){}.getType());
		return data;
	}

}
