/*
 * Turns a response whose "values" entry holds a nested "data" array into a list of
 * SameCityBuyHome, using the gson instance inherited from JsonObjectParser.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.SameCityBuyHome;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SameCityBuyHomeParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		ArrayList<SameCityBuyHome> data = new ArrayList<SameCityBuyHome>();
		String values = jsonObject.getString("values");
		// "values" is read as text and parsed again so its "data" entry can be reached; a missing
		// key at either level throws JSONException.
		String result = JSONObjectInstrumentation.init(values).getString("data");
		data = gson.fromJson(result,new TypeToken<List<SameCityBuyHome>>(){}.getType());
		return data;
	}

}
