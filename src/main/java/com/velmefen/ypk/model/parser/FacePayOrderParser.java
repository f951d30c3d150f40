/*
 * Builds a FacePayOrder from the JSON text under "data", deserialized with the gson instance
 * inherited from JsonObjectParser.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.FacePayOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面付订单
 */
public class FacePayOrderParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // A missing "data" key throws JSONException before any deserialization is attempted.
        String data = json.getString("data");
        return GsonInstrumentation.fromJson(gson, data.toString(), FacePayOrder.class);
    }
}
