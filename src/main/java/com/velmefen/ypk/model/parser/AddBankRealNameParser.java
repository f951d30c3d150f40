/*
 * Parses the "values" text again as a JSON object and returns its "authenticateTip" entry as a
 * plain String rather than a model object. A missing key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.velmefen.ypk.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankRealNameParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("values");
		JSONObject inter = JSONObjectInstrumentation.init(result);
		String re = inter.getString("authenticateTip");
		return re;
	}

}
