// Stand-in for the app-monitoring agent's JSONObject instrumentation: each call is handed on to org.json.JSONObject.
package com.blueware.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {

	private JSONObjectInstrumentation() {
	}

	/** 等同于 new JSONObject(json) */
	public static JSONObject init(String json) throws JSONException {
		return new JSONObject(json);
	}
}
