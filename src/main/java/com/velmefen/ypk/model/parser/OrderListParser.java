/*
 * Converts the JSON array under "data" into a list of MyOrder entries by giving Gson a generic
 * list type, and returns that list.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.MyOrder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 *
 */
public class OrderListParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        String value = json.getString("data");
        ArrayList<MyOrder> orders = new ArrayList<MyOrder>();
        // The anonymous TypeToken subclass keeps the List<MyOrder> type argument at runtime, so
        // each element is built as a MyOrder.
        Type listJsonElementType = new TypeToken<List<MyOrder>>() {
        }.getType();
        // Gson fills a List target with an ArrayList by default, which is why the cast succeeds.
        orders = (ArrayList<MyOrder>) GsonInstrumentation.fromJson(gson, value, listJsonElementType);
        return orders;
    }
}
