/*
 * Converts the JSON array under "data" into a list of Money entries by giving Gson a generic list
 * type, and returns that list.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Money;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金额
 *
 */
public class MoneyParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        String data = json.getString("data");
        ArrayList<Money> moneys = new ArrayList<Money>();
        // The anonymous TypeToken subclass keeps the List<Money> type argument at runtime, so each
        // element is built as a Money.
        Type listType = new TypeToken<List<Money>>() {
        }.getType();

        // Gson fills a List target with an ArrayList by default, which is why the cast succeeds.
        moneys = (ArrayList<Money>) GsonInstrumentation.fromJson(gson, data.toString(), listType);
        return moneys;
    }
}
