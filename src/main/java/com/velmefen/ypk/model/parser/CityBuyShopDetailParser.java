/*
 * Maps the whole "values" text straight onto a CityBuyShopDetail, with no inner "data" lookup. The
 * detail fields are therefore read from the top level of that object.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.CityBuyShopDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class CityBuyShopDetailParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String results = json.getString("values");
		CityBuyShopDetail shopDetail = GsonInstrumentation.fromJson(gson, results, CityBuyShopDetail.class);
		return shopDetail;
	}

}
