/*
 * Maps the top-level "data" entry, read as a string, to one ValidCard object; a missing "data" key
 * throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.ValidCard;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidCardParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		String result = jsonObject.getString("data");
		return gson.fromJson(result, ValidCard.class);
	}

}
