/*
 * Builds a FriendContactList from the "values" member of a response rather than "data",
 * deserialized with the gson instance inherited from JsonObjectParser.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.shaun.entity.FriendContactList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表
 */
public class FriendListParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // A missing "values" key throws JSONException before Gson is reached.
        String value = json.getString("values");
        return GsonInstrumentation.fromJson(gson, value.toString(), FriendContactList.class);
    }
}
