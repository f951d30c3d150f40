/*
 * Maps the text under the top-level "data" key onto an AddAddress through GsonInstrumentation and
 * the inherited gson instance. If "data" is absent, a JSONException propagates to the caller.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.AddAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		AddAddress addAddress = GsonInstrumentation.fromJson(gson, result.toString(), AddAddress.class);
		return addAddress;
	}

}
