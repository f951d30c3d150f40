/*
 * Descends into "values" and then "data" as JSON objects and maps the inner object to one
 * TagEntity; either level missing or not an object throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.shaun.entity.TagEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class TagEntityParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		 JSONObject mJson = jsonObject.getJSONObject("values").getJSONObject("data");
		return gson.fromJson(mJson.toString(), TagEntity.class);
	}

}
