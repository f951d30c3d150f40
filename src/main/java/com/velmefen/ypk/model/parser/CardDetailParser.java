/*
 * Returns a list, not a single object: the top-level "data" array text is mapped onto
 * List<CardDetail>. The TypeToken supplies the element type that erasure would otherwise drop.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.CardDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		ArrayList<CardDetail> cardDetail = new ArrayList<CardDetail>();
		Type type = new TypeToken<List<CardDetail>>() {
		}.getType();
		cardDetail = GsonInstrumentation.fromJson(gson, result.toString(), type);
		return cardDetail;
	}

}
