/*
 * Reads "values" as text, parses it again to reach its "data" array, and maps that array to a list
 * of Vouchers through Gson.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Vouchers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VouchersParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject jsonObject) throws JSONException {
		ArrayList<Vouchers> data = new ArrayList<Vouchers>();
		String result = jsonObject.getString("values");
		// JSONObjectInstrumentation.init turns the text back into an object; a missing "data" key
		// there throws JSONException.
		String resultStr = JSONObjectInstrumentation.init(result).getString("data");
		// The TypeToken keeps the List<Vouchers> element type, so each entry is built as a
		// Vouchers.
		data = gson.fromJson(resultStr,new TypeToken<List<Vouchers>>(){}.getType());
		return data;
	}

}
