/*
 * Maps the "values" entry, read as a string, into a single ShopCommentValues object; a missing
 * "values" key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.ShopCommentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCommentParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		String result = jsonObject.getString("values");
		return gson.fromJson(result.toString(), ShopCommentValues.class);
	}

}
