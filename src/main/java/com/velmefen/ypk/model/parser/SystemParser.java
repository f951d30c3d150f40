/*
 * Maps the top-level "data" entry, read as a string, to one SystemModel; a missing "data" key
 * throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.SystemModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		String result = jsonObject.getString("data");
		return gson.fromJson(result.toString(), SystemModel.class);
	}

}
