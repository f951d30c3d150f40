/*
 * Turns a response into a CommentCommit by reading the JSON text under "values" and deserializing
 * it with the gson instance inherited from JsonObjectParser.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.CommentCommit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论列表
 */
public class CommentParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // A missing "values" key throws JSONException here, so no partial object is ever returned.
        String value = json.getString("values");
        return GsonInstrumentation.fromJson(gson, value.toString(), CommentCommit.class);
    }
}
