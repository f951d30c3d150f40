/*
 * Turns the top-level "data" array text into a list of Address objects, using the inherited gson
 * instance and a TypeToken that carries the generic element type.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Address;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String results = json.getString("data");
		ArrayList<Address> addressList = new ArrayList<Address>();
		// Without this anonymous TypeToken subclass, erasure would leave Gson with only a raw
		// List, and the elements would not be Address objects.
		Type type = new TypeToken<List<Address>>() {
		}.getType();
		addressList = GsonInstrumentation.fromJson(gson, results, type);
		return addressList;
	}

}
