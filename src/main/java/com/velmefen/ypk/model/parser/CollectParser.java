/*
 * Maps the top-level "data" array text onto a list of Collect, with the anonymous TypeToken
 * keeping the element type through erasure. An empty array yields an empty list.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Collect;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectParser implements JsonObjectParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		String result = json.getString("data");
		ArrayList<Collect> aboutCollects = new ArrayList<Collect>();
		Type type = new TypeToken<List<Collect>>() {}.getType();
		aboutCollects = GsonInstrumentation.fromJson(gson, result.toString(), type);
		return aboutCollects;
	}

}
