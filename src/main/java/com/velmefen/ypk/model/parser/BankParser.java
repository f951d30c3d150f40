/*
 * Uses the same values-then-data unwrapping as BankCarParser, but maps the inner "data" array onto
 * a list of Bank rather than BankCard.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Bank;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("values");
		// The "values" text must be parsed into its own JSONObject because "data" sits one level
		// down, not in the top-level json.
		JSONObject inter = JSONObjectInstrumentation.init(result);
		String re = inter.getString("data");
		ArrayList<Bank> bankList = new ArrayList<Bank>();
		Type type = new TypeToken<List<Bank>>() {
		}.getType();
		bankList = GsonInstrumentation.fromJson(gson, re, type);
		return bankList;
	}

}
