/*
 * Returns the "data" member of a response as a boxed Integer.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 整型
 *
 */
public class IntParser implements JsonObjectParser {
    @Override
    public Object parse(JSONObject json) throws JSONException {
        // getInt coerces numbers and numeric strings, so a value of 3.9 becomes 3; a missing or
        // non-numeric value throws JSONException.
        return json.getInt("data");
    }
}
