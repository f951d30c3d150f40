/*
 * Reads a boolean nested two levels down, at values.data, and returns it boxed.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析Boolean
 */
public class NewBooleanParser implements JsonObjectParser {
	
    @Override
    public Object parse(JSONObject json) throws JSONException {
        // getJSONObject throws if "values" is missing or is not an object; getBoolean throws
        // unless "data" is a boolean or the string "true" or "false".
        boolean value = json.getJSONObject("values").getBoolean("data");
        return value;
    }
}
