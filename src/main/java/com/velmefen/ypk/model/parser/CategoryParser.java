/*
 * Maps the top-level "data" array text onto a list of Category, using a TypeToken so Gson knows
 * the element type. A "data" value of [] yields an empty list rather than an error.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Category;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;


public class CategoryParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		ArrayList<Category> categories = new ArrayList<Category>();
		Type type = new TypeToken<List<Category>>() {
		}.getType();
		categories = GsonInstrumentation.fromJson(gson, result, type);
		return categories;
	}

}
