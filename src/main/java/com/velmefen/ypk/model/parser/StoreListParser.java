/*
 * Maps the top-level "data" entry of a response to a list of StoreList through Gson; a missing
 * "data" key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.StoreList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreListParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		ArrayList<StoreList> data = new ArrayList<StoreList>();
		String result = jsonObject.getString("data");
		// The TypeToken keeps the element type, so each entry becomes a StoreList rather than a
		// generic map.
		data = gson.fromJson(result,new TypeToken<List<StoreList>>(){}.getType());
		return data;
	}

}
