/*
 * Maps the top-level "data" text onto a UserAddress, not an Address, through GsonInstrumentation
 * and the inherited gson instance. A missing "data" key raises JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.UserAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		UserAddress userAddress = GsonInstrumentation.fromJson(gson, result.toString(),
				UserAddress.class);
		return userAddress;
	}

}
