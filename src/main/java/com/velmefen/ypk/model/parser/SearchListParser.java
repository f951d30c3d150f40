/*
 * Maps the top-level "data" entry of a response to a list of SearchList through Gson; a missing
 * "data" key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.SearchList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		ArrayList<SearchList> data = new ArrayList<SearchList>();
		String result = jsonObject.getString("data");
		// The anonymous TypeToken subclass carries the element type, so each list entry becomes a
		// SearchList.
		data = gson.fromJson(result,new TypeToken<List<SearchList>>(){}.getType());
		return data;
	}

}
