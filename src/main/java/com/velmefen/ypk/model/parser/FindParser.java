/*
 * Builds a Find object from the JSON text under "data", deserialized with the gson instance
 * inherited from JsonObjectParser.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Find;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现
 */
public class FindParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // A missing "data" key throws JSONException before Gson is reached.
        String value = json.getString("data");
        return GsonInstrumentation.fromJson(gson, value.toString(), Find.class);
    }
}
