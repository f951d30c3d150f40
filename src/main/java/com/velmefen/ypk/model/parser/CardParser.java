/*
 * Maps the top-level "data" text onto one Card object using the inherited gson instance. A missing
 * key throws JSONException.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Card;

import org.json.JSONException;
import org.json.JSONObject;

public class CardParser implements JsonObjectParser {
	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		Card card = GsonInstrumentation.fromJson(gson, result.toString(), Card.class);
		return card;
	}

}
