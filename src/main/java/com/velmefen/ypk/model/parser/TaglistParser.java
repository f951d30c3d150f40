/*
 * Reads the "data" array inside the "values" object and maps it to a List of TagEntity through
 * Gson.
 */
package com.velmefen.ypk.model.parser;

import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.shaun.entity.TagEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaglistParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		 // Both lookups throw JSONException if "values" is not an object or "data" is not an
		 // array.
		 JSONArray jsonArray = jsonObject.getJSONObject("values").getJSONArray("data");
		// The array is written back to text for Gson, and the TypeToken keeps the TagEntity
		// element type.
		return gson.fromJson(jsonArray.toString(), new TypeToken<List<TagEntity>>() {}.getType());
	}

}
