/*
 * Reads "values" as text, parses it again to pull out its "data" entry, and maps that to one
 * ShopDetail object.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.ShopDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		String values = jsonObject.getString("values");
		// A missing "values" or "data" key throws JSONException.
		String result = JSONObjectInstrumentation.init(values).getString("data");
		return gson.fromJson(result.toString(), ShopDetail.class);
	}

}
