/*
 * Maps the top-level "data" text onto a single CityId through GsonInstrumentation and the
 * inherited gson instance. A missing key raises JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.CityId;

import org.json.JSONException;
import org.json.JSONObject;

public class CityIdParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		CityId cityId = GsonInstrumentation.fromJson(gson, result.toString(), CityId.class);
		return cityId;
	}
}
