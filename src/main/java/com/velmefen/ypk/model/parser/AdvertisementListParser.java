/*
 * Parses the "values" text again as a JSON object, reads the "data" array text inside it, and maps
 * that onto a list of Advertisement. This is the same path as the fallback branch of
 * AdvertiseAndActionListParser, but with no "adMap" case, so a values object without "data" always
 * throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Advertisement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementListParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String resultstr = json.getString("values");
		JSONObject inter = JSONObjectInstrumentation.init(resultstr);
		String result = inter.getString("data");
		ArrayList<Advertisement> advertisementList = new ArrayList<Advertisement>();
		Type type = new TypeToken<List<Advertisement>>() {
		}.getType();
		advertisementList = (ArrayList<Advertisement>) GsonInstrumentation.fromJson(gson, result,
				type);
		return advertisementList;
	}

}
