/*
 * Returns the numeric "data" member of a response as a boxed Double.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * double
 */
public class DoubleParser implements JsonObjectParser {
	
    @Override
    public Object parse(JSONObject json) throws JSONException {
        // getDouble also coerces numeric strings, so "data": "2.5" yields 2.5; a missing or
        // non-numeric value throws JSONException.
        return json.getDouble("data");
    }
}
