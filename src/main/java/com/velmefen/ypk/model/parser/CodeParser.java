/*
 * Maps the text under the top-level "data" key onto one Code object. If the key is missing, a
 * JSONException propagates.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Code;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		Code code = GsonInstrumentation.fromJson(gson, result.toString(), Code.class);
		return code;
	}

}
