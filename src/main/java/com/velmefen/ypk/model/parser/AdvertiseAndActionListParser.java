/*
 * Decodes the "values" text in one of two shapes, so the type of the returned Object depends on
 * the payload. If the parsed object has an "adMap" key, the whole values text is mapped onto
 * AdvertiseAndAction. Otherwise, its "data" array becomes a list of Advertisement.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.AdvertiseAndAction;
import com.velmefen.ypk.model.Advertisement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseAndActionListParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String resultstr = json.getString("values");
		JSONObject inter = JSONObjectInstrumentation.init(resultstr);
		// 首页接口把广告和活动一起放在values里(adMap, activateMap)
		if (inter.has("adMap")) {
			return GsonInstrumentation.fromJson(gson, resultstr, AdvertiseAndAction.class);
		}
		// Control reaches this line only for values without "adMap", such as {"data":[{...}]}.
		// Here a missing "data" key throws JSONException.
		String result = inter.getString("data");
		ArrayList<Advertisement> advertisementList = new ArrayList<Advertisement>();
		Type type = new TypeToken<List<Advertisement>>() {
		}.getType();
		advertisementList = (ArrayList<Advertisement>) GsonInstrumentation.fromJson(gson, result,
				type);
		return advertisementList;
	}

}
