/*
 * Reads the text under the top-level "data" key and maps it onto an Action using the gson instance
 * inherited from JsonObjectParser. A missing "data" key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Action;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionParser  implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		Action action = GsonInstrumentation.fromJson(gson, result.toString(), Action.class);
		return action;
	}

}
