/*
 * Maps the top-level "data" array text onto a list of Area, with a TypeToken supplying the element
 * type. AreaParser reads the same key as a single Area object instead.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Area;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaListParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		ArrayList<Area> areaList = new ArrayList<Area>();
		Type type = new TypeToken<List<Area>>() {
		}.getType();
		areaList = GsonInstrumentation.fromJson(gson, result, type);
		return areaList;
	}

}
