/*
 * Extracts the error text from the "errmsg" member of a response, throwing JSONException if that
 * member is absent.
 */
package com.velmefen.ypk.model.parser;

import com.velmefen.ypk.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误
 */
public class ErrmsgParser implements JsonObjectParser {
    @Override
    public Object parse(JSONObject json) throws JSONException {
        return json.getString("errmsg");
    }
}
