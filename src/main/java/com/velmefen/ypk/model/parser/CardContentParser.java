/*
 * Maps the text under the top-level "data" key onto a single CardContent through
 * GsonInstrumentation and the inherited gson instance. If "data" is absent, a JSONException
 * propagates.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.CardContent;

import org.json.JSONException;
import org.json.JSONObject;

public class CardContentParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		CardContent cardContent = GsonInstrumentation.fromJson(gson, result.toString(),
				CardContent.class);
		return cardContent;
	}

}
