/*
 * Maps the whole text under "values" onto an AddBankCard. There is no inner "data" lookup, so the
 * card fields are read from the top level of that object.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.AddBankCard;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("values");
		AddBankCard addBankCard = GsonInstrumentation.fromJson(gson, result.toString(),
				AddBankCard.class);
		return addBankCard;
	}

}
