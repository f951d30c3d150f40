/*
 * Builds an HXUserInfoValues object from the "values" member of a response, deserialized with the
 * gson instance inherited from JsonObjectParser.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.shaun.entity.HXUserInfoValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环信用户信息
 */
public class HXUserInfoParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // The key read is "values", not "data"; if it is missing, JSONException is thrown.
        String data = json.getString("values");
        return GsonInstrumentation.fromJson(gson, data.toString(), HXUserInfoValues.class);
    }
}
