/*
 * Converts the JSON array under "data" into a list of HotSearch entries by giving Gson a generic
 * list type, and returns that list.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.HotSearch;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门搜索
 *
 */
public class HotSearchParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        String data = json.getString("data");
        ArrayList<HotSearch> hot_searchs = new ArrayList<HotSearch>();
        // The anonymous TypeToken subclass keeps the List<HotSearch> type argument at runtime, so
        // Gson builds HotSearch elements instead of generic maps.
        Type list_type = new TypeToken<List<HotSearch>>() {
        }.getType();
        
        // Gson fills a List target with an ArrayList by default, so the cast to ArrayList holds.
        hot_searchs = (ArrayList<HotSearch>) GsonInstrumentation.fromJson(gson, data.toString(), list_type);
        
        return hot_searchs;
    }
}
