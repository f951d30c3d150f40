/*
 * Builds a ConfigPrice from the "data" member of a response, passing its JSON text and the
 * inherited gson instance to GsonInstrumentation.fromJson.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.ConfigPrice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特殊商家配置
 */
public class ConfigPriceParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // getString throws JSONException when "data" is absent, and that exception propagates to
        // the caller.
        String value = json.getString("data");
        return GsonInstrumentation.fromJson(gson, value.toString(), ConfigPrice.class);
    }
}
