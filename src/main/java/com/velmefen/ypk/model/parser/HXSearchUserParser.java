/*
 * Builds an HXSearchFriendResponse from the "values" member of a response, not "data",
 * deserialized with the gson instance inherited from JsonObjectParser.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.shaun.entity.HXSearchFriendResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环信搜索好友
 */
public class HXSearchUserParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // Although the local is named data, the key read is "values"; if that key is missing,
        // JSONException is thrown.
        String data = json.getString("values");
        return GsonInstrumentation.fromJson(gson, data.toString(), HXSearchFriendResponse.class);
    }
}
