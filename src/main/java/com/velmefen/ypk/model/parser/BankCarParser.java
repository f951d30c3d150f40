/*
 * Unwraps "values" as a JSON object, takes the "data" array text inside it, and maps that onto a
 * list of BankCard. For example, {"values":"{\"data\":[{...},{...}]}"} yields a two-element list,
 * and an empty array yields an empty list.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.BankCard;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCarParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("values");
		JSONObject inter = JSONObjectInstrumentation.init(result);
		String re = inter.getString("data");
		ArrayList<BankCard> bankcardList = new ArrayList<BankCard>();
		Type type = new TypeToken<List<BankCard>>() {
		}.getType();
		bankcardList = GsonInstrumentation.fromJson(gson, re, type);
		return bankcardList;
	}

}
