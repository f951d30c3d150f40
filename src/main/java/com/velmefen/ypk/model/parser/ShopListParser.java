/*
 * Maps the top-level "data" entry of a response to a list of Shop through Gson; a missing "data"
 * key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Shop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopListParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		ArrayList<Shop> data = new ArrayList<Shop>();
		String result = jsonObject.getString("data");
		// The TypeToken keeps the List<Shop> element type, so each entry is built as a Shop.
		data = gson.fromJson(result,new TypeToken<List<Shop>>(){}.getType());
		return data;
	}

}
