/*
 * Maps the "values" entry, read as a string, to one WithdrawalsBalance object; a missing "values"
 * key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.WithdrawalsBalance;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		String values = jsonObject.getString("values");
		return gson.fromJson(values.toString(), WithdrawalsBalance.class);
	}

}
