/*
 * Maps the top-level "data" array text onto a list of Charge. The anonymous TypeToken keeps the
 * List<Charge> element type through erasure, so each element is built as a Charge.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Charge;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		ArrayList<Charge> charges = new ArrayList<Charge>();
		Type type = new TypeToken<List<Charge>>() {
		}.getType();
		charges = GsonInstrumentation.fromJson(gson, result, type);
		return charges;
	}

}
