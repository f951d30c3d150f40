/*
 * Parses the "values" text again as a JSON object and returns only its "isReAuthenticated" flag as
 * a Boolean. Every other field in that object is ignored.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.velmefen.ypk.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("values");
		JSONObject inter = JSONObjectInstrumentation.init(result);
		Boolean re  = inter.getBoolean("isReAuthenticated");
		return re;
	}
}
