/*
 * Maps the top-level "data" entry of a response to a list of TakeAwayType through Gson; a missing
 * "data" key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.TakeAwayType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCategoryParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		ArrayList<TakeAwayType> data = new ArrayList<TakeAwayType>();
		String result = jsonObject.getString("data");
		// The TypeToken keeps the List<TakeAwayType> element type, so Gson builds TakeAwayType
		// objects, not maps.
		data = gson.fromJson(result,new TypeToken<List<TakeAwayType>>(){}.getType());
		return data;
	}

}
