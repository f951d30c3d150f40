/*
 * Converts the JSON array under "data" into a list of Position entries by giving Gson a generic
 * list type, and returns that list.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.Position;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站位
 *
 */
public class PositionParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        String data = json.getString("data");
        ArrayList<Position> positions = new ArrayList<Position>();
        // The anonymous TypeToken subclass keeps the List<Position> type argument at runtime, so
        // each element is built as a Position.
        Type listType = new TypeToken<List<Position>>() {
        }.getType();
        // Gson fills a List target with an ArrayList by default, so the cast to ArrayList holds.
        positions = (ArrayList<Position>) GsonInstrumentation.fromJson(gson, data, listType);
        return positions;
    }
}
