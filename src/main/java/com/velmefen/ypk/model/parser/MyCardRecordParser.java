/*
 * Converts the JSON array under "data" into a list of MyCardRecord entries by giving Gson a
 * generic list type; MyCardRecordDetailParser handles the single-record form instead.
 */
package com.velmefen.ypk.model.parser;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.velmefen.ypk.JsonObjectParser;
import com.velmefen.ypk.model.MyCardRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员历史记录列表
 *
 */
public class MyCardRecordParser implements JsonObjectParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        String data = json.getString("data");
        ArrayList<MyCardRecord> myCardRecords = new ArrayList<MyCardRecord>();
        // The anonymous TypeToken subclass keeps the List<MyCardRecord> type argument at runtime,
        // so each element is built as a MyCardRecord.
        Type listJsonElementType = new TypeToken<List<MyCardRecord>>() {
        }.getType();

        // Gson fills a List target with an ArrayList by default, so the cast to ArrayList holds.
        myCardRecords = (ArrayList<MyCardRecord>) GsonInstrumentation.fromJson(gson, data, listJsonElementType);
        return myCardRecords;
    }
}
