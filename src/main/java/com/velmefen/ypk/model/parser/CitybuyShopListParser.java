/*
 * Unwraps three levels to reach a shop list. The "values" text is parsed, the "data" text inside
 * it is parsed again, and the "list" array within that is mapped onto a list of CityBuyShopList.
 * Any other fields beside "list" in data are not read.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.CityBuyShopList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CitybuyShopListParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String resultstr = json.getString("values");
		JSONObject in = JSONObjectInstrumentation.init(resultstr);
		String re = in.getString("data");
		
		// A second parse is needed here because "data" is an object holding "list", such as
		// {"list":[...]}, rather than the array itself.
		JSONObject inter = JSONObjectInstrumentation.init(re);
		String results = inter.getString("list");
		ArrayList<CityBuyShopList> cityBuyShopList = new ArrayList<CityBuyShopList>();
		Type type = new TypeToken<List<CityBuyShopList>>() {}.getType();
		cityBuyShopList = GsonInstrumentation.fromJson(gson, results, type);
		return cityBuyShopList;
	}

}
