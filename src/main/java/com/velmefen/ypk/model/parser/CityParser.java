/*
 * Maps the top-level "data" array text onto a list of City, with a TypeToken supplying the element
 * type. It reads the same key and shape as AreaListParser but produces City elements.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.City;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		ArrayList<City> areaList = new ArrayList<City>();
		Type type = new TypeToken<List<City>>() {
		}.getType();
		areaList = GsonInstrumentation.fromJson(gson, result, type);
		return areaList;
	}

}
