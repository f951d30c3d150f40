/*
 * Builds a MyCardList from the JSON text under "data", deserialized with the gson instance
 * inherited from JsonObjectParser.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.MyCardList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请会员卡的列表
 *
 */
public class MyCardListParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		// A missing "data" key throws JSONException before Gson is reached.
		String value = json.getString("data");
		return GsonInstrumentation.fromJson(gson, value.toString(), MyCardList.class);
	}
	
}
