/*
 * Parses the "values" text again as a JSON object and returns its "data" entry as a Boolean. These
 * are the same steps AddBankJieBangParser follows.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.velmefen.ypk.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleBooleanPraser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("values");
		
		JSONObject inter = JSONObjectInstrumentation.init(result);
		Boolean re = inter.getBoolean("data");
		
		return re;
	}

}
