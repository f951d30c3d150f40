/*
 * Parses the "values" text again as a JSON object and returns its "data" entry as a Boolean.
 * JSONException is thrown if either key is missing or if "data" cannot be read as a boolean.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.velmefen.ypk.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankJieBangParser  implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("values");
		JSONObject inter = JSONObjectInstrumentation.init(result);
		Boolean re  = inter.getBoolean("data");
		return re;
	}

}
