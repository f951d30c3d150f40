/*
 * Maps the top-level "data" text onto a single Area object. The list form of the same key is
 * handled by AreaListParser.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Area;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		Area area = GsonInstrumentation.fromJson(gson, result.toString(), Area.class);
		return area;
	}
}
