/*
 * Maps the top-level "data" entry of a response to a list of ShopProduct through Gson; a missing
 * "data" key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.ShopProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopProductParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		ArrayList<ShopProduct> data = new ArrayList<ShopProduct>();
		String result = jsonObject.getString("data");
		// The TypeToken keeps the element type, so each entry becomes a ShopProduct rather than a
		// generic map.
		data = gson.fromJson(result,new TypeToken<List<ShopProduct>>(){}.getType());
		return data;
	}

}
