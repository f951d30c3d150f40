/*
 * Returns the top-level "data" entry as a Boolean, without the "values" wrapper that
 * CircleBooleanPraser unwraps.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		Boolean re = json.getBoolean("data");
		return re;
	}

}
