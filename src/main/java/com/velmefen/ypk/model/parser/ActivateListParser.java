/*
 * Unwraps a two-level envelope: the "values" text is parsed again as a JSON object, the "data"
 * array text inside it is mapped onto a list of Activate, and that list is returned.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Activate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateListParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("values");
		JSONObject inter = JSONObjectInstrumentation.init(result);
		String re = inter.getString("data");
		ArrayList<Activate> activateList = new ArrayList<Activate>();
		// The anonymous TypeToken subclass keeps the List<Activate> element type that erasure
		// would otherwise drop, so Gson builds Activate elements rather than generic maps.
		Type type = new TypeToken<List<Activate>>() {
		}.getType();
		activateList = (ArrayList<Activate>) GsonInstrumentation.fromJson(gson, re, type);
		return activateList;
	}

}
